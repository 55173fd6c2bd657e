package com.talrevo.base.ext

import android.util.Base64
import com.talrevo.base.yuts.XDeviceUtil
import com.talrevo.base.yuts.YMmkvUtils
import java.security.MessageDigest

/** Server payloads come as Base64 of their JSON text; this returns the JSON text. */
fun decode(s: String): String = String(Base64.decode(s, Base64.DEFAULT), Charsets.UTF_8)

/**
 * The device fingerprint: a SHA-256 of the device id, brand and model, passed through [mapper] and
 * kept under "fingerprint", so one device keeps one fingerprint.
 */
fun initDeviceId(result: XResult, mapper: (String) -> String) {
    var fingerprint = YMmkvUtils.getString("fingerprint")
    if (fingerprint.isEmpty()) {
        val source = XDeviceUtil.getDeviceId() + android.os.Build.BRAND + android.os.Build.MODEL
        fingerprint = mapper(sha256(source))
        YMmkvUtils.set("fingerprint", fingerprint)
    }
    result.result(fingerprint)
}

fun sha256(text: String): String =
    MessageDigest.getInstance("SHA-256").digest(text.toByteArray(Charsets.UTF_8))
        .joinToString("") { "%02x".format(it) }

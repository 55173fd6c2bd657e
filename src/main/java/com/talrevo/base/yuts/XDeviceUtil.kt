package com.talrevo.base.yuts

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager
import com.talrevo.base.data.YConfig
import com.talrevo.base.ybase.YBastApp
import java.net.NetworkInterface
import java.util.UUID

/** Device identifiers the SDK reports. */
object XDeviceUtil {

    /** ANDROID_ID (a random id where there is none), kept under "DeviceId". */
    @SuppressLint("HardwareIds")
    fun getDeviceId(): String {
        var id = YMmkvUtils.getString("DeviceId")
        if (id.isEmpty()) {
            id = YBastApp.yApp?.let { Settings.Secure.getString(it.contentResolver, Settings.Secure.ANDROID_ID) }
                ?: UUID.randomUUID().toString().replace("-", "")
            YMmkvUtils.set("DeviceId", id)
        }
        return id
    }

    /** The Wi-Fi MAC address, or "" where the system hides it. */
    fun getMac(): String = try {
        NetworkInterface.getByName("wlan0")?.hardwareAddress
            ?.joinToString(":") { "%02x".format(it) } ?: ""
    } catch (e: Exception) {
        ""
    }

    /** The IMEI, or "" without the permission to read it. */
    @SuppressLint("MissingPermission", "HardwareIds")
    fun getImei(): String = try {
        val tm = YBastApp.yApp?.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?
        tm?.imei ?: ""
    } catch (e: Exception) {
        ""
    }

    /** The fields of a device registration. */
    fun getDeviceTrackRegiste(): MutableMap<String, Any> {
        val config = YConfig.getInstance()
        return mutableMapOf(
            "device_id" to getDeviceId(),
            "mac" to getMac(),
            "imei" to getImei(),
            "oaid" to config.oaid,
            "brand" to Build.BRAND,
            "model" to Build.MODEL,
            "os_version" to Build.VERSION.RELEASE,
            "appSource" to config.appSource,
            "channel" to config.channel,
            "app_version" to config.version
        )
    }
}

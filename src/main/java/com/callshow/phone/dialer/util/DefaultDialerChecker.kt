package com.callshow.phone.dialer.util

import android.content.Context
import android.os.Build
import android.telecom.TelecomManager

/** Whether this app holds the default phone (dialer) role, which a call video needs. */
object DefaultDialerChecker {

    fun isDefaultDialer(context: Context): Boolean {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return false
        val telecom = context.getSystemService(Context.TELECOM_SERVICE) as TelecomManager? ?: return false
        return context.packageName == telecom.defaultDialerPackage
    }
}

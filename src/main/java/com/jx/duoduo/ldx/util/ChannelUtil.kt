package com.jx.duoduo.ldx.util

import android.content.Context
import android.content.pm.PackageManager

/** The install channel, read from the manifest meta-data "UMENG_CHANNEL" ("official" when the build names none). */
object ChannelUtil {
    private const val KEY = "UMENG_CHANNEL"
    private const val DEFAULT_CHANNEL = "official"

    @JvmStatic
    fun getChannel(context: Context): String {
        return try {
            val info = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            info.metaData?.get(KEY)?.toString()?.takeIf { it.isNotEmpty() } ?: DEFAULT_CHANNEL
        } catch (e: PackageManager.NameNotFoundException) {
            DEFAULT_CHANNEL
        }
    }
}

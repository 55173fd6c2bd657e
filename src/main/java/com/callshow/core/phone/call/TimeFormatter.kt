package com.callshow.core.phone.call

import java.util.Locale

/** Call durations as text: "mm:ss", or "h:mm:ss" from one hour on. */
object TimeFormatter {

    @JvmStatic
    fun format(seconds: Int): String {
        val hours = seconds / 3600
        val minutes = seconds % 3600 / 60
        val secs = seconds % 60
        return if (hours > 0) {
            String.format(Locale.US, "%d:%02d:%02d", hours, minutes, secs)
        } else {
            String.format(Locale.US, "%02d:%02d", minutes, secs)
        }
    }
}

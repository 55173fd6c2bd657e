package com.jx.duoduo.ldx.util

import android.view.View

/** Click handling that drops repeated taps. */
object RxUtils {
    /** Taps closer together than this (per view) are ignored. */
    private const val WINDOW_MS = 1000L

    fun interface OnEvent {
        fun onEventClick()
    }

    /** Calls [event] on a tap of [view], at most once per second. */
    fun doubleClick(view: View?, event: OnEvent) {
        var last = 0L
        view?.setOnClickListener {
            val now = android.os.SystemClock.elapsedRealtime()
            if (last == 0L || now - last >= WINDOW_MS) {
                last = now
                event.onEventClick()
            }
        }
    }
}

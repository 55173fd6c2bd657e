package com.jx.duoduo.ldx.util

import android.app.Activity
import android.view.View
import com.gyf.immersionbar.ImmersionBar

/** Transparent status bar: the top bar of a screen gets padding for it, the icons are dark or light. */
object StatusBarUtil {

    /** Makes the status bar transparent and pads [view] by its height. */
    fun setPaddingSmart(activity: Activity, view: View?) {
        ImmersionBar.with(activity).transparentStatusBar().init()
        if (view != null) ImmersionBar.setTitleBar(activity, view)
    }

    /** Dark status-bar icons (for light backgrounds) when [dark] is true. */
    fun darkMode(activity: Activity, dark: Boolean) {
        ImmersionBar.with(activity).statusBarDarkFont(dark).init()
    }
}

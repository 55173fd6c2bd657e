/*
 * Handles the preview click. With no network it only shows a toast. Otherwise it records an
 * analytics event, stores VideoClick as true, then asks the activity to refresh its button state.
 */
package com.jx.duoduo.ldx.phonecall

import android.widget.Toast
import com.jx.duoduo.ldx.util.MmkvUtil
import com.jx.duoduo.ldx.util.RxUtils
import com.jx.duoduo.ldx.util.isInternetAvailable
import com.umeng.analytics.MobclickAgent

class PreviewClick(private val activity: VideoListActivity) : RxUtils.OnEvent {

    override fun onEventClick() {
        if (!isInternetAvailable()) {
            Toast.makeText(activity, "网络连接异常！", Toast.LENGTH_LONG).show()
            return
        }

        MobclickAgent.onEvent(activity, "yl")
        MmkvUtil.set("VideoClick", true)
        VideoListActivity.callUpdateButtonState(activity)
    }
}

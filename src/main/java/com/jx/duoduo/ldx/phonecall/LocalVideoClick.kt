/*
 * Click handler that records an analytics event, sets the activity's type to "video", then runs
 * its permission check, in that order.
 */
package com.jx.duoduo.ldx.phonecall

import com.jx.duoduo.ldx.util.RxUtils
import com.umeng.analytics.MobclickAgent

class LocalVideoClick(private val activity: VideoListActivity) : RxUtils.OnEvent {

      override fun onEventClick() {
        MobclickAgent.onEvent(activity, "spzz");
        VideoListActivity.setType(activity, "video");
        VideoListActivity.callCheckAndRequestPermission(activity);
    }
}

/*
 * Click handler that records an analytics event, sets the activity's type to "call", then runs its
 * permission check, in that order.
 */
package com.jx.duoduo.ldx.phonecall

import com.jx.duoduo.ldx.util.RxUtils
import com.umeng.analytics.MobclickAgent

class SetCallVideoClick(private val activity: VideoListActivity) : RxUtils.OnEvent {

        override fun onEventClick() {
        MobclickAgent.onEvent(activity, "szldx");
        VideoListActivity.setType(activity, "call");
        VideoListActivity.callCheckAndRequestPermission(activity);
    }
}

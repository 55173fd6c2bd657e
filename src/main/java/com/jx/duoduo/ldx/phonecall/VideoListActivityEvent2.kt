package com.jx.duoduo.ldx.phonecall

import com.jx.duoduo.ldx.util.RxUtils
import com.umeng.analytics.MobclickAgent

class VideoListActivityEvent2(private val activity: VideoListActivity) : RxUtils.OnEvent {

        override fun onEventClick() {
        // Same flow as SetCallVideoClick: log, set type "call", then check permissions.
        MobclickAgent.onEvent(activity, "szldx");
        VideoListActivity.setType(activity, "call");
        VideoListActivity.callCheckAndRequestPermission(activity);
    }
}

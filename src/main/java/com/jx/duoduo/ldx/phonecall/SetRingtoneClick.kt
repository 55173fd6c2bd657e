/*
 * Click handler that records an analytics event, sets the activity's type to "ring", then runs its
 * permission check, in that order.
 */
package com.jx.duoduo.ldx.phonecall

import com.jx.duoduo.ldx.util.RxUtils
import com.umeng.analytics.MobclickAgent

class SetRingtoneClick(private val activity: VideoListActivity) : RxUtils.OnEvent {

      override fun onEventClick() {
        MobclickAgent.onEvent(activity, "szls")
        VideoListActivity.setType(activity, "ring")
        VideoListActivity.callCheckAndRequestPermission(activity)
    }
}

/*
 * Receives the preparation result from CursorColumns. True continues to the activity's
 * callOnSetClicked step, and false shows a failure toast instead.
 */
package com.jx.duoduo.ldx.phonecall

import android.widget.Toast

import callshow.telephony.call.incall.handler.CursorColumns

class VideoListActivityCallback(private val activity: VideoListActivity) : CursorColumns.Callback {
    override fun onResult(prepared: Boolean?) {
        if(prepared!!) {
            VideoListActivity.callOnSetClicked(activity)
        } else {
            Toast.makeText(activity, "视频处理失败！", Toast.LENGTH_LONG).show()
        }
    }
}

/*
 * Tracks phone calls as an InCallService and drives the call screen. onCallAdded sets the stored
 * PhoneCalling flag, registers one shared state callback on the call and hands the call to
 * CallHandler. For a ringing or connecting call, it then starts PhoneCallActivity with the number
 * and the direction. The callback posts "pickUp" on the EventBus when a call goes active. On
 * disconnect it recomputes the flag, closes any open PhoneCallActivity, shows the foreground
 * notification and posts "hangUp". onCallRemoved unregisters the callback and gives CallHandler
 * the last remaining call, or null. onStartCommand sends "hangUp" and "pickUp" commands to a new
 * CallHandler.
 */
package com.jx.duoduo.ldx.phonecall

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.telecom.Call
import android.telecom.InCallService
import android.util.Log

import com.jx.duoduo.ldx.appdy.MyXCApplication
import com.jx.duoduo.ldx.bean.MessageWrap
import com.jx.duoduo.ldx.service.FrontNotify
import com.jx.duoduo.ldx.util.MmkvUtil
import com.jx.duoduo.ldx.util.XIActivityUtil

import org.greenrobot.eventbus.EventBus

import callshow.telephony.call.incall.handler.CallHandler

class PhoneCallService : InCallService() {

    enum class CallType {
        CALL_IN, CALL_OUT, CALL_ACTIVE, CALL_MAKE
    }

    /**
     * One callback instance is shared by every call, so onCallRemoved must unregister this same
     * object.
     */
    private val callStateCallback = object : Call.Callback() {
        override fun onStateChanged(call: Call, state: Int) {
            super.onStateChanged(call, state)
            Log.e("call show", "call status other $state")
            //监听
            when (state) {
                Call.STATE_ACTIVE -> {
                    //接听状态
                    EventBus.getDefault().post(MessageWrap.getInstance("pickUp"))
                }
                Call.STATE_DISCONNECTED -> {
                    Log.e("call show", "miss call 000")
                    // Cleared before the try, so the flag resets even if the lookup or
                    // notification throws; a call still going on (call waiting) keeps it set.
                    MmkvUtil.set("PhoneCalling", calls.any { it != call && it.state != Call.STATE_DISCONNECTED })
                    try {
                        val activity: Activity? = XIActivityUtil.INSTANCE.getActivity(PhoneCallActivity::class.java)
                        if (activity != null) {
                            XIActivityUtil.INSTANCE.finishActivity(activity)
                        }
                        FrontNotify.showNotification(
                            MyXCApplication.contextDelegate as Application
                        )
                    } catch (e: Exception) {
                        Log.e("call show", "closing the call screen failed", e)
                    }
                    // Posted even if the lines above throw, so the call screen still closes.
                    EventBus.getDefault().post(MessageWrap.getInstance("hangUp"))
                }
            }
        }
    }
    // 电话添加的回调 设置自己页面来电UI
    override fun onCallAdded(call: Call) {
        super.onCallAdded(call)
        Log.e("call show", "call status ${call.state}")
        MmkvUtil.set("PhoneCalling", true)

        //监听状态
        call.registerCallback(callStateCallback)

        CallHandler.handleCall(call)

        // Only RINGING maps to an incoming call and CONNECTING to an outgoing one; any other state
        // at add time opens no screen, and CALL_ACTIVE and CALL_MAKE are never chosen here.
        val type: CallType? = when (call.state) {
            Call.STATE_RINGING -> {
                CallType.CALL_IN
            }
            Call.STATE_CONNECTING -> {
                CallType.CALL_OUT
            }
            else -> {
                null
            }
        }
    type?.let {
            val number =
                call.details.handle?.schemeSpecificPart //通过call对象获取电话号码 (a hidden number has none)
            PhoneCallActivity.start(this, number, type)
        }
    }

    override fun onCallRemoved(call: Call) {
        super.onCallRemoved(call)
        call.unregisterCallback(callStateCallback)
        // The filter skips the removed call, so with one other call left that call is passed on,
        // and with none CallHandler gets null.
        CallHandler.handleCall(calls.lastOrNull { it != call })
    }

   
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A sticky restart delivers a null intent, which gives no callType.
        val callType = intent?.getStringExtra("callType")
        Log.e("call show", "call type $callType")
        // Each command builds a fresh CallHandler; any other or absent callType does nothing
        // beyond the default handling.
        if (callType == "hangUp") {
            val handle = CallHandler(this)
            handle.hangUp()
        } else if (callType == "pickUp") {
            val handle = CallHandler(this)
            handle.pickUp()
        }
        return super.onStartCommand(intent, flags, startId)
    }

}

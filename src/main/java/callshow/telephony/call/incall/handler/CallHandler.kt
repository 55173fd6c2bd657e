package callshow.telephony.call.incall.handler

import android.content.Context
import android.telecom.Call
import android.telecom.VideoProfile

/**
 * Acts on the call the InCallService reported last (PhoneCallService keeps it here through
 * [handleCall]; when that call is removed it hands on the call still going on, if any).
 */
class CallHandler(@Suppress("UNUSED_PARAMETER") context: Context) {

    /** Ends the current call (a ringing one is declined). */
    fun hangUp() {
        call?.disconnect()
    }

    /** Answers the current call as a voice call. */
    fun pickUp() {
        call?.answer(VideoProfile.STATE_AUDIO_ONLY)
    }

    companion object {
        @Volatile
        @JvmStatic
        var call: Call? = null
            private set

        @JvmStatic
        fun handleCall(call: Call?) {
            this.call = call
        }
    }
}

package com.callshow.core.phone.call

import android.content.Context
import android.media.AudioManager
import callshow.telephony.call.incall.handler.CallHandler

/**
 * The call screen's handle on the current call: answers and ends it through [CallHandler] and
 * holds the voice-call audio (in-call mode and audio focus) while the call runs.
 */
class CallAudioController(context: Context) {

    private val handler = CallHandler(context)
    private val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    private var focused = false
    private val focusListener = AudioManager.OnAudioFocusChangeListener { change ->
        if (change == AudioManager.AUDIOFOCUS_LOSS) focused = false
    }

    /** An outgoing call is being placed: take the voice-call audio. */
    fun dial() {
        takeAudio()
    }

    fun answer() {
        handler.pickUp()
        takeAudio()
    }

    fun hangUp() {
        handler.hangUp()
        release()
    }

    /** Gives the audio back: focus abandoned, normal mode. */
    fun release() {
        if (focused) {
            @Suppress("DEPRECATION")
            audioManager.abandonAudioFocus(focusListener)
            focused = false
        }
        audioManager.mode = AudioManager.MODE_NORMAL
    }

    private fun takeAudio() {
        audioManager.mode = AudioManager.MODE_IN_CALL
        @Suppress("DEPRECATION")
        focused = audioManager.requestAudioFocus(
            focusListener, AudioManager.STREAM_VOICE_CALL, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT
        ) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED
    }
}

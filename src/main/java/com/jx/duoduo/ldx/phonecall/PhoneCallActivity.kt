/*
 * Shows a full-screen call screen for incoming, outgoing, active and to-be-dialed calls, and picks
 * its layout from the call type read from the launching intent. initView reads the number and type
 * from a "tel:" data URI, which marks a dial request, or from the "phone", "type" and "time"
 * extras. It also registers for EventBus and wires the buttons. initData then builds the layout,
 * starts audio and notifications, and launches the caller-location lookup. Later "pickUp" and
 * "hangUp" events switch to the talking layout with its one-second timer, or release the audio and
 * stop listening.
 */
package com.jx.duoduo.ldx.phonecall

import android.Manifest
import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.media.AudioManager
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.callshow.core.phone.call.CallAudioController
import com.callshow.core.phone.call.TimeFormatter
import com.blankj.utilcode.util.LogUtils
import com.jx.duoduo.ldx.R
import com.jx.duoduo.ldx.appdy.MyXCApplication
import com.jx.duoduo.ldx.bean.MessageWrap
import com.jx.duoduo.ldx.dilog.PermissionWarningDialog
import com.jx.duoduo.ldx.dilog.SmsDialog
import com.jx.duoduo.ldx.net.ApiXCRetrofitClient
import com.jx.duoduo.ldx.service.FrontNotify
import com.jx.duoduo.ldx.ui.base.BaseActivity
import com.jx.duoduo.ldx.util.MmkvUtil
import com.jx.duoduo.ldx.util.RxUtils
import com.tbruyelle.rxpermissions2.RxPermissions
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class PhoneCallActivity : BaseActivity() {

    /**
     * Elapsed call seconds. The "time" extra seeds it, each handler tick adds one, and
     * unregisterEvents resets it to 0.
     */
    private var callTime = 0
    private var phoneNumber: String? = null
    /**
     * Controls the layout in initData, whether pick-up dials or answers, whether onPause finishes,
     * and whether onDestroy releases audio. It is null when the intent had neither data nor a
     * "type" extra, and then initData applies no call-specific layout.
     */
    private var callType: PhoneCallService.CallType? = null
    /**
     * Player of the looping incoming-call video, captured in onPrepared. The mute toggle changes
     * its volume only while it is playing, and showVoiceCallLayout clears it.
     */
    private var mediaPlayer: MediaPlayer? = null
    /**
     * Created in initView. The !! uses in initData, answerCall, endCall and onDestroy need
     * initView to have run first.
     */
    private var callAudio: CallAudioController? = null

    // Ticks once a second while the call is active, updating the timer label and notification
    private val handler = @SuppressLint("HandlerLeak")
    object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            // Removing pending 100 messages before rescheduling merges duplicates, so a second
            // onCallPickedUp does not make the count advance twice per second.
            if (msg.what == 100) {
                removeMessages(100)
                callTime++
                findViewById<TextView>(R.id.tv_call_number_label)?.text =
                    "通话中：${TimeFormatter.format(callTime)}"
                // Notification type 2 carries the elapsed seconds; initData uses 1 for incoming
                // and 3 for outgoing calls.
                FrontNotify.showNotification(
                    MyXCApplication.contextDelegate as Application,
                    2,
                    phoneNumber,
                    callTime
                )
                // The tick reschedules itself, so the timer runs until unregisterEvents removes
                // all handler messages.
                sendEmptyMessageDelayed(100, 1000)
            }
        }
    }

    /**
     * Voice-call stream volume recorded by enableSpeakerphone and restored by disableSpeakerphone.
     */
    private var savedVolume = 0
    /**
     * Toggle state of the speaker button itself; it is not read back from AudioManager.
     */
    private var speakerOn = false
    private var silenced = false

    /**
     * Asks for SEND_SMS on every tap. If granted, it opens SmsDialog for the current number;
     * otherwise it shows the permission warning dialog.
     */
    @SuppressLint("CheckResult")
    fun checkAndRequestPermission() {
        val rxPermissions = RxPermissions(this)
        rxPermissions
            .requestEach(Manifest.permission.SEND_SMS)
            .subscribe { permission ->
                if (permission.granted) {
                    SmsDialog(this, phoneNumber).show()
                } else {
                    val permissionWarningDialog = PermissionWarningDialog(this)
                    permissionWarningDialog.show()
                }
            }
    }

    override fun setLayoutId(): Int {
        return R.layout.xc_phone_call_activity
    }

    /**
     * Needs initView to have set phoneNumber, callType and callAudio first.
     */
    override fun initData() {
        // For example, "13812345678" is shown as "138-1234-5678".
        findViewById<TextView>(R.id.tv_call_number).text = formatPhoneNumber(phoneNumber)

        if (callType == PhoneCallService.CallType.CALL_IN) {
            findViewById<TextView>(R.id.tv_call_number_label).text = "来电"
            setupIncomingView()
            FrontNotify.showNotification(MyXCApplication.contextDelegate as Application, 1, phoneNumber)
        } else if (callType == PhoneCallService.CallType.CALL_OUT) {
            findViewById<TextView>(R.id.tv_call_number_label).text = "呼叫中···"
            showVoiceCallLayout()
            // An outgoing call starts its audio here, while the screen shows the voice layout with
            // the "calling" label.
            callAudio!!.dial()
            FrontNotify.showNotification(MyXCApplication.contextDelegate as Application, 3, phoneNumber)
        } else if (callType == PhoneCallService.CallType.CALL_ACTIVE) {
            // CALL_ACTIVE reopens a call already in progress. It goes straight to the talking
            // layout, and the timer resumes from the "time" extra.
            onCallPickedUp()
        } else if (callType == PhoneCallService.CallType.CALL_MAKE) {
            setupDialingLayout()
        }

        // The lookup dereferences phoneNumber with !!, so it runs only when a number is present.
        if (phoneNumber != null) {
            fetchPhoneAddress()
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        Log.e("call show", "onDestroy")
        // An active call releases the audio controller here; every call type stops the timer and
        // drops the EventBus registration.
        if (callType == PhoneCallService.CallType.CALL_ACTIVE) {
            intent = null
            callType = null
            callAudio!!.release()
        }
        unregisterEvents()

        // Cancelling the lookup stops it from writing into tv_call_loc after the activity is gone.
        addressJob?.cancel()
    }


    override fun initView(savedInstanceState: Bundle?) {
        Log.e("call show", "initView " + intent.data)
        // This registration is undone by unregisterEvents, which runs on a "hangUp" event or in
        // onDestroy.
        EventBus.getDefault().register(this)
        callAudio = CallAudioController(this)
        if (intent != null) {
            if (intent.data != null) {
                // Dial intents carry the number as "tel:<number>"
                val telUri = intent.data.toString()
                // For example, "tel:5551234" splits into ["tel", "5551234"]. Index 1 is the
                // number, and the screen becomes a CALL_MAKE dial request.
                val split = telUri.split(":")
                if (split.isNotEmpty()) {
                    phoneNumber = split[1]
                    callType = PhoneCallService.CallType.CALL_MAKE
                }
            } else {
                phoneNumber = intent.getStringExtra("phone")
                // When the "type" extra is missing, the cast gives null and no call-type branch
                // runs in initData.
                callType = intent.getSerializableExtra("type") as PhoneCallService.CallType?
                callTime = intent.getIntExtra("time", 0)
            }
        }
        // Immersive flags hide the navigation bar so the call screen covers the whole display.
        window
            .decorView
            .systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON)
        setupWindowFlags()
        layoutVideoView()
        // For a dial request, pick-up passes the number to the system ACTION_CALL and closes this
        // screen. For any other type, it answers through callAudio.
        RxUtils.doubleClick(
            findViewById<ImageView>(R.id.iv_phone_pick_up),
            object : RxUtils.OnEvent {
                override fun onEventClick() {
                    if (callType == PhoneCallService.CallType.CALL_MAKE) {
                        val intent = Intent(Intent.ACTION_CALL)
                        intent.setData(Uri.parse("tel:$phoneNumber"))
                        startActivity(intent)
                        finish()
                    } else {
                        answerCall()
                    }
                }
            })

        RxUtils.doubleClick(
            findViewById<ImageView>(R.id.iv_phone_hang_up),
            object : RxUtils.OnEvent {
                override fun onEventClick() {
                    endCall()
                }
            })

        // Flips silenced and swaps the icon and label. The ringing video's volume changes only if
        // it is playing, so the label still flips with no video. Any exception is swallowed.
        findViewById<TextView>(R.id.tv_voice).setOnClickListener { v ->
            try {
                if (!silenced) {
                    if (mediaPlayer?.isPlaying == true) {
                        mediaPlayer!!.setVolume(0f, 0f)
                    }
                    val unmuteIcon = resources.getDrawable(R.mipmap.qxjy)
                    unmuteIcon.setBounds(
                        0,
                        0,
                        unmuteIcon.minimumWidth,
                        unmuteIcon.minimumHeight
                    )
                    findViewById<TextView>(R.id.tv_voice)
                        .setCompoundDrawables(null, unmuteIcon, null, null)
                    findViewById<TextView>(R.id.tv_voice).compoundDrawablePadding = 4
                    findViewById<TextView>(R.id.tv_voice).text = "取消静音"
                    silenced = true
                } else {
                    if (mediaPlayer?.isPlaying == true) {
                        mediaPlayer!!.setVolume(1f, 1f)
                    }
                    val muteIcon = resources.getDrawable(R.mipmap.jy)
                    muteIcon.setBounds(0, 0, muteIcon.minimumWidth, muteIcon.minimumHeight)
                    findViewById<TextView>(R.id.tv_voice).setCompoundDrawables(
                        null,
                        muteIcon,
                        null,
                        null
                    )
                    findViewById<TextView>(R.id.tv_voice).compoundDrawablePadding = 4
                    findViewById<TextView>(R.id.tv_voice).text = "静音"
                    silenced = false
                }
            } catch (e: Exception) {
            }
        }
        RxUtils.doubleClick(findViewById<TextView>(R.id.tv_sms), object : RxUtils.OnEvent {
            override fun onEventClick() {
                checkAndRequestPermission()
            }
        })
        // Each tap flips speakerOn and calls the matching speaker method. The logged value is the
        // state before the flip.
        RxUtils.doubleClick(findViewById<TextView>(R.id.tv_ysq), object : RxUtils.OnEvent {
            override fun onEventClick() {
                LogUtils.e("call voice " + speakerOn)
                if (!speakerOn) {
                    speakerOn = true
                    enableSpeakerphone()
                } else {
                    speakerOn = false
                    disableSpeakerphone()
                }
            }
        })
    }

    /**
     * Delivered on the main thread. "pickUp" shows the talking layout and starts the timer,
     * "hangUp" releases audio and stops the timer and events, and any other message is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: MessageWrap) {
        Log.e("call show", "event value " + event.message)
        if (event.message == "pickUp") {
            onCallPickedUp()
        } else if (event.message == "hangUp") {
            callAudio?.release() // the call ended, however it ended: its audio goes back
            unregisterEvents()
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        Log.e("call show", "onNewIntent")
    }

    override fun onPause() {
        super.onPause()
        // A dial-request screen finishes as soon as it leaves the foreground. The isFinishing
        // check skips a second finish after the pick-up handler already called it.
        if (callType == PhoneCallService.CallType.CALL_MAKE && !isFinishing) {
            finish()
        }
    }

    /**
     * Used for outgoing and answered calls. It stops the ringing video, hides SMS and the third
     * control row, and shows the speaker button.
     */
    private fun showVoiceCallLayout() {
        val videoView = findViewById<android.widget.VideoView>(R.id.videoView)
        if (videoView.isPlaying) videoView.stopPlayback()
        mediaPlayer = null // the ringing video's player is gone with it
        findViewById<RelativeLayout>(R.id.rl_video).visibility = View.GONE
        findViewById<TextView>(R.id.tv_sms).visibility = View.GONE
        findViewById<TextView>(R.id.tv_ysq).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.ll_call_3).visibility = View.GONE
    }

    fun answerCall() {
        callAudio!!.answer()
    }

    /**
     * The ringing video path comes from MmkvUtil under "CallPhoneVideo". An empty or missing path
     * hides the video area, but the incoming controls are still shown.
     */
    private fun setupIncomingView() {
        val path = MmkvUtil.getString("CallPhoneVideo")
        LogUtils.d("videoSavePath $path")
        if (TextUtils.isEmpty(path)) {
            findViewById<RelativeLayout>(R.id.rl_video).visibility = View.GONE
        } else {
            findViewById<RelativeLayout>(R.id.rl_video).visibility = View.VISIBLE
            findViewById<android.widget.VideoView>(R.id.videoView).setVideoPath(path)
            findViewById<android.widget.VideoView>(R.id.videoView).start()
        }
        findViewById<TextView>(R.id.tv_sms).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tv_bh).visibility = View.GONE
        findViewById<TextView>(R.id.tv_ysq).visibility = View.GONE
        findViewById<LinearLayout>(R.id.ll_call_3).visibility = View.VISIBLE
        findViewById<android.widget.VideoView>(R.id.videoView).setOnPreparedListener(
            object : MediaPlayer.OnPreparedListener {
                override fun onPrepared(mp: MediaPlayer?) {
                    // Keeping the prepared player lets the mute toggle reach it. Looping replays
                    // the video until the call layout changes.
                    mediaPlayer = mp
                    mediaPlayer?.start()
                    mediaPlayer?.isLooping = true
                    mp!!.setOnInfoListener(object : MediaPlayer.OnInfoListener {
                        override fun onInfo(mp: MediaPlayer?, what: Int, extra: Int): Boolean {
                            // Drop the placeholder background once the first video frame is rendered
                            if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                                findViewById<android.widget.VideoView>(R.id.videoView)
                                    .setBackgroundColor(Color.TRANSPARENT)
                            }
                            // Returning true marks every info event as handled, not only the
                            // rendering-start one.
                            return true
                        }
                    })
                }
            })
    }

    /**
     * Clears all pending ticks, resets the counter and stops EventBus delivery. It can run from
     * both a "hangUp" event and onDestroy.
     */
    private fun unregisterEvents() {
        handler.removeCallbacksAndMessages(null)
        callTime = 0
        EventBus.getDefault().unregister(this)
    }

    /**
     * Aligning all four parent edges with fill-parent size stretches the video over the whole
     * rl_video area.
     */
    private fun layoutVideoView() {
        val params =
            RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT)
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP)
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
        findViewById<android.widget.VideoView>(R.id.videoView).setLayoutParams(params)
    }

    /**
     * Switches audio to in-call mode and saves the current voice-call volume. If the speaker was
     * off, it turns it on and sets that stream to its maximum. Failures are swallowed, so the icon
     * can change even if the audio does not.
     */
    private fun enableSpeakerphone() {
        try {
            val speakerOnIcon = resources.getDrawable(R.mipmap.yson)
            speakerOnIcon.setBounds(0, 0, speakerOnIcon.minimumWidth, speakerOnIcon.minimumHeight)
            findViewById<TextView>(R.id.tv_ysq).setCompoundDrawables(null, speakerOnIcon, null, null)
            findViewById<TextView>(R.id.tv_ysq).compoundDrawablePadding = 4
            val audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
            audioManager.mode = AudioManager.MODE_IN_CALL
            savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL)
            if (!audioManager.isSpeakerphoneOn) {
                audioManager.mode = AudioManager.MODE_IN_CALL
                audioManager.isSpeakerphoneOn = true
                val maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL)
                audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, maxVolume, 0)
            }
        } catch (e: Exception) {
        }
    }

    // Formats an 11-digit number as xxx-xxxx-xxxx; other values are returned unchanged
    private fun formatPhoneNumber(phone: String?): String? {
        return if (phone != null && phone.length == 11) {
            phone.substring(0, 3) +
                    '-' +
                    phone.substring(3, 7) +
                    '-' +
                    phone.substring(7)
        } else {
            phone
        }
    }

    private var addressJob: Job? = null

    private fun fetchPhoneAddress() {
        // Launched on the main dispatcher so the result can be set on tv_call_loc directly. The
        // job is kept so onDestroy can cancel it, and any failure leaves the label unchanged.
        addressJob = CoroutineScope(Dispatchers.Main).launch {
            try {
                val hashMap = HashMap<String, Any>()
                hashMap["number"] = phoneNumber!!
                val service = ApiXCRetrofitClient(3).getService()
                val bean = service.getPhoneAddreess(hashMap)
                val data = bean.data
                if (data != null) {
                    findViewById<TextView>(R.id.tv_call_loc).text =
                        data.province + data.city + " " + data.sp
                }
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Acts only while the speaker is on: it turns it off and restores the volume saved by
     * enableSpeakerphone. The icon changes either way.
     */
    private fun disableSpeakerphone() {
        try {
            val speakerOffIcon = resources.getDrawable(R.mipmap.yson_off)
            speakerOffIcon.setBounds(0, 0, speakerOffIcon.minimumWidth, speakerOffIcon.minimumHeight)
            findViewById<TextView>(R.id.tv_ysq).setCompoundDrawables(null, speakerOffIcon, null, null)
            findViewById<TextView>(R.id.tv_ysq).compoundDrawablePadding = 4
            val audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
            if (audioManager.isSpeakerphoneOn) {
                audioManager.setSpeakerphoneOn(false)
                audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, savedVolume, 0)
            }
        } catch (e: Exception) {
        }
    }

    fun endCall() {
        callAudio!!.hangUp()
    }

    /**
     * Passing the same value as flags and mask turns on all four: show over the lock screen,
     * fullscreen, keep the screen on, and wake it.
     */
    private fun setupWindowFlags() {
        val flags = WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or
                WindowManager.LayoutParams.FLAG_FULLSCREEN or
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON or
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
        window.setFlags(flags, flags)
    }

    /**
     * The first tick comes one second later and shows callTime plus one. For example, a
     * CALL_ACTIVE reopen with time 30 shows 31 after a second.
     */
    private fun onCallPickedUp() {
        showVoiceCallLayout()
        handler.sendEmptyMessageDelayed(100, 1000L)
    }

    /**
     * Layout for a dial request: it hides the video, mute, SMS and speaker controls and the first
     * control row.
     */
    private fun setupDialingLayout() {
        findViewById<RelativeLayout>(R.id.rl_video).visibility = View.GONE
        findViewById<TextView>(R.id.tv_voice).visibility = View.GONE
        findViewById<TextView>(R.id.tv_sms).visibility = View.GONE
        findViewById<TextView>(R.id.tv_ysq).visibility = View.GONE
        findViewById<LinearLayout>(R.id.ll_call_1).visibility = View.GONE
    }

    companion object {
        /**
         * FLAG_ACTIVITY_NEW_TASK lets a non-activity context such as a service start this screen.
         * No "time" extra is sent, so callTime starts at 0, and the extra keys match what initView
         * reads.
         */
        fun start(context: Context, number: String?, type: PhoneCallService.CallType?) {
            val intent = Intent(context, PhoneCallActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            intent.putExtra("type", type)
            intent.putExtra("phone", number)
            context.startActivity(intent)
        }
    }
}

/*
 * Drives the in-call flow by acting as telecom. The test binds PhoneCallService as an
 * InCallService and feeds it ParcelableCall objects through the returned binder. Each method the
 * app invokes on the in-call adapter is recorded by name in telecom, so answers and hang-ups are
 * checked as ordered lists. Adding a call makes the service start PhoneCallActivity, which
 * openedScreen builds from that started intent. Later state changes go through ShadowCall, and the
 * main looper is idled so callbacks, screen updates and notification id 1 are settled before each
 * assertion. The tests also follow the PhoneCalling flag in MmkvUtil, the audio mode and audio
 * focus, SMS replies and the dial intent path.
 */
package com.jx.duoduo.ldx.phonecall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.telecom.Call;
import android.telecom.InCallService;
import android.telecom.ParcelableCall;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import com.android.internal.telecom.IInCallAdapter;
import com.android.internal.telecom.IInCallService;
import com.jx.duoduo.ldx.R;
import com.jx.duoduo.ldx.util.MmkvUtil;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowCall;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/** Calls reported by telecom to PhoneCallService, the call screen and the call notifications. */
@RunWith(RobolectricTestRunner.class)
public class PhoneCallTest {
    private Application app;
    private PhoneCallService service;
    private IInCallService inCall;
    /** What the app asked telecom to do with the call (answerCall, disconnectCall). */
    private final List<String> telecom = new ArrayList<>();

    @BeforeClass
    public static void server() throws Exception {
        // The stub server is started once for the whole class, before setUp creates any service.
        StubServer.start();
    }

    /** Telecom binds the service and hands it the adapter through which the app acts on calls. */
    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        service = Robolectric.buildService(PhoneCallService.class).create().get();
        // onBind with the InCallService action returns the binder telecom would hold; wrapping it
        // as IInCallService lets the test call addCall and updateCall the way telecom does.
        inCall = IInCallService.Stub.asInterface(service.onBind(new Intent(InCallService.SERVICE_INTERFACE)));
        // A dynamic proxy stands in for telecom's adapter: every invoked method is appended by
        // name and returns null.
        inCall.setInCallAdapter((IInCallAdapter) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{IInCallAdapter.class}, (proxy, method, args) -> {
                    telecom.add(method.getName());
                    return null;
                }));
        // The service handles binder calls on the main looper, so idling here delivers the adapter
        // before any test adds a call.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Telecom reports a call in the given state. */
    private Call addCall(int state, String number) throws Exception {
        // The id is built from the state, so a ringing call and an active call get different ids.
        inCall.addCall(parcelable("call" + state, state, Uri.fromParts("tel", number, null)));
        shadowOf(Looper.getMainLooper()).idle();
        // This returns the service's first call, so it only gives the right Call for the first
        // call added in a test.
        return service.getCalls().get(0);
    }

    private static ParcelableCall parcelable(String id, int state, Uri handle) {
        return new ParcelableCall.ParcelableCallBuilder().setId(id).setState(state).setHandle(handle)
                .setChildCallIds(List.of()).setConferenceableCallIds(List.of()).createParcelableCall();
    }

    private ActivityController<PhoneCallActivity> openedScreen() {
        // This consumes the next started activity, so each use expects one new start from the
        // service since the last check.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(PhoneCallActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(PhoneCallActivity.class, started).setup();
    }

    private static void state(Call call, int state) {
        ShadowCall shadow = Shadow.extract(call);
        // Setting the state alone notifies no one; triggerStateChanged fires the registered
        // callbacks, and idling runs whatever they post.
        shadow.setState(state);
        shadow.triggerStateChanged(state);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(PhoneCallActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private int visibility(PhoneCallActivity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    private Notification notification() {
        // Id 1 is the single notification the service updates in place, from the app-name title
        // through ringing, calling and the running call time.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
    }

    private static String title(Notification n) {
        return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE));
    }

    /**
     * A ringing call shows the number, its location and the call video; answered it ticks;
     * left and reopened from its notification it keeps counting; hung up it closes.
     */
    @Test
    public void incomingCallIsAnsweredTimedAndHungUp() throws Exception {
        // Notification 1 already exists once the service is created, before any call arrives, with
        // the app name as title and the "Notifa" channel.
        assertEquals(app.getString(R.string.app_name), title(notification()));
        assertEquals("Notifa", notification().getChannelId());
        // The saved call video is a content URI, and the VideoView must receive it unchanged.
        MmkvUtil.set("CallPhoneVideo", "content://media/external/video/media/2");
        Call call = addCall(Call.STATE_RINGING, "13800138000");
        // The calling flag is set as soon as telecom reports the call, before the screen is built.
        assertTrue(MmkvUtil.getBoolean("PhoneCalling"));
        ActivityController<PhoneCallActivity> ringing = openedScreen();
        PhoneCallActivity screen = ringing.get();

        assertEquals("138-0013-8000", text(screen, R.id.tv_call_number));
        assertEquals("来电", title(notification()));
        assertEquals("13800138000", String.valueOf(notification().extras.getCharSequence(Notification.EXTRA_TEXT)));
        VideoView video = screen.findViewById(R.id.videoView);
        assertEquals(View.VISIBLE, visibility(screen, R.id.rl_video));
        assertEquals("content://media/external/video/media/2", shadowOf(video).getVideoPath());
        // The location line fills in asynchronously, so the loop idles the looper every 20 ms for
        // up to 10 s until the line is non-empty.
        for (long end = System.currentTimeMillis() + 10_000; text(screen, R.id.tv_call_loc).isEmpty()
                && System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("北京北京 中国移动", text(screen, R.id.tv_call_loc));

        screen.findViewById(R.id.iv_phone_pick_up).performClick();
        assertEquals(List.of("answerCall"), telecom);
        state(call, Call.STATE_ACTIVE);
        assertEquals(View.GONE, visibility(screen, R.id.rl_video));
        assertEquals(View.VISIBLE, visibility(screen, R.id.tv_ysq));
        // Three one-second steps of the paused clock move the timer from 00:00 to 00:03, in both
        // the label and the notification title.
        for (int second = 0; second < 3; second++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("通话中：00:03", text(screen, R.id.tv_call_number_label));
        assertEquals("通话中 00:03", title(notification()));

        ringing.pause().stop().destroy();
        // The reopened screen comes from the notification's content intent and picks up the
        // running call's time: 00:04 after one more second.
        screen = Robolectric.buildActivity(PhoneCallActivity.class, shadowOf(notification().contentIntent).getSavedIntent())
                .setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("通话中：00:04", text(screen, R.id.tv_call_number_label));
        // On a screen reopened during an active call, the ll_call_3 row stays hidden.
        assertEquals(View.GONE, visibility(screen, R.id.ll_call_3));
        // a second screen of the running call, left: it stops listening and ticking
        ActivityController<PhoneCallActivity> left = Robolectric.buildActivity(PhoneCallActivity.class,
                shadowOf(notification().contentIntent).getSavedIntent()).setup();
        left.pause().stop().destroy();
        assertFalse(EventBus.getDefault().isRegistered(left.get()));

        screen.findViewById(R.id.iv_phone_hang_up).performClick();
        // The hang-up click only asks telecom; the screen closes once the disconnected state is
        // pushed on the next line.
        assertEquals(List.of("answerCall", "disconnectCall"), telecom);
        state(call, Call.STATE_DISCONNECTED);
        assertFalse(MmkvUtil.getBoolean("PhoneCalling"));
        assertTrue(screen.isFinishing());
        assertEquals(app.getString(R.string.app_name), title(notification()));
        // hung up, the timer is stopped and reset
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("通话中：00:04", text(screen, R.id.tv_call_number_label));
    }

    /** SMS reply to the caller, mute of the call video, speaker on and back to the saved volume. */
    @Test
    public void smsMuteAndSpeaker() throws Exception {
        // This time a plain path is saved, so that ShadowMediaPlayer can be given media info for
        // the same data source.
        MmkvUtil.set("CallPhoneVideo", "/sdcard/call.mp4");
        Call call = addCall(Call.STATE_RINGING, "13800138000");
        PhoneCallActivity screen = openedScreen().get();

        shadowOf(app).grantPermissions(Manifest.permission.SEND_SMS);
        screen.findViewById(R.id.tv_sms).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_sms_send).performClick();
        ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("13800138000", sms.getDestinationAddress());
        assertEquals(app.getString(R.string.sms_reply), sms.getText());

        MediaPlayer player = new MediaPlayer();
        // ShadowMediaPlayer needs media info for a data source before prepare; the info gives a 20
        // 000 ms duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/sdcard/call.mp4"), new ShadowMediaPlayer.MediaInfo(20_000, 0));
        player.setDataSource("/sdcard/call.mp4");
        player.prepare();
        // The test passes its own player to the VideoView's prepared listener, so the mute toggle
        // acts on a player whose volume the shadow records.
        shadowOf((VideoView) screen.findViewById(R.id.videoView)).getOnPreparedListener().onPrepared(player);
        screen.findViewById(R.id.tv_voice).performClick();
        assertEquals("取消静音", text(screen, R.id.tv_voice));
        assertEquals(0f, shadowOf(player).getLeftVolume(), 0f);
        screen.findViewById(R.id.tv_voice).performClick();
        assertEquals("静音", text(screen, R.id.tv_voice));
        assertEquals(1f, shadowOf(player).getLeftVolume(), 0f);

        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // Volume 3 is the value the speaker toggle must save: turning the speaker on raises the
        // stream to its maximum, and turning it off restores 3.
        audio.setStreamVolume(AudioManager.STREAM_VOICE_CALL, 3, 0);
        state(call, Call.STATE_ACTIVE);
        screen.findViewById(R.id.tv_ysq).performClick();
        assertTrue(audio.isSpeakerphoneOn());
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL), audio.getStreamVolume(AudioManager.STREAM_VOICE_CALL));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        screen.findViewById(R.id.tv_ysq).performClick();
        assertFalse(audio.isSpeakerphoneOn());
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_VOICE_CALL));
    }

    /**
     * A connecting call opens the outgoing screen, which takes the call audio; answered and then
     * ended by the other side, the screen closes and the audio is given back.
     */
    @Test
    public void outgoingCallShowsCallingScreen() throws Exception {
        // A connecting call is treated as outgoing: it shows the calling label, no video and no
        // ll_call_3 row.
        Call call = addCall(Call.STATE_CONNECTING, "02112345678");
        PhoneCallActivity screen = openedScreen().get();
        assertEquals("呼叫中···", text(screen, R.id.tv_call_number_label));
        assertEquals(View.GONE, visibility(screen, R.id.rl_video));
        assertEquals(View.GONE, visibility(screen, R.id.ll_call_3));
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // The outgoing screen switches to in-call mode and requests focus on the voice-call
        // stream.
        assertEquals(AudioManager.MODE_IN_CALL, audio.getMode());
        assertEquals(AudioManager.STREAM_VOICE_CALL, shadowOf(audio).getLastAudioFocusRequest().streamType);
        assertEquals("呼叫中", title(notification()));

        state(call, Call.STATE_ACTIVE);
        state(call, Call.STATE_DISCONNECTED);
        assertTrue(screen.isFinishing());
        assertEquals(AudioManager.MODE_NORMAL, audio.getMode());
        // Focus is given back with the same listener that requested it, and the mode returns to
        // normal.
        assertEquals(shadowOf(audio).getLastAudioFocusRequest().listener, shadowOf(audio).getLastAbandonedAudioFocusListener());
    }

    /** A tel: dial intent opens the dialling screen; its answer button hands the number to ACTION_CALL. */
    @Test
    public void dialIntentHandsNumberToActionCall() {
        // The screen is built directly from a dial intent, with no call held by the service.
        PhoneCallActivity screen = Robolectric.buildActivity(PhoneCallActivity.class,
                new Intent(Intent.ACTION_DIAL, Uri.parse("tel:10086"))).setup().get();
        assertEquals("10086", text(screen, R.id.tv_call_number));
        assertEquals(View.GONE, visibility(screen, R.id.ll_call_1));
        screen.findViewById(R.id.iv_phone_pick_up).performClick();
        // The number goes out as ACTION_CALL through the application, and the dialling screen then
        // finishes.
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:10086", call.getDataString());
        assertTrue(screen.isFinishing());
    }

    /**
     * A call from a hidden number opens the call screen; while another call goes on it
     * rings and ends, and the call going on stays the one acted on; a sticky restart has no intent.
     */
    @Test
    public void hiddenNumberWaitingBesideActiveCall() throws Exception {
        Call active = addCall(Call.STATE_ACTIVE, "13800138000");
        // A null handle gives the hidden number, which shows as an empty number text.
        inCall.addCall(parcelable("hidden", Call.STATE_RINGING, null));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", text(openedScreen().get(), R.id.tv_call_number));
        inCall.updateCall(parcelable("hidden", Call.STATE_DISCONNECTED, null));
        shadowOf(Looper.getMainLooper()).idle();
        // The ended waiting call is dropped and the active one remains, so the calling flag stays
        // true.
        assertEquals(List.of(active), service.getCalls());
        assertTrue(MmkvUtil.getBoolean("PhoneCalling"));
        // A null intent, as on a sticky restart, acts on no call; the hangUp that follows targets
        // the active call, so one disconnect is recorded.
        service.onStartCommand(null, 0, 1);
        service.onStartCommand(new Intent().putExtra("callType", "hangUp"), 0, 2);
        assertEquals(List.of("disconnectCall"), telecom);
    }

    /** The incoming-call notification's buttons answer and end the call through onStartCommand. */
    @Test
    public void notificationButtonsPickUpAndHangUp() throws Exception {
        // Clearing the saved video means the screen shows no video area.
        MmkvUtil.set("CallPhoneVideo", null);
        addCall(Call.STATE_RINGING, "075512345678");
        PhoneCallActivity screen = openedScreen().get();
        assertEquals(View.GONE, visibility(screen, R.id.rl_video)); // no call video saved: no video area
        assertEquals("075512345678", text(screen, R.id.tv_call_number));
        // Each action's saved intent goes straight to onStartCommand in order; the assert shows
        // the order is answer, then hang-up.
        for (Notification.Action action : notification().actions) {
            service.onStartCommand(shadowOf(action.actionIntent).getSavedIntent(), 0, 1);
        }
        assertEquals(List.of("answerCall", "disconnectCall"), telecom);
    }
}

/*
 * Robolectric tests of the mine tab's screens, each built and driven by clicks, then checked
 * through its views, toasts, dialogs, MMKV values and what the stub server recorded. The server
 * starts once for the class. Helpers run the main looper: idle runs the tasks that are due now,
 * later moves the clock to reach delayed tasks, and waitFor polls for answers that come in from
 * other threads. rows forces a layout so that a RecyclerView has its child views. sure presses the
 * confirm button of the newest dialog. checkUpdate changes MineRoutes.updateConfig for one check,
 * and its test puts the default back in finally.
 */
package com.jx.duoduo.ldx.ui.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.resource.bitmap.Downsampler;

import com.jx.duoduo.ldx.R;
import com.jx.duoduo.ldx.bean.VideoListBean;
import com.jx.duoduo.ldx.dilog.FxVersionDialog;
import com.jx.duoduo.ldx.download.DownloadUtil;
import com.jx.duoduo.ldx.phonecall.LocalVideoListActivity;
import com.jx.duoduo.ldx.phonecall.VideoListActivity;
import com.jx.duoduo.ldx.ui.ProgressDialogFragment;
import com.jx.duoduo.ldx.ui.ManageSpaceActivity;
import com.jx.duoduo.ldx.ui.web.HtmlActivity;
import com.jx.duoduo.ldx.ui.web.WebHelper;
import com.jx.duoduo.ldx.util.MmkvUtil;
import com.jx.duoduo.ldx.util.ShowResultUtils;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.MineRoutes;
import stubserver.StubServer;

/** The mine tab's screens, each started as the user starts it, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class MineScreensTest {
    private Application app;

    @BeforeClass
    public static void server() throws Exception {
        StubServer.start();
    }

    @Before
    public void setUp() {
        // This is set again before each test, since Robolectric gives each test its own
        // Application.
        app = RuntimeEnvironment.getApplication();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void later(Duration d) {
        // Moves the looper clock by d and runs every task that falls due, which is how the delays
        // of the exit, the overlay and the taps are reached.
        shadowOf(Looper.getMainLooper()).idleFor(d);
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Sleeps between checks so other threads can post their results, and runs the main looper
        // each time; it gives up after 10 s.
        for (long end = System.currentTimeMillis() + 10_000; !done.getAsBoolean(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
        }
    }

    private static List<View> rows(RecyclerView rv) {
        idle();
        // With an exact 1080×4000 measure and layout, all the history rows fit and get child
        // views, in adapter order; callers fetch the rows again after any change, because the
        // views may be rebound.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 4000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) rows.add(rv.getChildAt(i));
        return rows;
    }

    private static String name(View row) {
        return ((TextView) row.findViewById(R.id.tv_name)).getText().toString();
    }

    /** The latest toast's text, also for the app's Blankj toasts (a custom view). */
    private static String toastText() {
        String text = ShadowToast.getTextOfLatestToast();
        // Plain toasts give their text directly; with no toast at all the result is null;
        // otherwise the text is read from the custom view's message TextView.
        if (text != null || ShadowToast.getLatestToast() == null) return text;
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(android.R.id.message)).getText().toString();
    }

    private static void sure() {
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure).performClick();
        // Idling afterwards lets the work that the confirm button posts run before the next
        // assertion.
        idle();
    }

    private static VideoListBean.DataDTO video(String id, String nm) {
        VideoListBean.DataDTO dto = new VideoListBean.DataDTO();
        dto.setId(id);
        dto.setNm(nm);
        // The URL has the same form that setVideoPath uses, so a history item's download path can
        // equal the stored CallPhoneVideo value.
        dto.setUrl("http://127.0.0.1/video/" + nm + ".mp4");
        return dto;
    }

    private static String setVideoPath(String nm) {
        return DownloadUtil.INSTANCE.getFilePath("http://127.0.0.1/video/" + nm + ".mp4");
    }

    @Test
    public void j11_historyNewestFirst_deleteClearsSetVideoOnlyWhenDeleted() {
        // Built before any history is added, so the empty view shows and edit is hidden.
        XCCallHistoryActivity empty = Robolectric.buildActivity(XCCallHistoryActivity.class).setup().get();
        assertEquals(View.VISIBLE, empty.findViewById(R.id.ll_no_video).getVisibility());
        assertEquals(View.GONE, empty.findViewById(R.id.tv_edit).getVisibility());

        for (String nm : new String[]{"a", "b", "c"}) ShowResultUtils.INSTANCE.insertHistory(video("id-" + nm, nm));
        // b's file is marked as the set call video, to check which deletes clear it.
        MmkvUtil.set("CallPhoneVideo", setVideoPath("b"));
        XCCallHistoryActivity a = Robolectric.buildActivity(XCCallHistoryActivity.class).setup().get();
        RecyclerView rv = a.findViewById(R.id.rcv_call_history);
        List<View> rows = rows(rv);
        // Inserted as a, b, c and shown as c, b, a: newest first.
        assertEquals("c", name(rows.get(0)));
        assertEquals("b", name(rows.get(1)));
        assertEquals("a", name(rows.get(2)));

        // Outside edit mode, tapping a row opens that video's list.
        rows.get(1).performClick();
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals(VideoListActivity.class.getName(), open.getComponent().getClassName());

        TextView edit = a.findViewById(R.id.tv_edit);
        edit.performClick();
        assertEquals("删除", edit.getText().toString());
        // In edit mode the button reads 删除 and stays disabled until a row is selected.
        assertFalse(edit.isEnabled());
        rows = rows(rv);
        assertEquals(View.VISIBLE, rows.get(0).findViewById(R.id.cb_select).getVisibility());
        // This selects c and a (rows 0 and 2) but not b.
        rows.get(0).performClick();
        rows.get(2).performClick();
        assertTrue(edit.isEnabled());
        edit.performClick();
        sure();
        // Worked: 3 items minus the 2 deleted leaves 1; CallPhoneVideo keeps b's path because b
        // was not deleted.
        assertEquals(1, ShowResultUtils.INSTANCE.getHistoryList().size());
        assertEquals(setVideoPath("b"), MmkvUtil.getString("CallPhoneVideo"));

        rows = rows(rv);
        assertEquals("b", name(rows.get(0)));
        rows.get(0).performClick();
        edit.performClick();
        sure();
        assertTrue(ShowResultUtils.INSTANCE.getHistoryList().isEmpty());
        // Deleting b, the set video, clears CallPhoneVideo to an empty string and brings back the
        // empty view.
        assertEquals("", MmkvUtil.getString("CallPhoneVideo"));
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_no_video).getVisibility());
        assertEquals(View.GONE, edit.getVisibility());
    }

    @Test
    public void j12_cacheSizeAndClear() throws Exception {
        // 1536 bytes is 1.5 × 1024, hence "1.50KB"; after clearing, the size reads "0.00B".
        Files.write(new File(app.getCacheDir(), "x.bin").toPath(), new byte[1536]);
        XCMineActivity a = Robolectric.buildActivity(XCMineActivity.class).setup().get();
        TextView size = a.findViewById(R.id.iv_sz_qchc);
        assertEquals("1.50KB", size.getText().toString());
        a.findViewById(R.id.rl_sz_qchc).performClick();
        sure();
        assertEquals("0.00B", size.getText().toString());
        later(Duration.ofSeconds(1));
        // A second clear with nothing cached shows a toast instead of the confirm dialog.
        a.findViewById(R.id.rl_sz_qchc).performClick();
        assertEquals("您的应用已经很干净了！", toastText());
    }

    /** Asks for an update while the server offers the given config; returns the dialog or toast shown, or null. */
    private Object checkUpdate(XCMineActivity a, String config) throws Exception {
        MineRoutes.updateConfig = config;
        StubServer server = StubServer.start();
        // The request count is taken first, so waitFor can tell when this check's request has
        // reached the server.
        int requests = server.log.size();
        // The dialog shown before and a reset toast count make a new dialog or toast detectable.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ShadowToast.reset();
        later(Duration.ofSeconds(1));
        a.findViewById(R.id.rl_update).performClick();
        waitFor(() -> server.log.size() > requests);
        // After the request, the loop waits up to 1.5 s for a dialog or a toast; if neither comes,
        // the result is null.
        long end = System.currentTimeMillis() + 1500;
        while (System.currentTimeMillis() < end && ShadowDialog.getLatestDialog() == dialog && ShadowToast.shownToastCount() == 0) {
            idle();
            Thread.sleep(20);
        }
        // A new dialog is returned in preference to a toast.
        if (ShadowDialog.getLatestDialog() != dialog) return ShadowDialog.getLatestDialog();
        return ShadowToast.shownToastCount() > 0 ? toastText() : null;
    }

    @Test
    public void j12_updateCheck() throws Exception {
        XCMineActivity a = Robolectric.buildActivity(XCMineActivity.class).setup().get();
        try {
            Object newer = checkUpdate(a, "mine/update.json");
            // update.json offers V1.0.1, newer than the app's V1.0.0 checked in the about test, so
            // the version dialog shows.
            assertTrue(newer instanceof FxVersionDialog);
            assertEquals("发现新版本 V1.0.1", ((TextView) ((Dialog) newer).findViewById(R.id.tv_dialog_title)).getText().toString());
            assertEquals("您已是最新版本", checkUpdate(a, "mine/update_same.json"));
            assertEquals("您已是最新版本", checkUpdate(a, "mine/update_off.json"));
            // A config without a version gives neither a dialog nor a toast.
            assertEquals(null, checkUpdate(a, "mine/update_no_version.json"));
        } finally {
            MineRoutes.updateConfig = "mine/update.json";
        }
    }

    @Test
    public void j12_weekendSwitchKept_deleteAccountClosesAllScreens() {
        XCMineActivity a = Robolectric.buildActivity(XCMineActivity.class).setup().get();
        ((CheckBox) a.findViewById(R.id.cb_switch)).performClick();
        XCMineActivity b = Robolectric.buildActivity(XCMineActivity.class).setup().get();
        assertTrue(((CheckBox) b.findViewById(R.id.cb_switch)).isChecked());

        b.findViewById(R.id.rl_delete).performClick();
        sure();
        // Deleting the account takes two confirmations.
        sure();
        assertEquals("已注销，3s后将自动退出应用", toastText());
        // Worked: at 2.9 s neither screen is finishing; at 3.1 s both are, including a, which did
        // not start the delete.
        later(Duration.ofMillis(2900));
        assertFalse(a.isFinishing() || b.isFinishing());
        later(Duration.ofMillis(200));
        assertTrue(a.isFinishing() && b.isFinishing());
    }

    @Test
    public void j13_agreementPagesFromTheServer() throws Exception {
        Activity host = Robolectric.buildActivity(XCAboutUsActivity.class).setup().get();
        // showWeb starts HtmlActivity with a url extra built as the server's base URL plus
        // "agreement/", the name and ".html".
        WebHelper.INSTANCE.showWeb(host, "privacy_agreement", "隐私协议");
        Intent intent = shadowOf(host).getNextStartedActivity();
        String url = intent.getStringExtra("url");
        assertEquals(StubServer.start().baseUrl + "agreement/privacy_agreement.html", url);
        // Fetching the URL directly shows that the server really serves that page.
        try (InputStream in = new URL(url).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("<h1>隐私协议</h1>"));
        }
        HtmlActivity page = Robolectric.buildActivity(HtmlActivity.class, intent).setup().get();
        assertEquals(url, shadowOf((android.webkit.WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
        page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(page.isFinishing());
    }

    @Test
    public void j14_feedbackReachesTheServer() throws Exception {
        XCFeedbackActivity a = Robolectric.buildActivity(XCFeedbackActivity.class).setup().get();
        // FEEDBACK persists across tests, so only the growth from this count is checked.
        int before = MineRoutes.FEEDBACK.size();
        ((EditText) a.findViewById(R.id.et_content)).setText("来电视频没有声音");
        a.findViewById(R.id.tv_submit).performClick();
        TextView result = a.findViewById(R.id.tv_result);
        // The result text appears only after the server answers.
        waitFor(() -> result.getText().length() > 0);
        assertTrue(result.getText().toString().startsWith("感谢您的反馈"));
        assertEquals(before + 1, MineRoutes.FEEDBACK.size());
        assertTrue(MineRoutes.FEEDBACK.get(before).contains("来电视频没有声音"));
    }

    @Test
    public void j15_to_j17_aboutContactManageSpace() {
        XCAboutUsActivity about = Robolectric.buildActivity(XCAboutUsActivity.class).setup().get();
        assertEquals("V1.0.0", ((TextView) about.findViewById(R.id.tv_version)).getText().toString());

        XCContactActivity contact = Robolectric.buildActivity(XCContactActivity.class).setup().get();
        contact.findViewById(R.id.qqfz).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // The tap copies the contact number to the clipboard and shows a toast.
        assertEquals("1234567890", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("复制成功", toastText());

        ManageSpaceActivity space = Robolectric.buildActivity(ManageSpaceActivity.class).setup().get();
        assertFalse(space.isFinishing());
    }

    @Test
    public void j19_overlayClosesOnTapOrAfterFiveSeconds() {
        Activity waiting = Robolectric.buildActivity(com.jx.duoduo.ldx.ui.home.XCAActivity.class).setup().get();
        // Worked: at 4.9 s the overlay is still open and at 5.0 s it finishes; a tap on its root
        // closes it at once.
        later(Duration.ofMillis(4900));
        assertFalse(waiting.isFinishing());
        later(Duration.ofMillis(100));
        assertTrue(waiting.isFinishing());

        Activity tapped = Robolectric.buildActivity(com.jx.duoduo.ldx.ui.home.XCAActivity.class).setup().get();
        tapped.findViewById(R.id.root).performClick();
        assertTrue(tapped.isFinishing());
    }

    @Test
    public void mineTabRowsOpenTheirScreens() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the fragment and creates its views before the clicks.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MineFragment()).commitNow();
        // Each pair holds a row's view id and the activity that its tap should start.
        Object[][] rows = {{R.id.rl_call_show, XCCallHistoryActivity.class}, {R.id.rl_setting, XCMineActivity.class},
                {R.id.rl_yjfk, XCFeedbackActivity.class}, {R.id.rl_gywm, XCAboutUsActivity.class},
                {R.id.rl_lxkf_mine, XCContactActivity.class}, {R.id.rl_xy, HtmlActivity.class}};
        for (Object[] row : rows) {
            host.findViewById((Integer) row[0]).performClick();
            Intent started = shadowOf(host).getNextStartedActivity();
            assertEquals(((Class<?>) row[1]).getName(), started.getComponent().getClassName());
        }
        // Each tap started exactly one activity, so none are left over.
        assertTrue(shadowOf(host).getNextStartedActivity() == null);
        // With storage permissions granted, the local-video row starts its screen without asking
        // for them.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        host.findViewById(R.id.rl_set_local).performClick();
        idle();
        assertEquals(LocalVideoListActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void j18_progressDialogShowsItsMessage() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ProgressDialogFragment byDefault = ProgressDialogFragment.Companion.newInstance();
        byDefault.show(host.getSupportFragmentManager(), "default");
        ProgressDialogFragment given = ProgressDialogFragment.Companion.newInstance();
        given.show(host.getSupportFragmentManager(), R.string.app_name, false);
        idle();
        // The message falls back to "请稍候…" when none is given; a given string resource replaces
        // it, and the false argument makes the dialog non-cancelable.
        assertEquals("请稍候…", ((TextView) byDefault.requireView().findViewById(R.id.tvMessage)).getText().toString());
        assertEquals(app.getString(R.string.app_name), ((TextView) given.requireView().findViewById(R.id.tvMessage)).getText().toString());
        assertFalse(given.isCancelable());
    }

    @Test
    public void j20_glideUsesTheAppModule() {
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setIsLowRamDevice(true);
        // tearDown makes Glide set itself up again, this time seeing the low-RAM flag through the
        // app's module, and the second tearDown keeps this Glide from reaching other tests.
        Glide.tearDown();
        try {
            assertEquals(DecodeFormat.PREFER_RGB_565, Glide.with(app).asBitmap().getOptions().get(Downsampler.DECODE_FORMAT));
        } finally {
            Glide.tearDown();
        }
    }
}

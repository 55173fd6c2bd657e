/*
 * Tests the full-screen video pager reached from the home grid. It covers playback of the row at
 * rest, loading the next page, mute, the mock-call preview, setting a video as the call video or
 * as the ringtone, and a failed download. setUp starts the stub server, calls freshProcess and
 * network(true), subscribes the test to EventBus, grants storage and settings permissions and
 * makes the app the default dialer. openPager taps a row on the lazily built home screen and
 * builds VideoListActivity from the intent that screen started. Downloads and dialogs finish
 * asynchronously, so steps wait with waitUntil or stepUntil instead of idling once.
 */
package com.jx.duoduo.ldx.phonecall

import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.Manifest.permission.WRITE_SETTINGS
import android.app.Activity
import android.app.AppOpsManager
import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.media.RingtoneManager
import android.net.Uri
import android.os.Looper
import android.os.Process
import android.provider.MediaStore
import android.provider.Settings
import android.telecom.TelecomManager
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.jzvd.Jzvd
import com.jx.duoduo.ldx.R
import com.jx.duoduo.ldx.bean.MessageWrap
import com.jx.duoduo.ldx.bean.VideoListBean
import com.jx.duoduo.ldx.dilog.SetTingShowDialog
import com.jx.duoduo.ldx.download.DownloadUtil
import com.jx.duoduo.ldx.ui.home.HomeScreen
import com.jx.duoduo.ldx.ui.home.freshProcess
import com.jx.duoduo.ldx.ui.home.network
import com.jx.duoduo.ldx.ui.home.stepUntil
import com.jx.duoduo.ldx.ui.home.waitUntil
import com.jx.duoduo.ldx.util.MmkvUtil
import com.jx.duoduo.ldx.util.ShowResultUtils
import com.umeng.analytics.MobclickAgent
import java.io.ByteArrayOutputStream
import java.io.File
import java.nio.file.Files
import java.time.Duration
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubserver.StubServer

@RunWith(RobolectricTestRunner::class)
class VideoListActivityTest {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * This collects the message of each MessageWrap posted while the test is subscribed; the
     * call-video test expects exactly one, setCallPhone.
     */
    private val events = mutableListOf<String>()
    /**
     * Because it is lazy, the home screen is built after setUp and only in tests that use it, and
     * it counts as ready once it holds 10 videos.
     */
    private val home by lazy { HomeScreen().also { h -> waitUntil { h.videos.size == 10 } } }

    @Before
    fun setUp() {
        StubServer.start()
        freshProcess()
        network(true)
        // EventBus throws on register if the class has no @Subscribe method; onMessage supplies
        // one.
        EventBus.getDefault().register(this)
        // permissions are held per process: any context's shadow grants them
        shadowOf(Robolectric.buildActivity(Activity::class.java).get()).grantPermissions(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE, WRITE_SETTINGS)
        shadowOf(app.getSystemService(TelecomManager::class.java)).setDefaultDialerPackage(app.packageName)
    }

    @Subscribe
    fun onMessage(event: MessageWrap) {
        events += event.message
    }

    /** Taps the home grid's video [row] and opens the pager it starts. */
    private fun openPager(row: Int): VideoListActivity {
        val grid = home.find<RecyclerView>(R.id.rcv_video)
        // The grid fills in asynchronously, so this waits until the tapped row has a view holder.
        waitUntil { grid.findViewHolderForAdapterPosition(row) != null }
        grid.findViewHolderForAdapterPosition(row)!!.itemView.performClick()
        return Robolectric.buildActivity(VideoListActivity::class.java, shadowOf(home.main).nextStartedActivity).setup().get()
    }

    private fun VideoListActivity.row(i: Int) =
        findViewById<RecyclerView>(R.id.rcv_video_list)!!.findViewHolderForAdapterPosition(i) as VideoListActivity.VideoViewHolder

    /**
     * The stub serves four files in turn: the id without its first character, read as a number,
     * mod 4 plus 1 picks the file. For v002 that is 2 % 4 + 1 = 3, so video3.mp4.
     */
    private fun served(video: VideoListBean.DataDTO): ByteArray =
        Files.readAllBytes(StubServer.dataDir().resolve("catalogue/files/video${video.id!!.drop(1).toInt() % 4 + 1}.mp4"))

    private fun confirmDialog() {
        val shown = ShadowDialog.getLatestDialog()
        // This waits for a SetTingShowDialog that differs from the dialog already showing, so the
        // sure click lands on the one this step opened.
        waitUntil { ShadowDialog.getLatestDialog().let { it !== shown && it is SetTingShowDialog } }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_sure)!!.performClick()
    }

    /** Preview, then "set as call video", then the confirm dialog. */
    private fun setCallVideo(row: Int) {
        val pager = openPager(row)
        pager.row(row).showText.performClick()
        pager.row(row).setButton.performClick()
        confirmDialog()
    }

    /** The opened row fills the screen and plays; resting on the second-to-last row loads page 1. */
    @Test
    fun pagerPlaysTheRowAtRestAndLoadsTheNextPageNearTheEnd() {
        val pager = openPager(3)
        val list = pager.findViewById<RecyclerView>(R.id.rcv_video_list)!!
        // The opened row is as tall as the list, so exactly one video fills the screen, and its
        // player is the current one.
        assertEquals(list.height, pager.row(3).itemView.height)
        assertSame(pager.row(3).player, Jzvd.CURRENT_JZVD)
        assertEquals("热门 4", pager.row(3).nameText.text)
        list.smoothScrollToPosition(8)
        // Resting on row 8, the second-to-last of 10, loads 10 more for 20 in all; the home list
        // gains them too, ending at v020.
        waitUntil { list.adapter!!.itemCount == 20 }
        assertSame(pager.row(8).player, Jzvd.CURRENT_JZVD)
        assertEquals("v020", home.videos.last().id)
    }

    /** Mute is kept for the next pager; preview swaps in the mock call, refuse swaps it out. */
    @Test
    fun muteIsKeptAndPreviewTogglesTheCallLayout() {
        val pager = openPager(0)
        pager.findViewById<ImageView>(R.id.iv_voice)!!.performClick()
        assertTrue(MmkvUtil.getBoolean("isNoVoice"))
        val next = openPager(1).findViewById<ImageView>(R.id.iv_voice)!!
        // The mute choice is stored under isNoVoice, so a pager opened later starts with the
        // no-voice icon.
        assertEquals(R.mipmap.icon_no_voice, shadowOf(next.drawable).createdFromResId)

        val row = pager.row(0)
        row.showText.performClick()
        assertEquals(listOf(View.GONE, View.VISIBLE), listOf(row.showLayout.visibility, row.setLayout.visibility))
        row.refuseButton.performClick()
        assertEquals(listOf(View.VISIBLE, View.GONE), listOf(row.showLayout.visibility, row.setLayout.visibility))
        // Previewing reports the analytics event "yl".
        assertTrue(MobclickAgent.reportedEvents().contains("yl"))
    }

    /** Download (back swallowed meanwhile), confirm, then the video is the call video and its row shows it. */
    @Test
    fun setAsCallVideoKeepsTheDownloadedFileAndMarksTheRow() {
        val pager = openPager(1)
        val video = home.videos[1]
        pager.row(1).showText.performClick()
        pager.row(1).setButton.performClick()
        val download = pager.findViewById<View>(R.id.ll_download)!!
        // stepUntil stops while the download overlay is showing, so the back key can be tried
        // before the download ends.
        stepUntil { download.visibility == View.VISIBLE }
        // Back is consumed during the download and the pager stays open.
        assertTrue(pager.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)))
        assertFalse(pager.isFinishing)
        confirmDialog()

        val path = DownloadUtil.getFilePath(video.url)!!
        assertEquals(path, MmkvUtil.getString("CallPhoneVideo"))
        // The saved call video is the download path, and the file holds exactly the bytes the stub
        // served for this video.
        assertArrayEquals(served(video), File(path).readBytes())
        assertEquals(listOf("v002"), ShowResultUtils.getHistoryList().map { it.id })
        assertEquals(listOf("setCallPhone"), events)
        assertEquals("已设定", pager.row(1).showText.text)
        assertTrue(MobclickAgent.reportedEvents().contains("szldx"))
        // A freshly opened pager also marks the set row, so the mark comes from saved state and
        // not only from the open screen.
        assertEquals("已设定", openPager(1).row(1).showText.text)
    }

    /** Setting another video, then the first again (already downloaded): one history entry each. */
    @Test
    fun settingAgainAddsNoDuplicateHistory() {
        setCallVideo(1)
        setCallVideo(2)
        setCallVideo(1)
        // The third set reuses the downloaded file and adds no entry, so the history stays v002,
        // v003 in first-set order, while the call video points at video 1's path again.
        assertEquals(listOf("v002", "v003"), ShowResultUtils.getHistoryList().map { it.id })
        assertEquals(DownloadUtil.getFilePath(home.videos[1].url), MmkvUtil.getString("CallPhoneVideo"))
    }

    /**
     * The downloaded video goes into MediaStore and becomes the default ringtone, and the dialog
     * says so; refused the right to change system settings, the dialog says that instead.
     */
    @Test
    fun setAsRingtoneMakesTheVideoTheDefaultRingtone() {
        // Media stands in for the MediaStore provider and keeps the last inserted row.
        val media = Robolectric.setupContentProvider(Media::class.java, MediaStore.AUTHORITY)
        val written = ByteArrayOutputStream()
        // Media.insert always returns id 1, so an output stream registered on that URI captures
        // the ringtone bytes the app writes.
        shadowOf(app.contentResolver).registerOutputStream(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, 1), written)
        val pager = openPager(2)
        pager.row(2).ringText.performClick()
        waitUntil { ShadowDialog.getLatestDialog() is SetTingShowDialog }
        // The default ringtone is the URI that Media.insert returned, and the row is flagged as a
        // ringtone.
        assertEquals(media.inserted, RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE))
        assertEquals(true, media.values!!.getAsBoolean(MediaStore.Audio.AudioColumns.IS_RINGTONE))
        assertArrayEquals(served(home.videos[2]), written.toByteArray())
        assertTrue(MobclickAgent.reportedEvents().contains("szls"))
        val told = ShadowDialog.getLatestDialog()
        assertEquals(app.getString(R.string.core_set_ring_title), told.findViewById<TextView>(R.id.tv_dialog_title)!!.text)
        // The success dialog shows only its sure button.
        assertEquals(View.GONE, told.findViewById<View>(R.id.tv_cancel)!!.visibility)

        // refused on the system screen: the app op is set to errored
        shadowOf(app.getSystemService(AppOpsManager::class.java))
            .setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.packageName, AppOpsManager.MODE_ERRORED)
        // Clearing the started activities leaves the settings request as the next one to peek.
        shadowOf(app).clearNextStartedActivities()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)) // past the double-tap guard
        pager.row(2).ringText.performClick()
        waitUntil { shadowOf(pager).peekNextStartedActivityForResult() != null }
        val settings = shadowOf(pager).nextStartedActivityForResult
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, settings.intent.action)
        // With the op errored, a cancelled settings screen leads to the no-write dialog instead of
        // a ringtone.
        shadowOf(pager).receiveResult(settings.intent, Activity.RESULT_CANCELED, null)
        val refused = ShadowDialog.getLatestDialog()
        assertEquals(app.getString(R.string.core_no_write_title), refused.findViewById<TextView>(R.id.tv_dialog_title)!!.text)
    }

    /** A failed download leaves the pager usable and sets nothing. */
    @Test
    fun aFailedDownloadSetsNothing() {
        val server = StubServer.start()
        // The URL points at gone.mp4 under the stub's files, which this test expects to fail to
        // download.
        val video = VideoListBean.DataDTO().apply { id = "gone"; url = server.baseUrl + "catalogue/files/gone.mp4" }
        VideoListActivity.start(Robolectric.buildActivity(Activity::class.java).get(), mutableListOf(video), 0, "318110", 0)
        val pager = Robolectric.buildActivity(VideoListActivity::class.java).setup().get()
        // Here setButton is clicked without a preview tap first.
        pager.row(0).setButton.performClick()
        val download = pager.findViewById<View>(R.id.ll_download)!!
        stepUntil { download.visibility == View.VISIBLE }
        // The overlay must first appear and then hide, which shows the download was attempted and
        // ended.
        waitUntil { download.visibility == View.GONE }
        assertTrue(pager.findViewById<View>(R.id.ll_back)!!.isEnabled)
        assertNull(ShadowDialog.getLatestDialog())
        assertEquals("", MmkvUtil.getString("CallPhoneVideo"))
        // No file is left at the path the download would have used, and no confirm dialog was
        // shown.
        assertFalse(File(DownloadUtil.getFilePath(video.url)!!).exists())
    }

    /** MediaStore's provider as far as the ringtone needs it: one row and its type. */
    class Media : ContentProvider() {
        /**
         * This holds the values of the last insert; getType reads its MIME type back from them.
         */
        var values: ContentValues? = null
        var inserted: Uri? = null

        override fun onCreate() = true
        override fun insert(uri: Uri, values: ContentValues?): Uri? {
            this.values = values
            // The id is always 1, matching the output stream the ringtone test registers.
            return ContentUris.withAppendedId(uri, 1).also { inserted = it }
        }
        /**
         * This returns the MIME type of the inserted row, or null before any insert.
         */
        override fun getType(uri: Uri) = values?.getAsString(MediaStore.MediaColumns.MIME_TYPE)
        /**
         * No query is answered; the ringtone test needs only insert and getType.
         */
        override fun query(u: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) = null
        override fun update(u: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
        override fun delete(u: Uri, s: String?, a: Array<String>?) = 0
    }
}

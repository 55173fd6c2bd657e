/*
 * Shows a full-screen, vertically paging list of videos and lets the user make the current one the
 * call-screen video or the ringtone. start() puts the list, opening row, source id and page number
 * into companion fields and passes no extras, so initView and DetailAdapter read those fields. A
 * PagerSnapHelper snaps one row at a time. When scrolling settles, the snapped row's player
 * starts, currentVideo and currentHolder move to that row, and a further page is fetched near the
 * end of the list. The set actions store a type through setType and then run through
 * checkAndRequestPermission, downloadVideo, requestSetDefault and the system settings screens,
 * with onActivityResult picking up each return, until showSetCallDialog stores the chosen file
 * path. While a download runs, the ll_back view is disabled, and that disabled state also blocks
 * paging and the back key.
 */
package com.jx.duoduo.ldx.phonecall

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.telecom.TelecomManager
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView

import cn.jzvd.Jzvd

import com.blankj.utilcode.util.LogUtils
import com.bumptech.glide.Glide
import com.callshow.phone.dialer.util.DefaultDialerChecker
import com.jx.duoduo.ldx.R
import com.jx.duoduo.ldx.adapter.BaseXCAdapter
import com.jx.duoduo.ldx.adapter.BaseXCViewHolder
import com.jx.duoduo.ldx.bean.MessageWrap
import com.jx.duoduo.ldx.bean.VideoListBean
import com.jx.duoduo.ldx.dilog.PermissionWarningDialog
import com.jx.duoduo.ldx.dilog.SetTingShowDialog
import com.jx.duoduo.ldx.download.DownloadTask
import com.jx.duoduo.ldx.download.DownloadTaskListener
import com.jx.duoduo.ldx.download.DownloadUtil
import com.jx.duoduo.ldx.download.VideoFilePreparer
import com.jx.duoduo.ldx.net.ApiXCRetrofitClient
import com.jx.duoduo.ldx.ui.base.BaseActivity
import com.jx.duoduo.ldx.ui.ring.RingSetUtil
import com.jx.duoduo.ldx.util.MmkvUtil
import com.jx.duoduo.ldx.util.RxUtils
import com.jx.duoduo.ldx.util.ShowResultUtils
import com.jx.duoduo.ldx.util.StatusBarUtil
import com.jx.duoduo.ldx.util.isInternetAvailable
import com.jx.duoduo.ldx.view.MyVideoPlayer

import java.util.HashMap
import java.util.UUID

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.EventBus

import com.tbruyelle.rxpermissions2.RxPermissions

class VideoListActivity : BaseActivity() {
    /**
     * currentHolder and currentVideo are overwritten on every row bind in onHolder and on every
     * settled snap. Button redraws, downloads and the setting steps all act on whichever row was
     * assigned last.
     */
    private var currentHolder: VideoViewHolder? = null
    private var currentVideo: VideoListBean.DataDTO? = null
    /**
     * Starts from the companion's initialPosition, so the first settle on the opening row is not
     * treated as a page change.
     */
    private var currentPosition: Int = initialPosition
    /**
     * Cleared once a page returns fewer than 10 items. After that, reaching the end of the list
     * requests nothing more.
     */
    private var hasMore = true
    /**
     * The latest page load, cancelled in onDestroy.
     */
    var job: Job? = null
    /**
     * Holds "call", "ring" or "video", as set by the row handlers through setType. It picks the
     * branch in checkAndRequestPermission, requestSetDefault and showSetCallDialog.
     */
    private var type: String? = null
    private var adapter: DetailAdapter? = null
    private var layoutManager: LinearLayoutManager? = null
    private var snapHelper: PagerSnapHelper? = null
    /**
     * These request codes let onActivityResult tell apart the returns from the default-dialer
     * screen, the write-settings screen and the local video picker.
     */
    private val requestDefaultDialer = 100
    private val requestWriteSettings = 101
    private val requestCallCode = 102
    /**
     * True only between onPause and the next onResume, so onResume resumes playback only after a
     * real pause.
     */
    private var paused = false

    /**
     * These static fields carry the launch arguments. They live as long as the process, and each
     * call to start overwrites them.
     */
    companion object {
        private var initialPosition: Int = 0
        /**
         * loadVideoList appends each new page here and then calls notifyDataSetChanged on the
         * adapter.
         */
        private var videoList: MutableList<VideoListBean.DataDTO>? = null
        private var fromType: String? = ""
        /**
         * The page index, sent to the server as "px". It is increased before a load and decreased
         * again if the load throws.
         */
        private var page = 0
        /**
         * Example: start(ctx, list, 5, "12", 0) opens on row 5, and the next page request asks for
         * page 1 with id "12".
         */
        fun start(context: Context, list: MutableList<VideoListBean.DataDTO>?, position: Int = 0, from: String? = "", pageIndex: Int = 0) {
            val intent = Intent(context, VideoListActivity::class.java)
            initialPosition = position
            videoList = list
            fromType = from
            page = pageIndex
            context.startActivity(intent)
        }

        // for the row handlers (SetCallVideoClick, SetRingtoneClick, PreviewClick, LocalVideoClick, VideoListActivityCallback)
        fun setType(activity: VideoListActivity, type: String?) { activity.type = type }
        /**
         * Lets code outside this class read the current type.
         */
        fun typeOf(activity: VideoListActivity) = activity.type // and for SetTingShowDialog
        /**
         * Gives the row handlers access to this private method. The same holds for the two
         * wrappers below.
         */
        fun callCheckAndRequestPermission(activity: VideoListActivity) = activity.checkAndRequestPermission()
        fun callUpdateButtonState(activity: VideoListActivity) = activity.updateButtonState()
        fun callOnSetClicked(activity: VideoListActivity) = activity.onSetClicked()
    }

    override fun setLayoutId(): Int {
        return R.layout.activity_video_detail
    }

    override fun initView(bundle: Bundle?) {
        // Pads the top bar so it sits below the status bar.
        StatusBarUtil.setPaddingSmart(this, findViewById<RelativeLayout>(R.id.rl_video_top))
        snapHelper = PagerSnapHelper()
        snapHelper!!.attachToRecyclerView(findViewById(R.id.rcv_video_list))
        adapter = DetailAdapter(videoList)
        // Vertical scrolling is allowed only while ll_back is enabled. The download callbacks
        // disable ll_back, so paging is frozen during a download.
        layoutManager = object : LinearLayoutManager(this) {
            override fun canScrollVertically(): Boolean {
                return findViewById<LinearLayout>(R.id.ll_back).isEnabled
            }
        }
        findViewById<RecyclerView>(R.id.rcv_video_list).layoutManager = layoutManager
        findViewById<RecyclerView>(R.id.rcv_video_list).adapter = adapter
        // Jumps straight to the opening row. That row's player is started in onHolder, where i
        // equals initialPosition.
        findViewById<RecyclerView>(R.id.rcv_video_list).scrollToPosition(initialPosition)
        findViewById<LinearLayout>(R.id.ll_back).setOnClickListener {
            finish()
        }
        // Toggles the stored "isNoVoice" flag, setting the player volume to 0 or 1 and switching
        // the icon to match. If setVolume throws, the exception is swallowed before the flag or
        // icon changes.
        findViewById<ImageView>(R.id.iv_voice).setOnClickListener {
            if (!isInternetAvailable()) {
                Toast.makeText(this, "网络连接异常！", Toast.LENGTH_LONG).show()
                return@setOnClickListener
            }
            try {
                if (MmkvUtil.getBoolean("isNoVoice")) {
                    MyVideoPlayer.setVolume(1)
                    findViewById<ImageView>(R.id.iv_voice).setImageResource(R.mipmap.icon_voice)
                    MmkvUtil.set("isNoVoice", false)
                } else {
                    MyVideoPlayer.setVolume(0)
                    findViewById<ImageView>(R.id.iv_voice).setImageResource(R.mipmap.icon_no_voice)
                    MmkvUtil.set("isNoVoice", true)
                }
            } catch (e: Exception) {
            }
        }
        // At startup, the icon reflects the stored mute flag.
        if (MmkvUtil.getBoolean("isNoVoice")) {
            findViewById<ImageView>(R.id.iv_voice).setImageResource(R.mipmap.icon_no_voice)
        } else {
            findViewById<ImageView>(R.id.iv_voice).setImageResource(R.mipmap.icon_voice)
        }
    }

    override fun initData() {
        findViewById<RecyclerView>(R.id.rcv_video_list).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {

            }

            // Acts only when scrolling comes to rest. findSnapView gives the row the snap helper
            // aligned, and its adapter position is compared with the last settled one.
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    val view = snapHelper!!.findSnapView(layoutManager)
                    val position = recyclerView.getChildAdapterPosition(view!!)
                    // Settling back on the same row does nothing, so a drag that returns to its
                    // start does not restart the video.
                    if (currentPosition != position) {
                        // Stops every player before starting the newly snapped row's player, so
                        // only one video plays.
                        Jzvd.releaseAllVideos()
                        val holder = recyclerView.getChildViewHolder(view)
                        if (holder is VideoViewHolder) {
                            if (!isInternetAvailable()) {
                                Toast.makeText(this@VideoListActivity, "网络连接异常！", Toast.LENGTH_LONG).show()
                            } else {
                                holder.player.startVideo()
                            }
                            currentVideo = videoList?.get(position)
                            currentHolder = holder
                        }
                        // load the next page when the second-to-last item comes to rest
                        if (position == videoList!!.size - 2 && hasMore) {
                            // Example: with 20 items loaded, settling on index 18 moves page from
                            // 1 to 2 and then requests it. If the request throws, page goes back
                            // to 1.
                            page++
                            loadVideoList()
                        }
                    }
                    // Updated on every settle, whether or not the row changed.
                    currentPosition = position
                }
            }
        })
    }

    /**
     * The views of one full-screen row. updateButtonState switches between the preview layouts
     * (showLayout, showRightLayout) and setLayout.
     */
    inner class VideoViewHolder(private val rootView: View) : BaseXCViewHolder(rootView) {
        val nameText: TextView = rootView.findViewById(R.id.tv_video_name)
        val bgImage: ImageView = rootView.findViewById(R.id.iv_bg)
        val player: MyVideoPlayer = rootView.findViewById(R.id.jz_video)
        val showText: TextView = rootView.findViewById(R.id.tv_show)
        val zzText: TextView = rootView.findViewById(R.id.tv_video_zz)
        val ringText: TextView = rootView.findViewById(R.id.tv_ring_zz)
        val refuseButton: ImageView = rootView.findViewById(R.id.iv_refuse)
        val acceptButton: ImageView = rootView.findViewById(R.id.iv_accept)
        val setButton: TextView = rootView.findViewById(R.id.tv_set)
        val showLayout: RelativeLayout = rootView.findViewById(R.id.rl_show)
        val showRightLayout: LinearLayout = rootView.findViewById(R.id.ll_show_right)
        val setLayout: LinearLayout = rootView.findViewById(R.id.ll_set)
    }

    /**
     * Binds each video row and wires its buttons to the activity's handlers.
     */
    inner class DetailAdapter(list: List<VideoListBean.DataDTO>?) : BaseXCAdapter<VideoListBean.DataDTO, VideoViewHolder>(list) {

        override fun onCreateHolder(): VideoViewHolder {
            return VideoViewHolder(getViewByRes(R.layout.item_video_detail))
        }

        /**
         * Makes the row being bound the current one before calling updateButtonState, so the
         * button state drawn belongs to this row.
         */
        override fun onHolder(holder: VideoViewHolder?, dto: VideoListBean.DataDTO?, i: Int) {
            currentHolder = holder
            currentVideo = dto
            // Each row fills the list, so snapping shows one video at a time.
            holder?.itemView!!.layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT

            // Each control goes through RxUtils.doubleClick. Preview, local video, ringtone and
            // set each use a handler that calls back into the activity.
            RxUtils.doubleClick(holder.showText, PreviewClick(this@VideoListActivity))
            RxUtils.doubleClick(holder.zzText, LocalVideoClick(this@VideoListActivity))
            RxUtils.doubleClick(holder.ringText, SetRingtoneClick(this@VideoListActivity))
            // Refuse and accept do the same thing: they clear "VideoClick" and redraw, which
            // brings back the preview layouts.
            RxUtils.doubleClick(holder.refuseButton) {
                MmkvUtil.set("VideoClick", false)
                updateButtonState()
            }
            RxUtils.doubleClick(holder.acceptButton) {
                MmkvUtil.set("VideoClick", false)
                updateButtonState()
            }
            RxUtils.doubleClick(holder.setButton, SetCallVideoClick(this@VideoListActivity))

            updateButtonState()

            // Tapping the background flips "VideoClick". When it is true, setLayout is shown in
            // place of the preview layouts. The tap is disabled once this video is already set.
            holder.bgImage.setOnClickListener {
                if (MmkvUtil.getBoolean("VideoClick")) {
                    MmkvUtil.set("VideoClick", false)
                } else {
                    MmkvUtil.set("VideoClick", true)
                }
                updateButtonState()
            }

            holder.nameText.text = currentVideo?.nm
            // Loads the row's URL and name into its player in normal screen mode, with the poster
            // image loaded by Glide.
            holder.player.setUp(currentVideo?.url, currentVideo?.nm, Jzvd.SCREEN_NORMAL)

            Glide.with(context)
                .load(currentVideo?.pvurl)
                .into(holder.player.posterImageView)
            Jzvd.setVideoImageDisplayType(Jzvd.VIDEO_IMAGE_DISPLAY_TYPE_FILL_PARENT)

            // Only the row whose index equals initialPosition starts playing when bound. Every
            // other row is started by the scroll listener.
            if (initialPosition == i) {
                if (!isInternetAvailable()) {
                    Toast.makeText(this@VideoListActivity, "网络连接异常！", Toast.LENGTH_LONG).show()
                } else {
                    holder.player.startVideo()
                }
            }
        }
    }

    /**
     * Exits with a toast when offline. Otherwise it asks for both storage permissions as one
     * combined result. If granted, "call" and "ring" download the current video, and "video" opens
     * the local picker with requestCallCode. Any other type does nothing. If refused, a warning
     * dialog is shown.
     */
    @SuppressLint("CheckResult")
    private fun checkAndRequestPermission() {
        if (!isInternetAvailable()) {
            Toast.makeText(this, "网络连接异常！", Toast.LENGTH_LONG).show()
            return
        }
        RxPermissions(this)
            .requestEachCombined("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE")
            .subscribe { permission ->
                if (permission.granted) {
                    when (type) {
                        "call", "ring" -> downloadVideo()
                        "video" -> startActivityForResult(Intent(this, LocalVideoListActivity::class.java), requestCallCode)
                    }
                } else {
                    PermissionWarningDialog(this).show()
                }
            }
    }

    /**
     * If the download path for currentVideo's URL equals the stored "CallPhoneVideo", the row
     * shows as already set, with preview and background taps disabled. Otherwise "VideoClick"
     * decides whether setLayout or the preview layouts are visible. When currentHolder is null,
     * nothing changes.
     */
    private fun updateButtonState() {
        LogUtils.e("click status " + MmkvUtil.getBoolean("VideoClick"))
        if (DownloadUtil.getFilePath(currentVideo?.url) == MmkvUtil.getString("CallPhoneVideo")) {
            currentHolder?.showLayout?.visibility = View.VISIBLE
            currentHolder?.showRightLayout?.visibility = View.VISIBLE
            currentHolder?.setLayout?.visibility = View.GONE
            currentHolder?.showText?.text = "已设定"
            currentHolder?.bgImage?.isEnabled = false
            currentHolder?.showText?.isEnabled = false
        } else {
            currentHolder?.showText?.text = "预览"
            currentHolder?.bgImage?.isEnabled = true
            currentHolder?.showText?.isEnabled = true
            if (MmkvUtil.getBoolean("VideoClick")) {
                currentHolder?.showLayout?.visibility = View.GONE
                currentHolder?.showRightLayout?.visibility = View.GONE
                currentHolder?.setLayout?.visibility = View.VISIBLE
            } else {
                currentHolder?.showLayout?.visibility = View.VISIBLE
                currentHolder?.showRightLayout?.visibility = View.VISIBLE
                currentHolder?.setLayout?.visibility = View.GONE
            }
        }
    }

    /**
     * Requests page "px" with 10 items per page ("ps"), using fromType as "id". If the response
     * has null data, it returns without changing anything.
     */
    private fun loadVideoList() {
        // Runs on the main scope, so the list and adapter are updated on the UI thread. Any
        // exception is dropped without a message, and the page is asked for again next time.
        job = CoroutineScope(Dispatchers.Main).launch {
            try {
                val apiService = ApiXCRetrofitClient(2).service
                val map: HashMap<String, Any> = HashMap()
                map["a"] = "YOUR_APP_ID"
                map["id"] = fromType!!
                map["px"] = page
                map["ps"] = 10
                // Each request gets a fresh 32-character hex string, made from a random UUID with
                // its hyphens removed.
                map["tc"] = UUID.randomUUID().toString().replace("-", "")
                val bean = apiService.getVideoList(map)
                if (bean.data == null) return@launch
                // A short page marks the end. For example, 7 items are appended and hasMore turns
                // false.
                if (bean.data!!.size < 10) {
                    hasMore = false
                }
                videoList?.addAll(bean.data!!)
                adapter?.notifyDataSetChanged()
            } catch (e: Exception) {
                page--
            }
        }
    }

    /**
     * Shown when the user comes back from a system screen without granting the change. The dialog
     * is built with the argument 1, and VideoListActivityListener handles its confirm button.
     */
    private fun showSetDefaultDialog() {
        val dialog = SetTingShowDialog(this, 1)
        dialog.setSureListener(VideoListActivityListener())
        dialog.show()
    }

    /**
     * For "ring" on API 23 and above, the app needs write-settings access before setRingtone can
     * run, so it opens the system screen if access is missing. For "call", the app must be the
     * default dialer before the confirm dialog appears. Any other type does nothing.
     */
    private fun requestSetDefault() {
        val sdkInt = Build.VERSION.SDK_INT
        if (type == "ring") {
            if (sdkInt >= Build.VERSION_CODES.M) {
                if (!Settings.System.canWrite(this)) {
                    val intent = Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS)
                    intent.data = Uri.parse("package:" + this.packageName)
                    this.startActivityForResult(intent, requestWriteSettings)
                } else {
                    setRingtone()
                }
            } else {
                setRingtone() // below API 23 WRITE_SETTINGS is granted at install
            }
            return
        }
        if ("call" == type) {
            if (sdkInt >= Build.VERSION_CODES.M) {
                if (DefaultDialerChecker.isDefaultDialer(this)) {
                    showSetCallDialog()
                } else {
                    val intent = Intent(TelecomManager.ACTION_CHANGE_DEFAULT_DIALER)
                    intent.putExtra(TelecomManager.EXTRA_CHANGE_DEFAULT_DIALER_PACKAGE_NAME, this.packageName)
                    // If no activity handles the change-dialer intent, starting it would throw
                    // ActivityNotFoundException, so a toast is shown instead.
                    if (intent.resolveActivity(this.getPackageManager()) != null) {
                        this.startActivityForResult(intent, requestDefaultDialer)
                    } else {
                        Toast.makeText(this, "该手机暂不支持设置默认电话应用！", Toast.LENGTH_LONG).show()
                    }
                }
            } else {
                Toast.makeText(this, "Android 6.0 以上才支持修改默认电话应用！", Toast.LENGTH_LONG).show()
            }
        }
    }


    /**
     * Sets the current video's URL as the default ring, using the song name and singer. Only the
     * success callback leads on to the confirm dialog.
     */
    private fun setRingtone() {
        RingSetUtil.setDefaultRing(this, currentVideo?.url, currentVideo?.song?.name, currentVideo?.song?.singer, object : RingSetUtil.Listener {
            override fun onSuccess() {
                showSetCallDialog()
            }
        })
    }

    /**
     * The confirm button acts only when type is "call". It adds the video to history if no entry
     * has the same id, stores its download path as "CallPhoneVideo", clears "VideoClick", redraws
     * the row and posts "setCallPhone".
     */
    private fun showSetCallDialog() {
        val dialog = SetTingShowDialog(this)
        dialog.setSureListener(object : SetTingShowDialog.Linstener {
            override fun onClick() {
                if (type == "call") {
                    var hasId = false
                    val historyList = ShowResultUtils.getHistoryList()
                    for (i in 0 until historyList.size) {
                        if (historyList[i].id == currentVideo?.id) {
                            hasId = true
                        }
                    }
                    if (!hasId) {

                        currentVideo?.selected = false;
                        ShowResultUtils.insertHistory(currentVideo!!);
                    }
                    // updateButtonState compares against this stored path to mark a row as already
                    // set.
                    MmkvUtil.set("CallPhoneVideo", DownloadUtil.getFilePath(currentVideo?.url))
                    MmkvUtil.set("VideoClick", false)
                    updateButtonState()
                    EventBus.getDefault().post(MessageWrap.getInstance("setCallPhone"))
                }
            }

        })
        dialog.show()
    }

    /**
     * Download callbacks can reach this method, so it stops if the activity is finishing rather
     * than open settings screens or dialogs.
     */
    private fun onSetClicked() {

        if (isFinishing) {
            return
        }
        requestSetDefault()
    }

    /**
     * onStart and onDownloading disable ll_back, which locks paging and the back key. onCompleted,
     * onPause, onError and onCancel enable it again and hide the progress panel. View changes are
     * posted with runOnUiThread.
     */
    private fun downloadVideo() {
        DownloadUtil.download(currentVideo?.url, object : DownloadTaskListener {
            override fun onPrepare(task: DownloadTask?) {
                LogUtils.d("download onPrepare")
            }

            override fun onDownloading(task: DownloadTask?) {
                LogUtils.d("download onDownloading")
                runOnUiThread {
                    findViewById<LinearLayout>(R.id.ll_back).isEnabled = false
                    // Shows the progress as a whole-number percentage.
                    findViewById<TextView>(R.id.tv_load_percent).text = "${task?.getPercent()?.toInt()}%"
                }
            }

            override fun onStart(task: DownloadTask?) {
                LogUtils.d("download onStart")
                runOnUiThread {
                    findViewById<LinearLayout>(R.id.ll_back).isEnabled = false
                    findViewById<LinearLayout>(R.id.ll_download).visibility = View.VISIBLE
                }
            }

            override fun onCompleted(task: DownloadTask?) {
                LogUtils.d("download onCompleted")
                runOnUiThread {
                    findViewById<LinearLayout>(R.id.ll_back).isEnabled = true
                    findViewById<LinearLayout>(R.id.ll_download).visibility = View.GONE
                    val fileName = DownloadUtil.getFilePath(currentVideo?.url)
                    // Passes the final file path and the temporary path to VideoFilePreparer. The
                    // steps after that run in VideoListActivityCallback.
                    VideoFilePreparer.prepare(fileName, DownloadUtil.getTempPath(currentVideo?.url), VideoListActivityCallback(this@VideoListActivity))
                }
            }

            override fun onPause(task: DownloadTask?) {
                LogUtils.d("download onPause")
                runOnUiThread {
                    findViewById<LinearLayout>(R.id.ll_back).isEnabled = true
                    findViewById<LinearLayout>(R.id.ll_download).visibility = View.GONE
                }
            }

            override fun onError(task: DownloadTask?, e: Int) {
                LogUtils.d("download onError")
                runOnUiThread {
                    if (!isInternetAvailable()) {
                        Toast.makeText(this@VideoListActivity, "网络连接异常！", Toast.LENGTH_LONG).show()
                    }
                    findViewById<LinearLayout>(R.id.ll_back).isEnabled = true
                    findViewById<LinearLayout>(R.id.ll_download).visibility = View.GONE
                }
            }

            override fun onCancel(task: DownloadTask?) {
                LogUtils.d("download onCancel")
                runOnUiThread {
                    findViewById<LinearLayout>(R.id.ll_back).isEnabled = true
                    findViewById<LinearLayout>(R.id.ll_download).visibility = View.GONE
                }
            }

            // If the file is already there, the progress panel is skipped and the set flow
            // continues straight away. This call is not wrapped in runOnUiThread.
            override fun onAlreadyDownload() {
                LogUtils.d("download onAlreadyDownload")
                onSetClicked()
            }
        })
    }

    /**
     * For the default-dialer return, RESULT_OK leads to the confirm dialog and anything else to
     * the explainer dialog. For the write-settings return, canWrite is checked again instead of
     * the result code. For the local picker return, the row is redrawn and "setCallPhone" is
     * posted whatever the result code.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        LogUtils.d("setdefault callback " + resultCode)
        if (requestCode == requestDefaultDialer) {
            if (resultCode == Activity.RESULT_OK) {
                showSetCallDialog()
            } else {
                showSetDefaultDialog()
            }
        } else if (requestCode == requestWriteSettings) {
            if (Settings.System.canWrite(this)) {
                setRingtone()
            } else {
                showSetDefaultDialog()
            }
        } else if (requestCode == requestCallCode) {
            updateButtonState()
            EventBus.getDefault().post(MessageWrap.getInstance("setCallPhone"))
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        LogUtils.e("video list onDestroy")
        // Cancels any page load still running, so it cannot update the list or adapter after the
        // activity is destroyed.
        if (job != null) {
            job?.cancel()
            job = null
        }
        Jzvd.releaseAllVideos()
    }

    override fun onPause() {
        super.onPause()
        // Pauses playback together with the activity. onResume resumes it only if paused is set
        // here.
        Jzvd.goOnPlayOnPause()
        paused = true
    }


    override fun onResume() {
        super.onResume()
        if (paused) {
            Jzvd.goOnPlayOnResume()
            paused = false
        }
    }


    /**
     * While ll_back is disabled during a download, back key events are consumed, so the activity
     * cannot be closed mid-download. Every other key is passed on as usual.
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        if (event.keyCode == KeyEvent.KEYCODE_BACK) {
            // back is swallowed while a download is running
            if (findViewById<LinearLayout>(R.id.ll_back).isEnabled) {
                return super.dispatchKeyEvent(event)
            }
            return true
        }
        return super.dispatchKeyEvent(event)
    }
}

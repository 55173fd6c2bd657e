package com.jx.duoduo.ldx.download

import android.os.Handler
import android.os.Looper
import com.blankj.utilcode.util.Utils
import java.io.File
import java.util.concurrent.Executors
import okhttp3.OkHttpClient

/**
 * Downloads videos into the app's own storage, one file per url. getFilePath(url) is where the
 * finished file lives (the value the app stores and plays); the bytes first go to getTempPath(url)
 * and VideoFilePreparer moves them into place.
 */
object DownloadUtil {
    const val ERROR_URL = -1
    const val ERROR_IO = -2

    internal val client = OkHttpClient()
    private val executor = Executors.newCachedThreadPool()
    private val running = HashSet<String>()

    /** The app's video folder, under the url's file name (ShowResultUtils derives it the same way). */
    fun getFilePath(url: String?): String? {
        if (url.isNullOrEmpty()) return null
        return File(Utils.getApp().getExternalFilesDir("video"), url.substringAfterLast('/').substringBefore('?')).absolutePath
    }

    fun getTempPath(url: String?): String? = getFilePath(url)?.let { "$it.part" }

    /** Fetches [url] unless its file is there already or it is being fetched now. */
    fun download(url: String?, listener: DownloadTaskListener) {
        val path = getTempPath(url)
        if (url == null || path == null) {
            onMain { listener.onError(null, ERROR_URL) }
            return
        }
        if (File(getFilePath(url)!!).length() > 0) {
            onMain { listener.onAlreadyDownload() }
            return
        }
        synchronized(running) {
            if (!running.add(url)) return
        }
        val task = DownloadTask(url, path, listener)
        onMain { listener.onPrepare(task) }
        executor.execute(task)
    }

    internal fun finished(url: String) {
        synchronized(running) { running.remove(url) }
    }

    internal fun onMain(block: () -> Unit) {
        Handler(Looper.getMainLooper()).post(block)
    }
}

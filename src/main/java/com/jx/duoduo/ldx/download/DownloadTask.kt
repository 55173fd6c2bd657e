/*
 * Streams one url into its part file on a worker thread and posts each stage to the listener on
 * the main thread: onStart, then onDownloading when the whole percent changes, then onCompleted or
 * onError. Only run writes total and done, and other threads read them through getPercent. In
 * every outcome, the finally block tells DownloadUtil the url is free again, so it can be
 * requested anew.
 */
package com.jx.duoduo.ldx.download

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import okhttp3.Request

/**
 * One download of [url] into [tempPath] (the part file beside the final path). It runs on a
 * background thread; the listener hears of it on the main thread.
 */
class DownloadTask(val url: String, val tempPath: String, private val listener: DownloadTaskListener) : Runnable {
    @Volatile
    private var total = -1L
    @Volatile
    private var done = 0L

    /** Share received so far, 0..100 (0 while the size is unknown). */
    fun getPercent(): Float = if (total > 0) done * 100f / total else 0f

    override fun run() {
        DownloadUtil.onMain { listener.onStart(this) }
        try {
            DownloadUtil.client.newCall(Request.Builder().url(url).build()).execute().use { response ->
                val body = response.body
                // An HTTP failure reports its status code, and the return leaves run entirely, so
                // onCompleted is skipped while the finally block still runs.
                if (!response.isSuccessful || body == null) {
                    DownloadUtil.onMain { listener.onError(this, response.code) }
                    return
                }
                // This is -1 when the server sends no length, so getPercent stays 0 and
                // onDownloading is posted once, as shown goes from -1 to 0.
                total = body.contentLength()
                val file = File(tempPath)
                file.parentFile?.mkdirs()
                body.byteStream().use { input ->
                    FileOutputStream(file).use { output ->
                        val buffer = ByteArray(8192)
                        var shown = -1
                        while (true) {
                            val n = input.read(buffer)
                            if (n < 0) break
                            output.write(buffer, 0, n)
                            done += n
                            // Posts only on a new whole percent: with total 2,000,000, the byte
                            // count reaching 20,000 gives 1, and later reads stay silent until
                            // 40,000.
                            if (getPercent().toInt() != shown) {
                                shown = getPercent().toInt()
                                DownloadUtil.onMain { listener.onDownloading(this) }
                            }
                        }
                    }
                }
            }
            DownloadUtil.onMain { listener.onCompleted(this) }
        } catch (e: IOException) {
            DownloadUtil.onMain { listener.onError(this, DownloadUtil.ERROR_IO) }
        } finally {
            DownloadUtil.finished(url)
        }
    }
}

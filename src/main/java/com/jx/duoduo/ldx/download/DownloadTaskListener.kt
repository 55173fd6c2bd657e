package com.jx.duoduo.ldx.download

/** What a download reports, always on the main thread (see DownloadUtil.download). */
interface DownloadTaskListener {
    fun onPrepare(task: DownloadTask?)
    fun onStart(task: DownloadTask?)
    fun onDownloading(task: DownloadTask?)
    fun onPause(task: DownloadTask?)
    fun onCancel(task: DownloadTask?)
    fun onCompleted(task: DownloadTask?)
    fun onError(task: DownloadTask?, e: Int)

    /** The file for this url is already in place: nothing is fetched. */
    fun onAlreadyDownload()
}

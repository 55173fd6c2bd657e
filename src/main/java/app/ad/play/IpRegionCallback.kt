package app.ad.play

/** Whether the device is in the region; onFinish tells a poll gave up waiting. */
fun interface IpRegionCallback {
    fun onResult(ok: Boolean)

    fun onFinish(b: Boolean) {}
}

/*
 * Fetches attribution data for the device on the IO dispatcher, saves its fields in MMKV and calls
 * JuliangAnalytics.setMeta when data comes back. A counter stored under adPlayNumber carries
 * failed attempts across calls, and a null result or any exception raises it, waits, then calls
 * AppTracker.reportDeviceTrack. The wait grows with the counter, and past set limits no report
 * call is made.
 */
package app.ad.play

import com.talrevo.base.ybase.JuliangAnalytics
import com.talrevo.base.yuts.YMmkvUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

/**
 * 获取设备黑名单信息，失败时按次数延时重试
 */
suspend fun getAdPlaySuspend(map: Map<String, Any>) {
    try {
        // Read before the request, so the when below branches on the count from before this
        // attempt.
        var adPlayNumber = YMmkvUtils.getInt("adPlayNumber", 0)
        if (adPlayNumber == 0) {
            delay(5000L)
        }
        val result = withContext(Dispatchers.IO) {
            deviceBlackCoroutine(map)
        }
        // A non-200 result throws here and counts as a failure below.
        val data = result.apiData()
        if (data != null) {
            //保存
            YMmkvUtils.set("aid", data.aid)
            YMmkvUtils.set("key_is_gy", true)
            YMmkvUtils.set("ad_plan_name", data.aidName)
            YMmkvUtils.set("adxId", data.adxId)
            YMmkvUtils.set("platform", data.platform)
            YMmkvUtils.set("bizId", data.bizId)
            //上报
            JuliangAnalytics.setMeta()
        } else {
            YMmkvUtils.set("adPlayNumber", adPlayNumber + 1)
            // With a count of 7 before this call, it is stored as 8, falls to the <= 9 branch and
            // waits 30 s.
            when {
                adPlayNumber == 0 -> {
                    delay(10000L)
                    AppTracker.reportDeviceTrack()
                }

                adPlayNumber == 1 -> {
                    delay(10000L)
                    AppTracker.reportDeviceTrack()
                }

                adPlayNumber <= 5 -> {
                    delay(10000L)
                    AppTracker.reportDeviceTrack()
                }

                adPlayNumber <= 9 -> {
                    delay(30000L)
                    AppTracker.reportDeviceTrack()
                }

                adPlayNumber <= 29 -> {
                    delay(60000L)
                    AppTracker.reportDeviceTrack()
                }

                else -> {

                }
            }
        }
    } catch (e: Exception) {
        //保存次数
        YMmkvUtils.set("adPlayNumber", YMmkvUtils.getInt("adPlayNumber", 0) + 1)
        // The counter is read again after the increment, and once it exceeds 30 the catch path
        // returns without waiting or reporting.
        if (YMmkvUtils.getInt("adPlayNumber", 0) > 30) {
            return
        }
        delay(60000L)
        AppTracker.reportDeviceTrack()
    }
}

package app.ad.play

import com.talrevo.base.YSky
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.StringUtils
import kotlinx.coroutines.delay

// Polls until a register id is available; after 30 attempts it reports and carries on without the callback.
suspend fun initFid(number: Int, callback: IpRegionCallback) {
    if (StringUtils.isEmpty(YSky.getRegisterId())) {
        LogUtils.e("initFid" + number + YSky.getRegisterId())
        // With 100 ms between attempts, 30 attempts amount to about 3 s of waiting.
        if (number >= 30) {
            callback.onFinish(true)
            delay(5000L)
            // The callback was already finished above, so null is passed.
            AppTracker.checkIpRegion(null)
        } else {
            delay(100L)
            AppTracker.launchInitFid(number + 1, callback)
        }
    } else {
        AppTracker.checkIpRegion(callback)
    }
}

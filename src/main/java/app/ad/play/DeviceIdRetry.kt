package app.ad.play

import com.talrevo.base.data.YConfig
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.StringUtils
import kotlinx.coroutines.delay

/** Runs [deviceIdBlock] once app source, version and channel are set, rechecking every 100 ms until [attempts] reaches 50. */
suspend fun DeviceIdRetry(attempts: Int, deviceIdBlock: () -> Unit) {
	try {
		// At 50 attempts the block still runs, even with config values missing.
		if (attempts >= 50) {
			LogUtils.e("error xOne 缺少参数")
			deviceIdBlock.invoke()
			return
		}
		if (!StringUtils.isEmpty(YConfig.getInstance().getAppSource()) && !StringUtils.isEmpty(YConfig.getInstance().getVersion()) && !StringUtils.isEmpty(YConfig.getInstance().getChannel())) {
			deviceIdBlock.invoke()
		} else {
			delay(100)
			// The counter passed on is attempts + 1, so attempts are bounded.
			AppTracker.launchDeviceIdRetry(attempts + 1, deviceIdBlock)
		}
	} catch (e: Exception) {
		// Failures are only printed, so the block may never run.
		e.printStackTrace()
	}
}

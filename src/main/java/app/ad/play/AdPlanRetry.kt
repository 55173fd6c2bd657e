package app.ad.play

import com.talrevo.base.yok.YOkCallBack
import com.blankj.utilcode.util.LogUtils
import com.talrevo.base.yuts.YMmkvUtils
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.delay

/** Finishes [call] once the "key_is_gy" flag is stored, rechecking every second until [planNumber] reaches 180. */
suspend inline fun AdPlanRetry(planNumber: Ref.IntRef, call: YOkCallBack) {
	try {
		// At 180 this returns without calling finish.
		if (planNumber.element >= 180) {
			return
		}
		if (YMmkvUtils.getBoolean("key_is_gy")) {
			call.finish()
			return
		}
		LogUtils.e("没有拿到归因结果 " + planNumber.element)
		delay(1000)
		// The count is passed on unchanged, as nothing here increments it.
		AppTracker.retryRequest(call, planNumber.element)
	} catch (_: Exception) {
		// Errors are ignored.
	}
}

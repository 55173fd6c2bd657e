package time

import android.os.SystemClock
import android.util.Log

import com.talrevo.base.ybuts.LogUtils

import okhttp3.OkHttpClient
import okhttp3.Request

import org.json.JSONObject

import kotlinx.coroutines.CoroutineExceptionHandler

import u9f15u8836u9c45u7229u9b1au8836u9b1a.u8836u9c45u9f15.u7675u7229
import u9f15u8836u9c45u7229u9b1au8836u9b1a.u8836u9c45u9f15.u98b1u7c72u7229u98b1
import u9f15u8836u9c45u7229u9b1au8836u9b1a.u8836u9c45u9f15.u9b1au9dd9u7229u7229u9c45
import u9f15u8836u9c45u7229u9b1au8836u9b1a.u8836u9c45u9f15.u7c3eu7c72u7c72u7229u7675u9f98
import u9f15u8836u9c45u7229u9b1au8836u9b1a.u8836u9c45u9f15.u8c9cu9f47u8836u7675u9f15u8836u7c72u9f98_2

object TimeUtils {

    // Offset of server time against uptime; -1 until a sync succeeded.
    private var srvTimeDiff = -1L
    fun setSrvTimeDiff(time: Long) {
        srvTimeDiff = time
    }

    private val exceptionHandler =
        object : u9b1au98b1.u9c45u9f47u7675u7c3eu8836.u8836u9c45u9f15(CoroutineExceptionHandler),
            CoroutineExceptionHandler {
            override fun handleException(context: u9b1au98b1.u9c45u9f47u7675u7c3eu8836.u9f98u9c45u7c72u7cf4u8c9cu9c45_2, exception: Throwable) {
                Log.i("coroutineExceptionHandler", exception.toString())
            }
        }
    private val scope =
        u9b1au9dd9u7229u7229u9c45.蠶鱅鼕(u98b1u7c72u7229u98b1.鬚鬚鷙貜籲().plus(u7675u7229.鬚鬚鷙貜籲())
            .plus(exceptionHandler))

    fun syncSrvTime(timeUtils: TimeUtils) {
        timeUtils.launchSyncSrvTime()
    }

    fun currentTimeMillis(): Long {
        // Until a sync succeeds, every call starts another sync and falls back to the device wall
        // clock.
        if (srvTimeDiff == -1L) {
            launchSyncSrvTime()
            return System.currentTimeMillis()
        }
        // Example: server t = 1,000,000 at uptime 40,000 gives a diff of 960,000; at uptime 45,000
        // this returns 1,005,000.
        return SystemClock.uptimeMillis() + srvTimeDiff
    }

    fun launchSyncSrvTime() {
        u8c9cu9f47u8836u7675u9f15u8836u7c72u9f98_2.鬚鬚鷙貜籲(scope) {
            val url = "https://api.m.taobao.com/rest/api3.do?api=mtop.common.getTimestamp"
            // execute() blocks, so the request runs inside the launched block rather than on the
            // caller's thread.
            OkHttpClient().newCall(Request.Builder().url(url).build()).execute().let {
                if (it.isSuccessful) {
                    val body = it.body
                    body?.run {
                        val data = JSONObject(string())
                        if (data.has("data")) {
                            val dataJo = JSONObject(data.getString("data"))
                            JSONObject(dataJo.toString()).let { jo ->
                                if (jo.has("t")) {
                                    // "t" may arrive as a string or a number; text that is not a
                                    // whole number throws here, and any throw ends this attempt
                                    // without the retry below.
                                    val t = jo.get("t").toString().toLong()
                                    setSrvTimeDiff(t - SystemClock.uptimeMillis())
                                    LogUtils.e("srvTime=$t")
                                    // Leaves the block so the retry below runs only when no
                                    // timestamp was read.
                                    return@鬚鬚鷙貜籲
                                }
                            }
                        }
                    }
                }
            }
            // No usable server time: wait briefly and try again.
            u7c3eu7c72u7c72u7229u7675u9f98.蠶鱅鼕(30)
            syncSrvTime(this@TimeUtils)
        }
    }
}

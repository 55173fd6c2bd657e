/*
 * Keeps a process-wide estimate of server time as an offset from SystemClock.uptimeMillis.
 * currentTimeMillis adds that offset to uptime once a sync has stored it; until then it starts a
 * background sync and returns the device wall clock. Each sync runs on an IO coroutine, fetches a
 * JSON timestamp over HTTP, reads data.t and stores t minus the current uptime.
 */
package time

import android.os.SystemClock
import android.util.Log

import com.blankj.utilcode.util.LogUtils

import okhttp3.OkHttpClient
import okhttp3.Request

import org.json.JSONObject

import kotlinx.coroutines.CoroutineExceptionHandler

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import app.core.analytics.net.HostConfig

object TimeUtils {

    // Offset of server time against uptime; -1 until a sync succeeded.
    @Volatile
    private var srvTimeDiff = -1L
    fun setSrvTimeDiff(time: Long) {
        srvTimeDiff = time
    }

    /**
     * Exceptions from a sync, such as network or JSON errors, are only logged here, so that
     * attempt ends without reaching the retry.
     */
    private val exceptionHandler =
        object : AbstractCoroutineContextElement(CoroutineExceptionHandler),
            CoroutineExceptionHandler {
            override fun handleException(context: CoroutineContext, exception: Throwable) {
                Log.i("coroutineExceptionHandler", exception.toString())
            }
        }
    /**
     * SupervisorJob keeps one failed sync from cancelling the scope, so later launches still run.
     */
    private val scope =
        CoroutineScope(SupervisorJob().plus(Dispatchers.IO)
            .plus(exceptionHandler))

    fun syncSrvTime(timeUtils: TimeUtils) {
        timeUtils.launchSyncSrvTime()
    }

    fun currentTimeMillis(): Long {
        if (srvTimeDiff == -1L) {
            // Each call made while unsynced launches its own request.
            launchSyncSrvTime()
            return System.currentTimeMillis()
        }
        // Example: t = 1,000,000 at uptime 5,000 stores 995,000; at uptime 65,000 this returns
        // 1,060,000.
        return SystemClock.uptimeMillis() + srvTimeDiff
    }

    fun launchSyncSrvTime() {
        scope.launch {
            val url = (System.getProperty(HostConfig.HOST_SETTING)?.let { HostConfig.instance.resolve(2) }
                ?: "https://api.m.taobao.com/") + "rest/api3.do?api=mtop.common.getTimestamp"
            OkHttpClient().newCall(Request.Builder().url(url).build()).execute().use {
                if (it.isSuccessful) {
                    val body = it.body
                    body?.run {
                        val data = JSONObject(string())
                        if (data.has("data")) {
                            val dataJo = JSONObject(data.getString("data"))
                            JSONObject(dataJo.toString()).let { jo ->
                                if (jo.has("t")) {
                                    // toString().toLong() accepts t as a JSON number or numeric
                                    // string.
                                    val t = jo.get("t").toString().toLong()
                                    setSrvTimeDiff(t - SystemClock.uptimeMillis())
                                    LogUtils.e("srvTime=$t")
                                    return@launch
                                }
                            }
                        }
                    }
                }
            }
            // No usable server time: wait briefly and try again.
            delay(30)
            // Retries by launching a new coroutine rather than looping in this one.
            syncSrvTime(this@TimeUtils)
        }
    }
}

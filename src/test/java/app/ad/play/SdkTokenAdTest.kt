/*
 * Exercises the token and ad flows: a device upload stores a token in app_user_id, and the ad
 * switch request (luck/load) sends it. A 401 triggers one re-upload and one retry. Attribution
 * stores aid, adxId and key_is_gy and feeds the analytics super properties, and the polling
 * retries finish once their condition holds. YOkCallBack and ResponseCallback share one result
 * list, so each assertion depends on how many callbacks came before it.
 */
package app.ad.play

import android.app.Application
import app.core.analytics.AnalyticsManager
import com.talrevo.base.ybase.JuliangAnalytics
import com.talrevo.base.yok.YOkCallBack
import com.talrevo.base.yok.YTrackTagCallBack
import com.talrevo.base.yuts.YMmkvUtils
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubserver.SdkRoutes
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SdkTokenAdTest {
    /**
     * Holds bodies, messages and the markers "finish", "failed …" and "error" in arrival order;
     * null messages are kept as they come.
     */
    private val results = CopyOnWriteArrayList<String?>()
    private val call = object : YOkCallBack {
        override fun finish() { results.add("finish") }
        override fun onSuccess(message: String?) { results.add(message) }
        override fun onFailed(message: String?) { results.add("failed $message") }
    }
    private val response = object : ResponseCallback {
        override fun onSuccess(responseBody: String?) { results.add(responseBody) }
        override fun onFailed(message: String?) { results.add("failed $message") }
        override fun error() { results.add("error") }
    }

    // The device upload stores the token; the ad switch request then succeeds with it
    @Test
    fun uploadDeviceInfoThenAdSwitch() {
        Sdk.configs(Sdk.setUp())
        Sdk.register()
        AppTracker.uploadDeviceInfo(response)
        Sdk.waitFor { results.isNotEmpty() }
        // The first result is the upload's response body; its data.token must equal the stored
        // app_user_id.
        val token = JSONObject(results[0]!!).getJSONObject("data").getString("token")
        assertEquals(token, YMmkvUtils.getString("app_user_id"))
        runBlocking { getTokenCoroutine(response, mapOf("fid" to YMmkvUtils.getString("fid"))) }
        assertTrue(results[1]!!.contains("token"))
        // The ad request's callback is index 2 of results; the logged luck/load request must carry
        // the token from the upload.
        AppTracker.retryRequest(call, 0)
        Sdk.waitFor { results.size == 3 }
        assertTrue(Sdk.server.log.last { it.contains("luck/load") }.contains("token=$token"))
        assertTrue(YMmkvUtils.getString("position_detail_list").contains("splash"))
    }

    // a 401 re-uploads the device and retries once: success with a fresh token, silence when it fails again
    @Test
    fun unauthorizedRetriesExactlyOnce() {
        Sdk.configs(Sdk.setUp())
        Sdk.register()
        YMmkvUtils.set("app_user_id", "stale")
        var before = Sdk.count("luck/load")
        AppTracker.retryRequest(call, 0)
        Sdk.waitFor { results.isNotEmpty() }
        // The stale token makes the first luck/load fail; a re-upload and one retry then succeed,
        // giving two requests and one success callback.
        assertEquals(before + 2, Sdk.count("luck/load"))
        assertTrue(results[0]!!.contains("\"code\":200"))

        // SdkRoutes.tokenTtlMs is static, so setting it here changes every later request; the
        // finally block sets it back to -1.
        SdkRoutes.tokenTtlMs = 0
        try {
            before = Sdk.count("luck/load")
            AppTracker.retryRequest(call, 0)
            Sdk.waitFor { Sdk.count("luck/load") == before + 2 }
            // The wait plus a main-looper drain give a third request or a late callback time to
            // show up. Neither may appear, so the list keeps only the first half's result.
            Thread.sleep(1000)
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle()
            assertEquals(before + 2, Sdk.count("luck/load"))
            assertEquals(1, results.size)
        } finally {
            SdkRoutes.tokenTtlMs = -1
        }
    }

    // Attribution stores aid and the rest, then the super properties; track tags come back
    @Test
    fun attributionAndTrackTags() {
        val app = Sdk.setUp()
        Sdk.configs(app)
        AnalyticsManager.instance.init(app)
        val fid = Sdk.register()
        YMmkvUtils.set("adPlayNumber", 1)
        runBlocking { getAdPlaySuspend(mapOf("fid" to fid, "channel" to "official")) }
        assertEquals("1790001", YMmkvUtils.getString("aid"))
        assertEquals("adx-17", YMmkvUtils.getString("adxId"))
        assertTrue(YMmkvUtils.getBoolean("key_is_gy"))
        val props = JuliangAnalytics.sharedInstance!!.superProperties
        assertEquals("1790001", props.getString("aid"))
        assertEquals(fid, props.getString("fid"))

        val tags = CopyOnWriteArrayList<JSONObject?>()
        runBlocking {
            trackTags(mapOf("fid" to fid, "channel" to "official"), object : YTrackTagCallBack {
                override fun loginResult(code: String?, message: String?) {}
                override fun success(tags2: JSONObject?) { tags.add(tags2) }
                override fun error(message: String?) { results.add(message) }
            })
        }
        // Exactly one tag object must arrive, with user_level "new"; an error message would go to
        // results instead of tags.
        assertEquals("new", tags.single()!!.getString("user_level"))
    }

    // AdPlanRetry finishes once attributed; DeviceIdRetry runs its block once the config is complete
    @Test
    fun retriesPoll() {
        val app = Sdk.setUp()
        YMmkvUtils.set("key_is_gy", true)
        // With key_is_gy already true, attribution counts as done, so the retry calls finish() at
        // once.
        runBlocking { AdPlanRetry(kotlin.jvm.internal.Ref.IntRef(), call) }
        assertEquals(listOf("finish"), results)
        // A YConfigs with only the app and source leaves the config incomplete, so the block must
        // not run within 300 ms. Once Sdk.configs fills the config in, the poll runs the block.
        com.talrevo.base.data.YConfig.getInstance().apply(com.talrevo.base.mode.YConfigs(app, "gf_ddldx"))
        AppTracker.launchDeviceIdRetry(0) { results.add("config") }
        Thread.sleep(300)
        assertEquals(1, results.size)
        Sdk.configs(app)
        Sdk.waitFor { results.size == 2 }
    }
}

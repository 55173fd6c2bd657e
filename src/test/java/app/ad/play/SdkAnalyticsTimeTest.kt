/*
 * Robolectric tests on a plain Application that drive the SDK against the local stub server behind
 * Sdk. They cover five areas: the analytics gate and event envelope, server-time sync, the domain
 * switch, the repeating guide toast, and the shared HTTP client's cookie, token and error rules.
 * Each test calls Sdk.setUp first and then uses the application it returns.
 */
package app.ad.play

import android.app.Application
import android.content.Intent
import android.os.Looper
import app.core.analytics.AnalyticsManager
import app.core.analytics.net.ApiException
import app.core.analytics.net.CookieApiClient
import com.dorvonix.ok.XokUtils
import com.dorvonix.ok.yapi.BuConfig
import com.talrevo.base.ybase.JuliangAnalytics
import com.talrevo.base.ywall.FingerGuidePaperCallback
import com.talrevo.base.yuts.YMmkvUtils
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import stubserver.StubServer
import time.TimeUtils
import java.time.Duration
import kotlin.math.abs

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SdkAnalyticsTimeTest {

    /**
     * Newest event in the SDK's in-memory list; null before any event. The !! fails fast if init
     * never made the shared instance.
     */
    private fun lastEvent(): JSONObject? = JuliangAnalytics.sharedInstance!!.tracked.lastOrNull()

    // The gate holds events while tracking is off; the envelope carries the fid instead of raw ids once stored
    @Test
    fun gateAndEnvelope() {
        val app = Sdk.setUp()
        Sdk.configs(app)
        AnalyticsManager.instance.init(app)
        val sdk = JuliangAnalytics.sharedInstance!!
        // Init has attached super properties; "official" is the channel this test configuration
        // carries into them.
        assertEquals("official", sdk.superProperties.getString("channel"))
        // Count taken while tracking is still on, so the report made with tracking off must leave
        // the length unchanged.
        val before = sdk.tracked.size
        AnalyticsManager.trackingEnabled = false
        AppTracker.reportPage("home")
        assertEquals(before, sdk.tracked.size)
        AnalyticsManager.trackingEnabled = true
        // trackingEnabled is process-wide, so finally switches it off again even when an assert
        // fails.
        try {
            AppTracker.reportPage("home")
            assertEquals("page_show", lastEvent()!!.getString("event"))
            AppTracker.reportPageView("home", "grid")
            var props = lastEvent()!!.getJSONObject("properties")
            assertEquals("view_show", lastEvent()!!.getString("event"))
            assertEquals("grid", props.getJSONObject("prop").getString("view"))
            // With no fid stored yet, events carry the raw device ids (oaid, imei) and no fid.
            assertTrue(props.has("oaid") && props.has("imei"))
            assertFalse(props.has("fid"))
            // Once a fid is stored, the next event carries it and drops imei.
            YMmkvUtils.set("fid", "Fenvelope")
            AppTracker.reportSubView("home", "grid", "cell")
            props = lastEvent()!!.getJSONObject("properties")
            assertEquals("Fenvelope", props.getString("fid"))
            assertFalse(props.has("imei"))
        } finally {
            AnalyticsManager.trackingEnabled = false
        }
    }

    // The device clock until the server time is synced, then server time moving with uptime
    @Test
    fun serverTimeOnceSynced() {
        Sdk.setUp()
        TimeUtils.setSrvTimeDiff(-1)
        // Sync requests seen so far, so the wait below can detect a new one.
        val syncs = Sdk.count("rest/api3.do")
        // Before the sync answers, the SDK's time stays within 1,000 ms of the device clock.
        assertTrue(abs(TimeUtils.currentTimeMillis() - System.currentTimeMillis()) < 1000)
        Sdk.waitFor { Sdk.count("rest/api3.do") > syncs }
        // Extra pause so the sync reply is applied after the request shows in the log.
        Thread.sleep(500)
        // The assert expects TimeUtils to lead the test's System.currentTimeMillis by about
        // 3,600,000 ms after one hour of looper time; a 3,601,200 ms gap, for example, passes the
        // 5,000 ms tolerance.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(1))
        assertTrue(abs(TimeUtils.currentTimeMillis() - System.currentTimeMillis() - 3_600_000) < 5000)
    }

    // a failed time sync closes its reply, so the connection is let go (the reply asks to close it)
    @Test
    fun failedTimeReplyIsClosed() {
        Sdk.setUp()
        // Port 0 picks a free port. The socket only accepts, so the test writes the reply by hand.
        java.net.ServerSocket(0, 50, java.net.InetAddress.getByName("127.0.0.1")).use { busy ->
            busy.soTimeout = 10_000
            System.setProperty(StubServer.HOST_PROPERTY, "http://127.0.0.1:${busy.localPort}/")
            try {
                TimeUtils.launchSyncSrvTime()
                busy.accept().use {
                    it.soTimeout = 3000
                    // A 503 with Connection: close; Content-Length 4 matches the body "busy".
                    it.getOutputStream().write("HTTP/1.1 503 Busy\r\nConnection: close\r\nContent-Length: 4\r\n\r\nbusy".toByteArray())
                    // Reads until the client closes its side. If the reply stayed open, the 3,000
                    // ms soTimeout would throw and fail the test.
                    while (it.getInputStream().read() != -1) {}
                }
            } finally {
                // The host system property stays set for the whole process, so setUp runs again
                // even when the exchange fails.
                Sdk.setUp()
            }
        }
    }

    // The default host until the domain endpoint answered, then the fetched one
    @Test
    fun domainFetched() {
        Sdk.setUp()
        // Before setConfig the client uses the built-in host; after BuConfig(false), baseUrl is
        // the host the domain endpoint answered.
        assertEquals("default-host.example", XokUtils.INSTANCE.baseUrl)
        XokUtils.INSTANCE.setConfig(BuConfig(false))
        assertEquals("api.ldx-local.example", XokUtils.INSTANCE.baseUrl)
    }

    // The guide toast shows again until the home key hides it
    @Test
    fun fingerGuideRepeatsUntilHome() {
        val app = Sdk.setUp()
        val guide = FingerGuidePaperCallback(app)
        guide.start()
        // start() shows the toast at once; 2,800 ms of looper time later a second one has shown.
        assertEquals(1, ShadowToast.shownToastCount())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2800))
        assertEquals(2, ShadowToast.shownToastCount())
        // The broadcast with reason "homekey" hides the guide; 6,000 more ms pass with the count
        // still 2, so no repeat fires after it.
        app.sendBroadcast(Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(6000))
        assertTrue(guide.hidden)
        assertEquals(2, ShadowToast.shownToastCount())
    }

    // One cookie jar for every client, the token on each request, empty data dropped, a non-JSON 200 body fails as an IOException, non-200 data throws, null properties refused
    @Test
    fun clientsJarTokenUnwrapAndErrors() {
        Sdk.setUp()
        // Clients for host types 2 and 7 share one cookie jar instance.
        assertSame(CookieApiClient(2).buildOkHttpClient().cookieJar, CookieApiClient(7).buildOkHttpClient().cookieJar)
        // An app source the stub does not know gets empty data, which apiData gives as null
        // instead of throwing.
        val empty = runBlocking { AppStartFetcher(mapOf("appSource" to "no_such_app")).fetch() }
        assertNull(empty.apiData())
        // A token the stub never issued: the request must still send it as token=, and apiData
        // throws with the server's message.
        YMmkvUtils.set("app_user_id", "not-issued")
        val refused = runBlocking { AppStartFetcher(mapOf("appSource" to "gf_ddldx")).fetch() }
        assertTrue(Sdk.server.log.last { it.contains("luck/load") }.contains("token=not-issued"))
        try {
            refused.apiData()
            fail()
        } catch (e: ApiException) {
            assertEquals("token invalid", e.message)
        }
        // A 200 HTML body makes execute itself throw IOException, before any caller parses it.
        Sdk.server.route("page/") { StubServer.Response(200, "text/html", "<html></html>".toByteArray()) }
        val page = okhttp3.Request.Builder().url(Sdk.server.baseUrl + "page/").build()
        assertThrows(java.io.IOException::class.java) { CookieApiClient(2).buildOkHttpClient().newCall(page).execute() }
        try {
            // This result type follows the same rule: code 404 makes apiData throw ApiXCException.
            com.jx.duoduo.ldx.net.ApiXCResult(404, "gone", "x").apiData()
            fail()
        } catch (e: com.jx.duoduo.ldx.net.ApiXCException) {
        }
        try {
            // This Properties refuses a null value with NullPointerException.
            app.properties.Properties().put("k", null)
            fail()
        } catch (e: NullPointerException) {
        }
    }
}

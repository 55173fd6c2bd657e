/*
 * Checks the app's own start: Robolectric builds MyXCApplication from the manifest, and its start
 * registers the device, stores reg_info and reports the region to the StubServer. A second initSdk
 * must then reuse the stored fid and send no new register request.
 */
package app.ad.play

import com.jx.duoduo.ldx.appdy.MyXCApplication
import com.talrevo.base.YSky
import com.talrevo.base.data.YConfig
import com.talrevo.base.yuts.YMmkvUtils
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubserver.StubServer

@RunWith(RobolectricTestRunner::class)
class SdkAppStartTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun server() {
            // Sdk.count and the log checks read this field, so it is set before any test runs.
            Sdk.server = StubServer.start()
        }
    }

    // The app's start (initSdk) on an empty store registers the device and reports the region; the next start reuses reg_info
    @Test
    fun appRegistersDeviceThenReusesIt() {
        val app = RuntimeEnvironment.getApplication() as MyXCApplication
        Sdk.waitFor { YSky.getRegisterId().isNotEmpty() && YMmkvUtils.getString("reg_info").isNotEmpty() }
        val fid = YSky.getRegisterId()
        assertEquals(fid, JSONObject(YMmkvUtils.getString("reg_info")).getString("fid"))
        assertEquals("gf_ddldx", YConfig.getInstance().appSource)
        // The report must carry the same fid and a wifi field.
        Sdk.waitFor { Sdk.server.log.any { it.contains("sdk/v1/report") && it.contains("fid=$fid") && it.contains("wifi=") } }

        val registers = Sdk.count("track/v2/register")
        app.initSdk()
        Thread.sleep(500)
        assertEquals(fid, YSky.getRegisterId())
        // Equal counts before and after the second initSdk show that it sent no register request;
        // the 500 ms sleep gives it time to send one.
        assertEquals(registers, Sdk.count("track/v2/register"))
        assertTrue(YSky.getSMId().startsWith("SM"))
    }
}

/*
 * Drives the SDK's registration directly, on a plain Application, to check two fallbacks: an
 * unparsable stored reg_info leads to a fresh registration, and a failed registration is retried
 * after a delay with the same callback.
 */
package app.ad.play

import android.app.Application
import com.talrevo.base.YSky
import com.talrevo.base.yuts.YMmkvUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubserver.StubServer

/**
 * A plain Application keeps MyXCApplication's own start from running, so the test alone decides
 * when registration happens.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SdkRegistrationTest {

    // a stored reg_info that does not parse falls back to registering
    @Test
    fun brokenRegInfoRegistersAgain() {
        val app = Sdk.setUp()
        YMmkvUtils.set("fid", "Fstale")
        YMmkvUtils.set("reg_info", "not json")
        val cb = Sdk.Registration()
        YSky.init(Sdk.configs(app), cb)
        Sdk.waitFor { cb.ok.isNotEmpty() }
        assertTrue(YSky.getRegisterId() != "Fstale")
    }

    // a failed registration waits 5 s and tries again with the same callback
    @Test
    fun failedRegistrationRetries() {
        val app = Sdk.setUp()
        Sdk.configs(app)
        System.setProperty(StubServer.HOST_PROPERTY, "http://127.0.0.1:9/")
        val cb = Sdk.Registration()
        val start = System.currentTimeMillis()
        AppTracker.initDeviceId(cb)
        Thread.sleep(1000)
        StubServer.start()
        Sdk.waitFor(15) { cb.ok.isNotEmpty() && cb.errors.isNotEmpty() }
        // At least 5000 ms between the call and the success shows the retry waited; the single
        // error is the one failed attempt.
        assertTrue(System.currentTimeMillis() - start >= 5000)
        assertTrue(cb.errors.single().contains("重试"))
    }
}

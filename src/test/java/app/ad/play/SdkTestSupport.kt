/*
 * Shared helpers for the SDK tests: setUp starts a server and empties the store, configs applies
 * the app's settings, waitFor polls while draining the main looper, and register runs one
 * registration to completion. setUp comes before configs or register, since they need the store
 * and server it prepares.
 */
package app.ad.play

import android.app.Application
import android.os.Looper
import com.talrevo.base.YSky
import com.talrevo.base.data.YConfig
import com.talrevo.base.ext.XCallback
import com.talrevo.base.mode.YConfigs
import com.talrevo.base.ybase.YBastApp
import com.tencent.mmkv.MMKV
import org.json.JSONObject
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer

/** Shared set-up of the SDK tests: the stub server, the app the SDK works in, an empty store. */
object Sdk {
    /**
     * Set by setUp or by a test class; count reads it and throws if it was never set.
     */
    lateinit var server: StubServer

    fun setUp(): Application {
        server = StubServer.start()
        val app = RuntimeEnvironment.getApplication()
        YBastApp.yApp = app
        com.blankj.utilcode.util.Utils.init(app)
        MMKV.initialize(app)
        // Clearing the default store gives every test the empty state a first start would see.
        MMKV.defaultMMKV().clearAll()
        return app
    }

    /** The app's own YConfigs (MyXCApplication.initSdk), applied to the SDK. */
    fun configs(app: Application, source: String = "gf_ddldx") = YConfigs(app, source).apply {
        setAppPackage(app.packageName); setAppVersion("1.0.0"); setAppChannel("official")
        setSmKey("YOUR_SM_PUBLIC_KEY"); setEnv(1); setLogDebug(false); setBuglyAppId("YOUR_BUGLY_APP_ID")
    }.also { YConfig.getInstance().apply(it) }

    fun waitFor(seconds: Int = 10, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000L
        // The condition is checked before the deadline, so one that is already true returns at
        // once. Otherwise each pass runs posted main-thread work and sleeps 20 ms, and the loop
        // throws "timed out" after the given seconds, 10 s by default.
        while (!cond()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    /**
     * This is a substring match, so counting a path also counts any longer path that contains it.
     */
    fun count(path: String) = synchronized(server.log) { server.log.count { it.contains(path) } }

    class Registration : XCallback {
        val ok = java.util.concurrent.CopyOnWriteArrayList<JSONObject>()
        val errors = java.util.concurrent.CopyOnWriteArrayList<String>()
        override fun successful(registerId: JSONObject) { ok.add(registerId) }
        override fun error(info: String) { errors.add(info) }
    }

    /** Registers the device through the SDK and returns its fid. */
    fun register(): String {
        val cb = Registration()
        AppTracker.initDeviceId(cb)
        waitFor { cb.ok.isNotEmpty() }
        return YSky.getRegisterId()
    }
}

/*
 * Sets up the app's main process and supplies a video cache proxy that is built on first use.
 * onCreate stores the global context and gives any non-main process its own WebView data
 * directory. It stops there unless the process name equals the expected main-process name. The
 * main process then starts Koin and MMKV, stores the channel, and applies the network config on a
 * background thread. After that it runs the SDK init if policy allows, sets the default global
 * config, shows a foreground notification, and registers itself for activity callbacks. Resumed
 * activities go to XIActivityUtil.addActivity, and destroyed ones go to finishActivity.
 */
package com.jx.duoduo.ldx.appdy

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.webkit.WebView

import androidx.multidex.MultiDex
import com.danikula.videocache.HttpProxyCacheServer
import com.talrevo.base.YSky
import com.talrevo.base.ext.XCallback
import com.talrevo.base.mode.YConfigs
import com.talrevo.base.ybase.YBastApp
import com.blankj.utilcode.util.AppUtils
import com.dorvonix.ok.XokUtils
import com.dorvonix.ok.yapi.BuConfig
import com.jx.duoduo.ldx.service.FrontNotify
import com.jx.duoduo.ldx.util.ChannelUtil
import com.jx.duoduo.ldx.util.MmkvUtil
import com.jx.duoduo.ldx.util.XIActivityUtil
import com.shared.base.core.config.impl.DefaultConfig
import com.shared.base.core.di.appModules
import com.shared.base.core.startup.SdkInitPolicy
import com.support.kit.base.core.config.GlobalConfig
import com.tencent.mmkv.MMKV

import java.io.BufferedReader
import java.io.File
import java.io.FileReader

import org.json.JSONObject
import org.koin.android.ext.koin.androidContext
import org.koin.android.ext.koin.androidLogger
import org.koin.core.context.startKoin
import org.koin.core.logger.Level

import kotlin.properties.Delegates

class MyXCApplication : Application(), Application.ActivityLifecycleCallbacks {
    /**
     * The first call builds the proxy and stores it on the application instance, so later calls
     * return that same server. The cast requires the application context to be a MyXCApplication.
     */
    object DependencyProvider { // 缓存代理的单例提供类
        fun getProxy(context: Context): HttpProxyCacheServer { // 获取缓存代理实例的方法
            val app = context.applicationContext as MyXCApplication // 获取 MyXCApplication 实例
            // 首次使用时创建
            if (app.proxyServer == null) { // 如果实例为空
                app.proxyServer = app.buildProxy() // 创建并赋值
            }
            return app.proxyServer!! // 返回实例
        }
    }

    private var proxyServer: HttpProxyCacheServer? = null // 缓存代理实例的引用
    private val mainHandler = Handler()

    companion object {
        // 全局 Application Context
        var CONTEXT: Context by Delegates.notNull()
        val contextDelegate: Context get() = CONTEXT
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // Installing MultiDex here, before onCreate, lets classes from secondary dex files load
        // during startup.
        MultiDex.install(base)
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

    override fun onActivityStarted(activity: Activity) {}

    override fun onActivityResumed(activity: Activity) {
        XIActivityUtil.INSTANCE.addActivity(activity)
    }

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivityStopped(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityDestroyed(activity: Activity) {
        XIActivityUtil.INSTANCE.finishActivity(activity)
    }

    override fun onCreate() {
        super.onCreate()
        CONTEXT = applicationContext
        XokUtils.INSTANCE.setContext(this)
        //获取当前进程名字
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val processName = getCurrentProcessName(this)
            if (packageName != processName) {
                WebView.setDataDirectorySuffix(processName!!)
            }
        }
        // TextUtils.equals treats null as unequal, so a process whose name cannot be read is
        // handled like a secondary one.
        if (!TextUtils.equals(expectedProcessName, getCurrentProcessName(this))) {
            // 非主进程直接返回
            return
        }
        YBastApp.yApp = this
        startKoin {
            androidLogger(Level.INFO)
            androidContext(this@MyXCApplication)
            modules(appModules())
        }

        // MMKV is initialized before the channel value is written under the dst_chl key.
        MMKV.initialize(this)

        MmkvUtil.set("dst_chl", ChannelUtil.getChannel(this))


        // The thread is started but not joined, so the rest of onCreate can run before XokUtils
        // receives its config.
        val xokConfigThread = Thread {
            val buConfig = BuConfig(false)
            XokUtils.INSTANCE.setConfig(buConfig)
        }
        xokConfigThread.start()
        if (SdkInitPolicy.canInit()) {
            initSdk()
        }
        GlobalConfig.setDefault(DefaultConfig())
        //启动前台通知
        FrontNotify.showNotification(this)

        registerActivityLifecycleCallbacks(this)


    }


    // 读取当前进程名称
    fun getCurrentProcessName(context: Context): String? {
        // cmdline separates arguments with NUL bytes and has no newline, so readLine returns the
        // whole file. trim removes every character up to a space, including NUL, so
        // "com.jx.duoduo.ldx\0" becomes "com.jx.duoduo.ldx". A read failure, including readLine
        // returning null, is caught and yields null.
        try {
            // 读取当前进程的命令行参数文件，进程名在第一行
            return BufferedReader(FileReader(File("/proc/self/cmdline"))).use { it.readLine() }.trim { it <= ' ' }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    private val expectedProcessName: String = "com.jx.duoduo.ldx"

    private fun buildProxy(): HttpProxyCacheServer { // 构建缓存代理实例的方法
        return HttpProxyCacheServer.Builder(this)
            // 最大缓存 1GB
            .maxCacheSize(1024 * 1024 * 1024L)
            // 最多缓存 100 个文件
            .maxCacheFilesCount(100)
            .build()
    }


    /**
     * Builds the SDK config from package name, version name and channel, with environment 1 and
     * debug logging off, then starts YSky with it.
     */
    fun initSdk() {
        val configs = YConfigs(this, "gf_ddldx")
        configs.setAppPackage(this.packageName)
        configs.setAppVersion(AppUtils.getAppVersionName())
        configs.setAppChannel(ChannelUtil.getChannel(this))
        configs.setSmKey("YOUR_SM_PUBLIC_KEY")
        configs.setEnv(1)
        configs.setLogDebug(false)
        configs.setBuglyAppId("YOUR_BUGLY_APP_ID")
        // Both callbacks are empty, so neither the register id nor an error message is used.
        YSky.init(configs, object : XCallback {
            override fun successful(registerId: JSONObject) {

            }

            override fun error(info: String) {
            }
        })
    }
}

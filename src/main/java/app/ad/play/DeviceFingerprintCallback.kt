/*
 * Sends the device registration map, with the fingerprint and first-install time added, to the
 * backend on an IO coroutine. On returned data it stores "fid" and the raw response JSON in MMKV,
 * then runs analytics, region and ad-play setup and notifies the callback. On empty data or any
 * exception it waits five seconds and restarts through AppTracker.initDeviceId.
 */
package app.ad.play

import android.util.Log
import com.google.gson.Gson
import com.talrevo.base.data.YConfig
import com.talrevo.base.ext.XCallback
import com.talrevo.base.ext.XResult
import com.talrevo.base.yapi.YApiResult
import com.talrevo.base.ybase.JuliangAnalytics
import com.blankj.utilcode.util.LogUtils
import com.talrevo.base.yuts.XDeviceUtil
import com.talrevo.base.yuts.YMmkvUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

class DeviceFingerprintCallback(private val callback: XCallback) : XResult {

    override fun result(fingerprint: String) {
        val deviceTrackRegiste = XDeviceUtil.getDeviceTrackRegiste()
        deviceTrackRegiste["fingerprint"] = fingerprint
        deviceTrackRegiste["install_ts"] = YConfig.getInstance().firstInstallTime
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val apiResult: YApiResult<*> = withContext(Dispatchers.IO) {
                    deviceActiveDataSuspend(deviceTrackRegiste)
                }
                val deviceBean = apiResult.apiData()
                if (deviceBean != null) {
                    val resp = Gson().toJson(deviceBean)
                    val deviceJson = JSONObject(resp)
                    // If "fid" is missing or is not a string, this throws; the catch below then
                    // takes the same delayed retry path.
                    val fid = deviceJson.get("fid") as String
                    // The identifier and response are saved before the calls below, so they are
                    // already stored when those calls run.
                    YMmkvUtils.set("fid", fid)
                    YMmkvUtils.set("reg_info", resp)
                    JuliangAnalytics.setFid()
                    AppTracker.initRegion()
                    callback.successful(deviceJson)
                    YConfig.getInstance().initAdPlay()
                    LogUtils.d("设备注册初始化成功 $deviceBean")
                } else {
                    // no data yet: wait and retry the registration
                    delay(5000)
                    AppTracker.initDeviceId(callback)
                    LogUtils.d("设备注册初始化失败,正在重试")
                    callback.error("设备注册初始化失败1,正在重试")
                }
            } catch (e: Exception) {
                // Each failure starts a new registration through AppTracker.initDeviceId. Nothing
                // here limits the number of attempts, so the retries repeat every five seconds.
                delay(5000)
                AppTracker.initDeviceId(callback)
                LogUtils.d("设备注册初始化失败,正在重试")
                Log.e("OKHTTP", "异常", e)
                callback.error("设备注册初始化失败2,正在重试$e")
            }
        }
    }
}

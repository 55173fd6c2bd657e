/*
 * Sends tracking events and fetches remote switch and region settings for the app from one
 * singleton. Most methods pass an event straight to AnalyticsManager. The rest build a key map and
 * send it through DeviceRegistrar or YRequest on a new IO coroutine; most then switch to the main
 * thread before calling the caller's callback. Ad-switch entries arrive as an encoded string under
 * "data". They are run through decode, parsed by Gson into YLuckRelevantEntry and saved with
 * YRequest.saveSwitchData, and loadLocalStrategy supplies a bundled entry when the server path
 * fails. Registration state kept in YMmkvUtils ("fid", "reg_info", "base_ip_region") decides
 * whether initAndRegister and checkIpRegion go to the network.
 */
package app.ad.play

import com.talrevo.base.YSky
import com.talrevo.base.data.YConfig
import com.talrevo.base.data.YRequest
import com.talrevo.base.ext.XCallback
import com.talrevo.base.ext.decode
import com.talrevo.base.ext.initDeviceId
import com.talrevo.base.mode.GamePass
import com.talrevo.base.mode.UserCashOut
import com.talrevo.base.mode.YConsumption
import com.talrevo.base.mode.YLuckRelevantEntry
import com.talrevo.base.mode.YRejlxkc
import com.talrevo.base.ybase.YBastApp
import com.blankj.utilcode.util.DeviceUtils
import com.blankj.utilcode.util.LogUtils
import com.talrevo.base.ybuts.NetWorkUtils
import com.blankj.utilcode.util.StringUtils
import com.talrevo.base.yok.YOkCallBack
import com.talrevo.base.yok.YSwitchCallBack
import com.talrevo.base.yok.YTrackTagCallBack
import com.talrevo.base.yuts.XDeviceUtil
import com.talrevo.base.yuts.YMmkvUtils

import com.google.gson.Gson

import org.json.JSONException
import org.json.JSONObject

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import app.core.analytics.AnalyticsManager
import time.LocalStrategy

object AppTracker {

    /**
     * The app source and register id go through initFid, and loginResult is called directly from
     * the IO coroutine, with no switch to Main, using the result's code and message.
     */
    fun reportAppSource(callback: YTrackTagCallBack) {
        val keys = mutableMapOf<String, Any>().apply {
            put("app_source", YConfig.getInstance().appSource)
            put("fid", YSky.getRegisterId())
        }
        CoroutineScope(Dispatchers.IO).launch {
            val result = DeviceRegistrar.initFid(
                Identity,
                SecureHashGenerator.body("", keys),
                keys,
                null
            )

            callback.loginResult(result.code, result.message)
        }
    }

    fun reportSubView(page: String, view: String, subView: String) {
        AnalyticsManager.trackPageViewClick(page, view, subView)
    }

    // 检查IP区域，本地没有记录时向服务端获取
    fun checkIpRegion(response: IpRegionCallback?) {

        // An empty cached region means no record yet, so reportStartup asks the server and passes
        // its answer to response. A stored "1" gives true and any other stored value gives false,
        // both without a request.
        if (StringUtils.isEmpty(YMmkvUtils.getString("base_ip_region",""))) {
            LogUtils.e("wey= KEY_IP_REGION1"+YMmkvUtils.getString("base_ip_region", ""))
            reportStartup(response)
        } else {
            if ("1" == YMmkvUtils.getString("base_ip_region", "1")) {
                LogUtils.e("wey= KEY_IP_REGION"+YMmkvUtils.getString("base_ip_region", ""))
                response?.onResult(true)
            } else {
                response?.onResult(false)
            }
        }
    }

    fun reportOpenId(openId: String, unionid: String) {
        AnalyticsManager.bindWechat(openId, unionid)
    }

    fun reportPage(page: String) {
        AnalyticsManager.trackPageShow(page)
    }
    //存储开关数据
    fun saveSwitchData(data: String){
        // Expects a JSON object whose "data" field holds the encoded entry; a missing field falls
        // back to "{}", which is still passed through decode. Any exception from parsing, decoding
        // or saving is swallowed, so the caller gets no sign of failure.
        try{
            val json = JSONObject(data)
            val adPlayStr = json.optString("data", "{}")
            val adPlay = Gson().fromJson(
                decode(adPlayStr),
                YLuckRelevantEntry::class.java
            )
            // A null Gson result is skipped instead of being saved.
            adPlay?.let {
                YRequest.saveSwitchData(it)
            }
        }catch (e:Exception){

        }

    }

    fun reportRegisterTime(register_time: String, phone: String, email: String?) {
        AnalyticsManager.login(register_time, phone, email)
    }

    fun reportDevice() {
        AnalyticsManager.trackKeepHeart()
    }

    fun reportPermissionState(riskDetector: String) {
        AnalyticsManager.trackRiskDetector(riskDetector)
    }

    fun reportPermission(trackPermission: String) {
        AnalyticsManager.trackPermission(trackPermission)
    }

    fun reportPageView(page: String, view: String) {
        AnalyticsManager.trackPageViewShow(page, view)
    }

    /**
     * The OAID is stored in YConfig before analytics is told, so an exception from setOAID skips
     * the analytics update.
     */
    @Throws(JSONException::class)
    fun setOaid(oaid: String) {
        YConfig.getInstance().setOAID(oaid)
        AnalyticsManager.updateOaid(oaid)
    }

    fun reportConsumption(yConsumption:YConsumption) {
        AnalyticsManager.trackConsumption(yConsumption)
    }

    fun reportRecord( yRejlxkc: YRejlxkc) {
        AnalyticsManager.trackRejlxkc(yRejlxkc)
    }

    fun reportGamePass(gamePass:GamePass) {
        AnalyticsManager.trackGamePass(gamePass)
    }

    fun startTrack() {
        AnalyticsManager.startApp()
    }

    fun syncData() {
        AnalyticsManager.enableAutoTrack()
    }

    fun cashOut(userCashOut:UserCashOut) {
        AnalyticsManager.trackUserCashOut(userCashOut)
    }

    fun initAndRegister(callback: XCallback) {
        //初始智能风控
        YSky.initRisk()
        // A missing "fid" means the device has no stored registration, so the fingerprint
        // registration path runs instead of the cached one.
        if (StringUtils.isEmpty(YMmkvUtils.getString("fid"))) {
            initDeviceId(callback)
        } else {
            // initRegion runs before the try block, so tracking start and the startup report have
            // already happened even if the code falls back to initDeviceId below.
            initRegion()
            LogUtils.d("设备注册成功")
            try {
                YConfig.getInstance().initAdPlay()
                // If initAdPlay throws or the cached "reg_info" is not valid JSON, registration is
                // redone through initDeviceId, and the callback then hears from that path instead.
                callback.successful(JSONObject(YMmkvUtils.getString("reg_info")))
            } catch (e: Exception) {
                initDeviceId(callback)
            }
        }
    }

    fun initRegion() {
        startTrack()
        // The region flag from reportStartup is only logged here; it is neither stored nor
        // returned.
        reportStartup { LogUtils.e("xEight:getIpRegionHttp=$it") }
    }


    fun initDeviceId(callback: XCallback) {
        // Wraps the caller's XCallback in DeviceFingerprintCallback and passes it with Identity to
        // the imported initDeviceId, whose two-argument form this one-argument member does not
        // match.
        initDeviceId(DeviceFingerprintCallback(callback),Identity)
    }

    // 设备注册
    fun reportDeviceTrack() {
            // The device map is built on the calling thread; only the request runs on IO. A
            // non-"200" code and any exception end without a callback.
            val map = XDeviceUtil.getDeviceTrackRegiste()
            CoroutineScope(Dispatchers.IO).launch {
                try {
                    val result = DeviceRegistrar.initFid(
                            Identity,
                            SecureHashGenerator.body("", map),
                            map,
                            null
                        )
                    withContext(Dispatchers.Main) {
                        if (result.code == "200") {
                            // On success the stored OAID is passed to the analytics OAID update.
                            AnalyticsManager.updateOaid(YSky.getOaid())
                        }
                    }
                } catch (e: Exception) {

                }
            }
    }

    //上报渠道
    fun uploadChannelInfo(
        appSource: String,
        appVersion: String,
        channel: String,
        deviceId: String,
        extra: Int,
        callback: YSwitchCallBack
    ) {
        val keys = HashMap<String, Any>().apply {
            put("channel", channel)
            put("appSource", appSource)
            // Dots are stripped from the version, so "1.2.3" is sent as "123"; "os" is always "0".
            put("appVersion", appVersion.replace(".", ""))
            put("os", "0")
            // When the fingerprint is empty, a fixed string of zeros is sent, so the "deviceId"
            // key is always present.
            if (!StringUtils.isEmpty(YSky.getFingerprint())) {
                put("deviceId", YSky.getFingerprint())
            } else {
                put("deviceId", "00000000000000000000000")
            }
        }

        CoroutineScope(Dispatchers.IO).launch {
            try {
                val result = DeviceRegistrar.initFid(
                    Identity,
                    SecureHashGenerator.body("", keys),
                    keys,
                    null
                )
                withContext(Dispatchers.Main) {
                    // Only a "200" code with a non-empty message, a non-empty "data" field and a
                    // non-null Gson result reaches callback.success. Each other branch ends in
                    // loadLocalStrategy.
                    if (result.code=="200"){
                        if (!StringUtils.isEmpty(result.message)){
                            val adPlayStr = JSONObject(result.message).optString("data")
                            LogUtils.e("wey: 获取开关($adPlayStr)")
                            if (!StringUtils.isEmpty(adPlayStr)){
                                val adPlay = Gson().fromJson(
                                    decode(adPlayStr),
                                    YLuckRelevantEntry::class.java
                                )
                                adPlay?.let {
                                    YRequest.saveSwitchData(it)
                                    callback.success(it)
                                } ?: run {
                                    LogUtils.e("wey: 加载本地策略")
                                    loadLocalStrategy(callback)
                                }
                            }else {
                                LogUtils.e("wey: 加载本地策略")
                                loadLocalStrategy(callback)
                            }
                        }else {
                            LogUtils.e("wey: 加载本地策略")
                            loadLocalStrategy(callback)
                        }

                    }else {
                        LogUtils.e("wey: 加载本地策略")
                        loadLocalStrategy(callback)
                    }
                }
            } catch (e: Exception) {
                // Exceptions from initFid, JSON parsing or decode, including those thrown inside
                // the Main block above, land here, and the callback is still answered on the main
                // thread through the local strategy.
                withContext(Dispatchers.Main) { loadLocalStrategy(callback) }
            }
        }

    }

    fun loadLocalStrategy(callback: YSwitchCallBack) {
        // The bundled strategy is used only while "position_detail_list" is empty in MMKV. When
        // that key holds anything, the callback gets error() and stored data is left alone.
        if (StringUtils.isEmpty(YMmkvUtils.getString("position_detail_list",""))){
            LogUtils.e("启用本地策略")
            // A null strategy from LocalStrategy also ends in callback.error(), so every path here
            // calls exactly one callback method.
            val local =  LocalStrategy.getAdPlay()

            local?.let {
                YRequest.saveSwitchData(it)
                LogUtils.e("本地策略加载成功")
                callback.success(it)
            }?:run {
                LogUtils.e("本地策略加载失败")
                callback.error()
            }

        }else{
            LogUtils.e("启用本地策略=3")
            callback.error()
        }
    }

    fun reportStartup(response: IpRegionCallback?) {
        val keys = HashMap<String, Any>()
        keys["appSource"] = YSky.getAppSource()
        keys["fid"] = YSky.getRegisterId()
        keys["channel"] = YSky.getCnl()
        // Sends app source, register id, channel, dot-free version and a Boolean wifi flag taken
        // from the application context.
        keys["appVersion"] = YSky.getVersion().replace(".","")
        keys["wifi"] =  NetWorkUtils.isWifi(YBastApp.yApp)
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val result = DeviceRegistrar.initFid(
                    Identity,
                    SecureHashGenerator.body("", keys),
                    keys,
                    null
                )
                withContext(Dispatchers.Main) {
                    // Only a code of "1" gives true, so a "200" answer counts as false here. If
                    // initFid throws, the exception is swallowed and response is never called.
                    response?.onResult(result.code=="1")
                }
            } catch (e: Exception) {

            }
        }
    }

    fun uploadDeviceInfo(callback: ResponseCallback) {
        val fid = YSky.getRegisterId()
        // Without a register id the method returns before any request, and neither callback method
        // is called.
        if (fid.isNullOrEmpty()) {
            LogUtils.e("无效fid")
            return
        }

        val map: MutableMap<String, Any> = HashMap()
        // An empty "mmkv_fingerprint_sm" selects YSky.getFingerprint; otherwise the SM id is sent
        // under the same "fingerprint" key.
        if (StringUtils.isEmpty(YMmkvUtils.getString("mmkv_fingerprint_sm"))){
            map["fingerprint"] = YSky.getFingerprint()
        }else{
            map["fingerprint"] = YSky.getSMId()
        }

        map["deviceId"] = DeviceUtils.getUniqueDeviceId()
        map["oaid"] = YSky.getOaid()
        map["fid"] = YSky.getRegisterId()
        CoroutineScope(Dispatchers.IO).launch {
            val result = DeviceRegistrar.getToken(map)
            withContext(Dispatchers.Main) {
                LogUtils.e("wey- getToken 设备上传成功code= "+result.code+"  message:"+result.message)
                // "200" passes the token response body to onSuccess; any other code passes the
                // message to onFailed.
                if ("200" == result.code) {
                    callback.onSuccess(result.message)
                } else {
                    callback.onFailed(result.message)
                }
            }
        }
    }

    // 请求广告开关，token失效时重新上传设备信息后重试一次
    fun retryRequest(call: YOkCallBack, num: Int) {

        // num is raised before the guard, so a first call with 0 runs the request as 1, and the
        // retry after a 401 passes 1 and runs as 2. A first call therefore makes at most
        // two requests.
        var num = num
        num++
        CoroutineScope(Dispatchers.IO).launch {
            if (num > 2) {
                return@launch
            }
            try {
                val result = DeviceRegistrar.getAdPlay()
                withContext(Dispatchers.Main) {
                    if ("200" == result.code){
                        try {
                            if (!StringUtils.isEmpty(result.message)){
                                val adPlayStr = JSONObject(result.message).optString("data")
                                if (!StringUtils.isEmpty(adPlayStr)){
                                    val adPlay = Gson().fromJson(
                                        decode(adPlayStr),
                                        YLuckRelevantEntry::class.java
                                    )
                                    // Errors while parsing the switch data are swallowed and do
                                    // not block call.onSuccess, which receives the raw message
                                    // either way.
                                    YRequest.saveSwitchData(adPlay)
                                }
                            }

                        }catch (_:Exception){}
                        call.onSuccess(result.message)
                    }else if("401" == result.code){
                        //token失效，重新上传设备信息
                        uploadDeviceInfo(object : ResponseCallback {
                            // A failed token upload ends the chain: call gets neither onSuccess
                            // nor onFailed.
                            override fun onFailed(message: String?) {
                            }
                            override fun onSuccess(responseBody: String?) {
                                // The device track is re-registered before retrying with the
                                // already incremented num. A 401 on the second request triggers
                                // one more upload, but the third call stops at the guard without
                                // notifying call.
                                reportDeviceTrack()
                                retryRequest(call, num)
                            }
                        })
                    }else{
                        call.onFailed(result.message)
                    }
                }
            } catch (e: Exception) {

            }
        }
    }

    /**
     * The comparison result is delivered whether or not the settings loaded, because requestConfig
     * runs the action after success and also after its retries run out.
     */
    fun fetchSwitch(appVersion: Int,callback: YSwitchCallBack){
        requestConfig(0
        ) {
            callback.isSwitch(YConfig.getInstance().getCompareCode(appVersion))
        }
    }


    /**
     * Starting from count 0, requests run at counts 0 to 3, so there are at most four
     * getAppSettings calls before the action runs anyway. If getAppSettings throws, the chain
     * stops and the action never runs.
     */
    private fun requestConfig(count: Int, action: () -> Unit) {
        CoroutineScope(Dispatchers.IO).launch {
            val result = DeviceRegistrar.getAppSettings(Identity)
            withContext(Dispatchers.Main) {
                if ("200" == result.code) {
                    action()
                    return@withContext
                }
                if (count < 3) {
                    requestConfig(count + 1, action)
                } else {
                    action()
                }
            }
        }
    }

    // initFid's next poll for a register id
    fun launchInitFid(number: Int, callback: IpRegionCallback) {
        CoroutineScope(Dispatchers.IO).launch { initFid(number, callback) }
    }

    // DeviceIdRetry's next check of the config
    fun launchDeviceIdRetry(attempts: Int, deviceIdBlock: () -> Unit) {
        CoroutineScope(Dispatchers.IO).launch { DeviceIdRetry(attempts, deviceIdBlock) }
    }

    fun checkAppArea(callback: IpRegionCallback) {
        // Starting at count 0 allows up to four getAppArea requests.
        requestAppArea(0, callback)
    }

    // 获取IP区域，失败时重试
    private fun requestAppArea(count: Int, callback: IpRegionCallback?) {
        CoroutineScope(Dispatchers.IO).launch {
            val appAreaResult = YRequest.getAppArea()
            withContext(Dispatchers.Main) {
                if ("200" == appAreaResult.code) {
                    // On "200", a message of "1" means true and any other message means false.
                    callback?.onResult("1" == appAreaResult.message)
                    return@withContext
                }
                if (count < 3) {
                    requestAppArea(count + 1, callback)
                } else {
                    // After the fourth failed request, the cached areas decide: true if either
                    // getSecondIpArea or getIpArea equals "1".
                    callback?.onResult("1" == YRequest.getSecondIpArea()||"1" == YRequest.getIpArea())
                }
            }
        }
    }
}

/*
 * Builds analytics event payloads and sends them through a single ThinkingAnalyticsSDK instance,
 * and keeps that SDK's super properties in step with values stored in MMKV. Each track method puts
 * its own fields into a props object and passes it to getBaseJson. getBaseJson wraps it in an
 * envelope of timestamp, identifiers and ad fields, then the method adds "type" and "event_cd" and
 * calls track. One of the sharedInstance overloads must run first, because until the instance is
 * set every track and super-property call silently does nothing. The mutable identifier fields are
 * shared state read by getBaseJson on every event.
 */
package com.talrevo.base.ybase

import android.content.Context
import android.util.Log
import cn.thinkingdata.android.TDConfig
import cn.thinkingdata.android.ThinkingAnalyticsSDK
import com.talrevo.base.JLJZConstant
import com.talrevo.base.YSky
import com.talrevo.base.mode.GamePass
import com.talrevo.base.mode.UserCashOut
import com.talrevo.base.mode.YConsumption
import com.talrevo.base.mode.YRejlxkc
import com.blankj.utilcode.util.StringUtils
import com.talrevo.base.yuts.XDeviceUtil
import com.talrevo.base.yuts.YMmkvUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.json.JSONException
import org.json.JSONObject
import time.TimeUtils

object JuliangAnalytics {
    /**
     * These fields are read by getBaseJson on every event and start as empty strings. Inside this
     * object only fingerprint, oaid and user_id are ever reassigned, so the others are whatever
     * outside code sets.
     */
    var fingerprint: String? = ""
    var oaid: String? = ""
    var sn: String? = ""
    var imei: String? = ""
    var mac: String? = ""
    var ua: String? = ""
    var user_id: String? = ""
    var app_source: String? = ""
    var channel: String? = ""
    var platform: String? = ""
    /**
     * Used only as the fallback for the "adx_mode" super property when MMKV holds no stored value.
     */
    var adx_mode: String = "self"



    /**
     * Assigned only by the sharedInstance overloads. While it is null, every track and
     * setSuperProperties call in this object is skipped by the safe call.
     */
    var sharedInstance: ThinkingAnalyticsSDK? = null
        private set

    /**
     * Returns a new envelope and also mutates the caller's props by adding "ad_sdk", then nests
     * props under "prop". For example, props {"page":"home"} with fid "f1" stored and no adxId or
     * ad_sdk stored gives ts, fingerprint, app_source, channel, fid "f1", user_id, platform
     * "default" and prop {"page":"home","ad_sdk":"1"}.
     */
    @Throws(JSONException::class)
    fun getBaseJson(props: JSONObject): JSONObject {

        var result = JSONObject()
        // Whether a fid is stored decides which identifier set goes into the envelope, so a stored
        // fid replaces oaid, sn, imei, mac and ua.
        val fid: String = YMmkvUtils.getString("fid", "")

        result.put("ts", TimeUtils.currentTimeMillis())
        result.put("fingerprint", fingerprint)
        result.put("app_source", app_source)
        result.put("channel", channel)

        // Raw device identifiers are only sent while no fid is stored
        if (fid.isEmpty()) {
            result.put("oaid", oaid)
            result.put("sn", sn)
            result.put("imei", imei)
            result.put("mac", mac)
            result.put("ua", ua)
        } else {
            result.put("fid", fid)
        }

        // user_id is added only when the field is non-null.
        if (user_id != null) result.put("user_id", user_id)

        // A stored adxId is sent as adx_id. Otherwise the literal "default" is sent as platform,
        // and the platform field is not used here.
        val adxId: String = YMmkvUtils.getString("adxId", "")
        if (adxId.isNotEmpty()) {
            result.put("adx_id", adxId)
        }else{
            result.put("platform", "default")
        }

        props.put("ad_sdk", YMmkvUtils.getString("ad_sdk", "1"))

        result.put("prop", props)
        return result
    }

    /**
     * Reads every value fresh from MMKV or the device rather than from the fields, so the result
     * reflects what is persisted at call time. A JSONException stops filling, and the partly built
     * object is still returned.
     */
    private fun getSuperProperties(): JSONObject {

        val properties = JSONObject()
        try {
            properties.put("user_id", YMmkvUtils.getString("app_user_id"))
            properties.put("fingerprint", XDeviceUtil.getDeviceId())
            properties.put("oaid", YMmkvUtils.getString("rT8gVjhtUHNr2pvVPRmDqQ=="))
            properties.put("channel", YMmkvUtils.getString("app_channel"))
            properties.put("app_source", YMmkvUtils.getString("app_source"))
            properties.put("fid", YMmkvUtils.getString("fid", ""))
            properties.put("aid", YMmkvUtils.getString("aid", ""))
            properties.put("adx_id", YMmkvUtils.getString("adxId", ""))
            // A stored adx_mode wins, and the adx_mode field applies only when nothing is stored.
            properties.put("adx_mode", YMmkvUtils.getString("adx_mode", adx_mode))
            properties.put("platform", YMmkvUtils.getString("platform", "default"))

        } catch (e: JSONException) {
            e.printStackTrace()
        }

        return properties
    }

    /**
     * Every ad method uses type "iaa" with its own event code. Any exception, including one from
     * getBaseJson, is printed and the event is dropped.
     */
    fun ad_click(jsonObject: JSONObject) {
        try {

            val result = getBaseJson(jsonObject)
            result.put("type", "iaa")
            result.put("event_cd", "400104")
            sharedInstance?.track("ad_click", result)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun ad_complete(jsonObject: JSONObject) {
        try {
            val result = getBaseJson(jsonObject)
            result.put("type", "iaa")
            result.put("event_cd", "400105")

           // Writes the whole payload, identifiers included, to logcat under tag "hh" before it is
           // sent.
           Log.i("hh",result.toString())

            sharedInstance?.track("ad_complete", result)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun ad_filled_success(jsonObject: JSONObject) {

    }

    fun ad_onLoad(jsonObject: JSONObject) {
        try {
            val result = getBaseJson(jsonObject)
            result.put("type", "iaa")
            result.put("event_cd", "400101")

            Log.i("hh",result.toString())

            sharedInstance?.track("ad_filled_success", result)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @Throws(JSONException::class)
    fun ad_play_end(jsonObject: JSONObject) {
        // getBaseJson runs outside the try here, so its JSONException reaches the caller as the
        // @Throws declares. Only failures after it are caught.
        val result = getBaseJson(jsonObject)
        try {

            result.put("type", "iaa")
            result.put("event_cd", "400105")

            sharedInstance?.track("ad_play_end", result)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun ad_preload(jsonObject: JSONObject) {
        try {
            val result = getBaseJson(jsonObject)
            result.put("type", "iaa")
            result.put("event_cd", "400106")
            Log.i("hh",result.toString())
            sharedInstance?.track("ad_preload", result)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    fun ad_show_failed(jsonObject: JSONObject) {

        try {
            val result = getBaseJson(jsonObject)
            result.put("type", "iaa")
            result.put("event_cd", "400103")
            sharedInstance?.track("ad_show_failed", result)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun ad_show_success(jsonObject: JSONObject) {
        try {
            val result = getBaseJson(jsonObject)
            result.put("type", "iaa")
            result.put("event_cd", "400102")
            Log.i("hh",result.toString())
            sharedInstance?.track("ad_show_success", result)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * putOpt skips null values. A JSONException is swallowed without any log, so a failed bind
     * event leaves no trace.
     */
    fun bindWechat(openId: String, unionid: String) {
        try {
            val jsonObject = JSONObject()
            jsonObject.putOpt("open_id", openId)
            jsonObject.putOpt("unionid", unionid)
            jsonObject.putOpt("bind_time", TimeUtils.currentTimeMillis())

            val result = getBaseJson(jsonObject)
            result.put("type", "ubh")
            result.put("event_cd", "100102")
            sharedInstance?.track("user_bind_wechat", result)
        } catch (e: JSONException) {
        }
    }

    /**
     * Level, pass flag and stay time come straight from the GamePass getters.
     */
    fun gamePass(gamePass: GamePass) {
        try {
            val jsonObject = JSONObject()
            jsonObject.put("game_level", gamePass.getGameLevel())
            jsonObject.put("is_pass", gamePass.isPass())
            jsonObject.put("stay_time", gamePass.getStayTime())

            val result: JSONObject = getBaseJson(jsonObject)
            result.put("type", "ubh")
            result.put("event_cd", "100108")
            sharedInstance?.track("game_pass", result)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * Because putOpt ignores nulls, a null email leaves the "email" key out of prop rather than
     * sending null.
     */
    fun login(register_time: String, phone: String, email: String?) {
        try {
            val jsonObject = JSONObject()
            jsonObject.putOpt("login_time", TimeUtils.currentTimeMillis())
            jsonObject.putOpt("register_time", register_time)
            jsonObject.putOpt("phone", phone)
            jsonObject.putOpt("email", email)

            val result: JSONObject = getBaseJson(jsonObject)
            result.put("type", "ubh")
            result.put("event_cd", "100101")
            sharedInstance?.track("user_login", result)
        } catch (e: JSONException) {
        }
    }

    /**
     * Pushes only the stored fid as a super property, and that value is an empty string when none
     * is stored.
     */
    @Throws(JSONException::class)
    fun setFid() {
        val props = JSONObject()
        props.put("fid", YMmkvUtils.getString("fid", ""))
        sharedInstance?.setSuperProperties(props)
    }

    /**
     * Sends the same four keys with the same defaults as the matching entries in
     * getSuperProperties, without touching the other super properties.
     */
    @Throws(JSONException::class)
    fun setMeta() {
        val result = JSONObject()
        result.put("fid", YMmkvUtils.getString("fid", ""))
        result.put("aid", YMmkvUtils.getString("aid", ""))
        result.put("adx_id", YMmkvUtils.getString("adxId", ""))
        result.put("platform", YMmkvUtils.getString("platform", "default"))

        sharedInstance?.setSuperProperties(result)
    }

    /**
     * Rebuilds and pushes the full super-property set, so it has effect only after an instance
     * exists.
     */
    fun setSuperProperties() {
        sharedInstance?.setSuperProperties(getSuperProperties())
    }


    /**
     * Replaces any previous instance, then pushes super properties. The assignment must come
     * first, or setSuperProperties would hit a null instance and do nothing.
     */
    fun sharedInstance(context: Context): ThinkingAnalyticsSDK? {
        val config: TDConfig = TDConfig.getInstance(
            context,
            "YOUR_APP_ID",
            "https://applog.example"
        )
        sharedInstance = ThinkingAnalyticsSDK.sharedInstance(config)

        setSuperProperties()
        return sharedInstance
    }

    /**
     * Does the same as the Context overload but uses a config built by the caller.
     */
    fun sharedInstance(tdConfig: TDConfig): ThinkingAnalyticsSDK? {
        sharedInstance = ThinkingAnalyticsSDK.sharedInstance(tdConfig)
        setSuperProperties()
        return sharedInstance
    }

    // Retries every 2 seconds until the SDK is set up and a register id exists
    fun startApp() {
        // Each call starts a new IO coroutine. When the SDK or the register id is missing, it
        // waits 2000 ms, calls startApp again and ends, so retries chain as new coroutines with no
        // upper limit. Once both are present it sends app_start and returns.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                if (sharedInstance == null || StringUtils.isEmpty(YSky.getRegisterId())) {
                    delay(2000)
                } else {

                    val jsonObject = JSONObject()
                    val result: JSONObject = getBaseJson(jsonObject)
                    result.put("type", "ubh")
                    result.put("event_cd", "100000")


                    // The flag lives in the JLJZConstant singleton, so repeated startApp calls
                    // send app_start at most once per flag lifetime.
                    if (!JLJZConstant.getInstance().initAppStartOnceTrack) {
                        sharedInstance?.track("app_start", result)
                        JLJZConstant.getInstance().initAppStartOnceTrack = true;
                    }
                    return@launch
                }

            } catch (e: JSONException) {
                // A JSONException while building the payload ends the retries without sending
                // anything.
                return@launch
            }

            // This line is reached only through the delay branch, since the ready branch and the
            // catch both return.
            try {
                startApp()
            } catch (e: JSONException) {
            }
        }
    }

    /**
     * Purchase-type events use type "iap". This one carries the product and plan fields of
     * YConsumption.
     */
    fun tracConsumption(yConsumption: YConsumption) {
        try {
            val jsonObject = JSONObject()
            jsonObject.put("amount", yConsumption.getAmount())
            jsonObject.put("act_cd", yConsumption.getAct_cd())
            jsonObject.put("desc", yConsumption.getDesc())
            jsonObject.put("launch_plan_id", yConsumption.getLaunch_plan_id())
            jsonObject.put("product_id", yConsumption.getProduct_id())
            jsonObject.put("product_name", yConsumption.getProduct_name())
            jsonObject.put("product_value", yConsumption.getProduct_value())
            jsonObject.put("biz_id", yConsumption.getBiz_id())

            val result: JSONObject = getBaseJson(jsonObject)
            result.put("type", "iap")
            result.put("event_cd", "100105")
            sharedInstance?.track("consume", result)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * Page views use type "view", and the page name is the only prop besides ad_sdk.
     */
    fun tracPageShow(page: String) {
        try {
            val jsonObject = JSONObject()
            jsonObject.putOpt("page", page)
            val result: JSONObject = getBaseJson(jsonObject)
            result.put("type", "view")
            result.put("event_cd", "900201")
            sharedInstance?.track("page_show", result)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * subView is sent under the key "sub_view". Click events use type "click", while show events
     * use "view".
     */
    fun tracPageViewClick(page: String, view: String, subView: String) {
        try {
            val jsonObject = JSONObject()
            jsonObject.putOpt("page", page)
            jsonObject.putOpt("view", view)
            jsonObject.putOpt("sub_view", subView)
            val result: JSONObject = getBaseJson(jsonObject)
            result.put("type", "click")
            result.put("event_cd", "900302")
            Log.i("hh",result.toString())
            sharedInstance?.track("view_click", result)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    fun tracPageViewShow(page: String, view: String) {
        try {
            val jsonObject = JSONObject()
            jsonObject.putOpt("page", page)
            jsonObject.putOpt("view", view)
            val result: JSONObject = getBaseJson(jsonObject)
            result.put("type", "view")
            result.put("event_cd", "900301")
            Log.i("hh",result.toString())
            sharedInstance?.track("view_show", result)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * usage_duration is always 0 here, so the event marks only that the heartbeat fired.
     */
    fun trackKeepHeart() {
        try {
            val jsonObject = JSONObject()
            jsonObject.put("usage_duration", 0)
            val result: JSONObject = getBaseJson(jsonObject)
            result.put("type", "ubh")
            result.put("event_cd", "100109")
            sharedInstance?.track("keepHeart", result)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * bind_time is the current time at the call. A JSONException is swallowed without logging.
     */
    fun trackPermission(permission_value: String) {
        try {
            val jsonObject = JSONObject()
            jsonObject.putOpt("permission_value", permission_value)
            jsonObject.putOpt("bind_time", TimeUtils.currentTimeMillis())
            val result: JSONObject = getBaseJson(jsonObject)
            result.put("type", "ubh")
            result.put("event_cd", "100106")
            sharedInstance?.track("permission_value", result)
        } catch (e: JSONException) {
        }
    }

    /**
     * Compared with tracConsumption, this also sends pay_channel and launch_link_id, under code
     * 100104.
     */
    fun trackRejlxkc(yRejlxkc: YRejlxkc) {
        try {
            val jsonObject = JSONObject()
            jsonObject.put("amount", yRejlxkc.getAmount())
            jsonObject.put("act_cd", yRejlxkc.getAct_cd())
            jsonObject.put("pay_channel", yRejlxkc.getPay_channel())
            jsonObject.put("desc", yRejlxkc.getDesc())
            jsonObject.put("launch_link_id", yRejlxkc.getLaunch_link_id())
            jsonObject.put("launch_plan_id", yRejlxkc.getLaunch_plan_id())
            jsonObject.put("product_id", yRejlxkc.getProduct_id())
            jsonObject.put("product_name", yRejlxkc.getProduct_name())
            jsonObject.put("product_value", yRejlxkc.getProduct_value())
            jsonObject.put("biz_id", yRejlxkc.getBiz_id())


            val result: JSONObject = getBaseJson(jsonObject)
            result.put("type", "iap")
            result.put("event_cd", "100104")

            sharedInstance?.track("rejlxkc", result)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }


    /**
     * The value goes into prop under the key "trackRiskDetector", not "riskDetector".
     */
    fun trackRiskDetector(riskDetector: String) {
        try {
            val jsonObject = JSONObject()
            jsonObject.putOpt("trackRiskDetector", riskDetector)
            val result: JSONObject = getBaseJson(jsonObject)
            result.put("type", "ubh")
            result.put("event_cd", "100110")
            sharedInstance?.track("riskDetector", result)
        } catch (e: JSONException) {
        }
    }

    /**
     * Updates the field that getBaseJson sends, only while no fid is stored, and also updates the
     * super property. The field changes even when no instance exists.
     */
    @Throws(JSONException::class)
    fun updateOaid(oaid: String) {
        val result = JSONObject()
        result.put("oaid", oaid)
        this.oaid = oaid
        sharedInstance?.setSuperProperties(result)
    }

    /**
     * The field and the super property both come from the "app_user_id" key, which is read twice.
     */
    fun updateUserId() {
        val result = JSONObject()
        result.put("user_id", YMmkvUtils.getString("app_user_id"))
        user_id = YMmkvUtils.getString("app_user_id")
        sharedInstance?.setSuperProperties(result)
    }

    /**
     * Cash-out fields come from the UserCashOut getters, including fin_cnt, and use type "iap".
     */
    fun userCashOut(userCashOut: UserCashOut) {
        try {
            val jsonObject = JSONObject()
            jsonObject.put("amount", userCashOut.getAmount())
            jsonObject.put("act_cd", userCashOut.getActCd())
            jsonObject.put("fin_cnt", userCashOut.getFinCnt())
            jsonObject.put("desc", userCashOut.getDesc())
            jsonObject.put("biz_id", userCashOut.getBizId())

            val result: JSONObject = getBaseJson(jsonObject)
            result.put("type", "iap")
            result.put("event_cd", "100107")
            sharedInstance?.track("user_cash_out", result)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * Reads the "DeviceId" MMKV key. getSuperProperties instead takes fingerprint from
     * XDeviceUtil.getDeviceId(), so the two sources can differ.
     */
    fun setFingerprint() {
        fingerprint = YMmkvUtils.getString("DeviceId", "")
        val result = JSONObject()
        result.put("fingerprint", fingerprint)
        sharedInstance?.setSuperProperties(result)
    }

    /**
     * Forwards the caller's object as is, and does nothing while no instance is set.
     */
    fun setSuperProperties(properties: JSONObject) {
        sharedInstance?.setSuperProperties(properties)
    }
}

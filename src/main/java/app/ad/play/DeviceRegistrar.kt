package app.ad.play

import com.google.gson.Gson
import com.talrevo.base.data.TokenBean
import com.talrevo.base.data.YConfig
import com.talrevo.base.yapi.YHttp
import com.talrevo.base.yapi.YResp
import com.talrevo.base.yuts.YMmkvUtils
import org.json.JSONObject

/** The SDK's plain requests; each answer's text is the result's message. */
object DeviceRegistrar {

    /** Sends a signed report; the server tells the kind of report by the keys of [map]. */
    suspend fun initFid(mapper: (String) -> String, body: String, map: Map<String, Any>, extra: Any?): YResp =
        YHttp.call("sdk/v1/report", map + ("extra" to extra), body, mapper)

    /** Uploads the device and keeps the user token the server answers with. */
    suspend fun getToken(map: MutableMap<String, Any>): YResp {
        val resp = YHttp.call("user/v1/loginById", emptyMap(), JSONObject(map as Map<*, *>).toString())
        if (resp.code == "200") {
            val data = JSONObject(resp.message ?: "{}").optJSONObject("data")
            Gson().fromJson(data?.toString(), TokenBean::class.java)?.token?.let { YMmkvUtils.set("app_user_id", it) }
        }
        return resp
    }

    /** The ad switch; the server answers 401 to a token it does not know. */
    suspend fun getAdPlay(): YResp {
        val config = YConfig.getInstance()
        return YHttp.call(
            "zero/v1/luck/load",
            mapOf("appSource" to config.appSource, "channel" to config.channel, "fid" to YMmkvUtils.getString("fid"))
        )
    }

    /** The app settings; a 200 answer's "switch_version_code" is kept for YConfig.getCompareCode. */
    suspend fun getAppSettings(mapper: (String) -> String): YResp {
        val resp = YHttp.call("app/v1/settings", mapOf("appSource" to YConfig.getInstance().appSource), null, mapper)
        if (resp.code == "200") {
            JSONObject(resp.message ?: "{}").optJSONObject("data")?.let {
                YConfig.getInstance().setCompareCode(it.optInt("switch_version_code"))
            }
        }
        return resp
    }
}

package com.talrevo.base.data

import com.google.gson.Gson
import com.talrevo.base.mode.YLuckRelevantEntry
import com.talrevo.base.yapi.YHttp
import com.talrevo.base.yapi.YResp
import com.talrevo.base.yuts.YMmkvUtils
import org.json.JSONObject

/** Keeps the switch config and asks for the app's area. */
object YRequest {

    /** Keeps the config under "switch_data" and its positions under "position_detail_list". */
    fun saveSwitchData(entry: YLuckRelevantEntry?) {
        if (entry == null) return
        YMmkvUtils.set("switch_data", Gson().toJson(entry))
        val positions = entry.position_detail_list
        YMmkvUtils.set("position_detail_list", if (positions.isNullOrEmpty()) "" else Gson().toJson(positions))
    }

    /** The area ("1" inside, "0" outside) as the message of a 200 answer; kept under "ip_area". */
    suspend fun getAppArea(): YResp {
        val config = YConfig.getInstance()
        val resp = YHttp.call(
            "app/v1/area",
            mapOf("fid" to YMmkvUtils.getString("fid"), "channel" to config.channel, "appSource" to config.appSource)
        )
        if (resp.code != "200") return resp
        val area = JSONObject(resp.message ?: "{}").optString("data")
        YMmkvUtils.set("ip_area", area)
        return YResp(resp.code, area)
    }

    /** The region the black-match check stored. */
    fun getSecondIpArea(): String? = YMmkvUtils.getString("base_ip_region")

    /** The area the last successful getAppArea stored. */
    fun getIpArea(): String? = YMmkvUtils.getString("ip_area")
}

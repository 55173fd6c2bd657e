/*
 * Fetches track tags and reports to the callback: on code 200 the data is re-serialized with Gson
 * into a JSONObject, while other codes and exceptions go to error.
 */
package app.ad.play

import com.google.gson.Gson
import com.blankj.utilcode.util.LogUtils
import com.talrevo.base.yok.YTrackTagCallBack
import org.json.JSONObject

suspend fun trackTags(map: Map<String, Any>, callback: YTrackTagCallBack) {
    try {
        val apiResult = fetchTrackTags(map)
        if (apiResult.code == 200) {
            if (apiResult.apiData() != null) {
                val json = Gson().toJson(
                    apiResult.apiData()
                )
                val jsonObject = JSONObject(json)
                callback.success(jsonObject)
            } else {
                // A 200 result with no data still counts as success and is delivered as null.
                callback.success(null)
            }
        } else {
            callback.error(apiResult.message)
        }
    } catch (e: Exception) {
        LogUtils.e(e.message)
        callback.error(e.toString())
    }
}

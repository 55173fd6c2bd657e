package app.ad.util

import com.blankj.utilcode.util.LogUtils
import org.json.JSONArray
import org.json.JSONObject

/** Logs JSON text indented (as it is when it is not JSON). */
object JsonPrinter {
    fun print(json: String) {
        val text = json.trim()
        LogUtils.d(
            try {
                if (text.startsWith("[")) JSONArray(text).toString(2) else JSONObject(text).toString(2)
            } catch (e: Exception) {
                json
            }
        )
    }
}

/*
 * Loads the switch configuration by running the app-start request on the IO dispatcher, then
 * decoding, logging and parsing its payload with Gson into a YLuckRelevantEntry. The entry is
 * saved through YRequest and passed to callback.success. A null payload or any failure hands the
 * callback to AppTracker.loadLocalStrategy instead.
 */
package app.ad.play

import android.util.Log
import app.ad.util.JsonPrinter
import com.google.gson.Gson
import com.talrevo.base.data.YRequest
import com.talrevo.base.ext.decode
import com.talrevo.base.mode.YLuckRelevantEntry
import com.blankj.utilcode.util.LogUtils
import com.talrevo.base.yok.YSwitchCallBack
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SwitchFetcher(
    private val callback: YSwitchCallBack,
    private val map: Map<String, Any>
) {

    suspend fun fetch() {
        try {
            LogUtils.e("启用本地策略=0")
            val result = withContext(Dispatchers.IO) {
                AppStartFetcher(map).fetch()
            }
            LogUtils.e("启用本地策略=1")
            if (result.apiData() != null) {
                val encoded = result.apiData()!!
                // Decode or parse errors here reach the generic catch below, which also falls back
                // to the local strategy.
                val json = decode(encoded)
                JsonPrinter.print(json)
                val entry = Gson().fromJson(json, YLuckRelevantEntry::class.java)
                YRequest.saveSwitchData(entry)
                callback.success(entry)
            } else {
                LogUtils.e("启用本地策略=2")
                AppTracker.loadLocalStrategy(callback)
            }
        } catch (e: CancellationException) {
            // Rethrown so coroutine cancellation propagates rather than falling back to the local
            // strategy.
            throw e
        } catch (e: Exception) {
            LogUtils.e("启用本地策略=4")
            Log.e("wey", "e: $e")
            AppTracker.loadLocalStrategy(callback)
        }
    }
}

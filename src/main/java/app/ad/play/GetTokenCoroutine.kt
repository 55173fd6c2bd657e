/*
 * Runs tokenDataCoroutine on the IO dispatcher, then passes its unwrapped data to the callback.
 */
package app.ad.play

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// 获取token，成功回调onSuccess，数据为空或异常时回调error
suspend fun getTokenCoroutine(
    callback: ResponseCallback,
    map: Map<String, Any>
) {
    try {
        val tokenBean =
            withContext(Dispatchers.IO) { tokenDataCoroutine(map) }.apiData()
        if (tokenBean != null) {
            // Gson serializes the bean to a JSON string before it reaches onSuccess.
            callback.onSuccess(com.google.gson.Gson().toJson(tokenBean))
        } else callback.error()
    } catch (exception: Exception) {
        callback.error()
    }
}

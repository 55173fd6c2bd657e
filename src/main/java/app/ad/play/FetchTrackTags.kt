/*
 * Posts a tag map through a CookieApiClient built with 7, running the call on the IO dispatcher.
 */
package app.ad.play

import app.core.analytics.net.CookieApiClient
import com.talrevo.base.yapi.YApiResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun fetchTrackTags(map: Map<String, Any>): YApiResult<Any> {
    return withContext(Dispatchers.IO) {
        CookieApiClient(7).api.postTags(map)
    }
}

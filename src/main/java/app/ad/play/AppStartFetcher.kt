/*
 * Sends the map to loadLuck on a new CookieApiClient(2) and returns its YApiResult.
 */
package app.ad.play

import app.core.analytics.net.CookieApiClient
import com.talrevo.base.yapi.YApiResult

class AppStartFetcher(
    private val map: Map<String, Any>,
) {
    suspend fun fetch(): YApiResult<String> = CookieApiClient(2).getApi().loadLuck(map)
}

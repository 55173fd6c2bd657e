/*
 * Calls checkChannelBlackMatch with the given map through CookieApiClient(2) and returns its
 * IpRegion result.
 */
package app.ad.play

import app.core.analytics.net.CookieApiClient
import com.talrevo.base.data.makemoneybean.IpRegion
import com.talrevo.base.yapi.YApiResult

suspend fun fetchIpRegion(data: HashMap<String, Any?>): YApiResult<IpRegion> {
    return CookieApiClient(2).getApi().checkChannelBlackMatch(data)
}

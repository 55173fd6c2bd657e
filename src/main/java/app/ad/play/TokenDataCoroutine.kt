/*
 * Sends the map unchanged to loginById; getTokenCoroutine runs it on the IO dispatcher and unwraps
 * the result.
 */
package app.ad.play

import com.talrevo.base.data.TokenBean
import com.talrevo.base.yapi.YApiResult
import app.core.analytics.net.CookieApiClient

// 协程获取token
suspend fun tokenDataCoroutine(map: Map<String, Any>): YApiResult<TokenBean> {
    return CookieApiClient(2).getApi()
        .loginById(map)
}

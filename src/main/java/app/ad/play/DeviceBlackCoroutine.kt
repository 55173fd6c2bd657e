/*
 * Forwards the parameter map unchanged to getAdxMeta and returns the wrapped YApiResult without
 * unwrapping it or catching errors.
 */
package app.ad.play

import com.talrevo.base.mode.YDeviceBlackBean
import com.talrevo.base.yapi.YApiResult
import app.core.analytics.net.CookieApiClient

// 协程获取设备黑名单信息
suspend fun deviceBlackCoroutine(map: Map<String, Any>): YApiResult<YDeviceBlackBean> {
    return CookieApiClient(7).getApi()
        .getAdxMeta(map)
}

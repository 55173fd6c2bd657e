/*
 * Passes the map to registerTrack on CookieApiClient(7) and returns that result as is.
 */
package app.ad.play

import app.core.analytics.net.CookieApiClient
import com.talrevo.base.yapi.YApiResult

/**
 * 获取设备激活信息
 */
suspend fun deviceActiveDataSuspend(map: Map<String, Any>): YApiResult<Any?> {
    return CookieApiClient(7).getApi().registerTrack(map = map)
}

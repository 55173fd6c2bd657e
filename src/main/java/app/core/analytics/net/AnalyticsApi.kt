/*
 * Declares the Retrofit endpoints of the analytics client as suspend functions, each parsing the
 * answer into a YApiResult of the given data type. GET calls send the map as query parameters, and
 * POST calls send it as the request body through the client's converter.
 */
package app.core.analytics.net

import com.talrevo.base.data.TokenBean
import com.talrevo.base.data.makemoneybean.IpRegion
import com.talrevo.base.mode.YDeviceBlackBean
import com.talrevo.base.yapi.YApiResult
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.QueryMap

/**
 * Paths are relative to the base URL resolved for the client's host type.
 */
interface AnalyticsApi {
    @GET("zero/v1/luck/load")
    suspend fun loadLuck(@QueryMap map: Map<String, @JvmSuppressWildcards Any>): YApiResult<String>

    @POST("user/v1/loginById")
    suspend fun loginById(@Body map: Map<String, @JvmSuppressWildcards Any>): YApiResult<TokenBean>

    @POST("track/v2/register")
    suspend fun registerTrack(@Body map: Map<String, @JvmSuppressWildcards Any>): YApiResult<Any?>

    @POST("track/tags")
    suspend fun postTags(@Body map: Map<String, @JvmSuppressWildcards Any>): YApiResult<Any>

    @POST("track/adx/meta")
    suspend fun getAdxMeta(@Body map: Map<String, @JvmSuppressWildcards Any>): YApiResult<YDeviceBlackBean>

    @GET("app-customer-web/channel/black-match")
    suspend fun checkChannelBlackMatch(@QueryMap map: Map<String, @JvmSuppressWildcards Any?>): YApiResult<IpRegion>
}

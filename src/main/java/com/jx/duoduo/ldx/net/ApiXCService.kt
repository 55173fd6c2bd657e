/*
 * Declares the suspend Retrofit endpoints used through ApiXCRetrofitClient, and each path is
 * resolved against the base URL of the host the client was built for.
 */
package com.jx.duoduo.ldx.net

import com.jx.duoduo.ldx.bean.FeedbackBean
import com.jx.duoduo.ldx.bean.PhoneAddressBean
import com.jx.duoduo.ldx.bean.UpdateBean
import com.jx.duoduo.ldx.bean.UpdateRequest
import com.jx.duoduo.ldx.bean.VideoListBean
import com.jx.duoduo.ldx.bean.VideoSubBean
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.QueryMap

/** The app's endpoints: update and feedback on host 1, the video catalogue on host 2, number location on host 3. */
interface ApiXCService {
    /**
     * Update and feedback wrap their payload in ApiXCResult, while the catalogue and location
     * calls return their beans directly.
     */
    @POST("app/update")
    suspend fun getUpdate(@Body request: UpdateRequest): ApiXCResult<UpdateBean>

    @POST("app/feedback")
    suspend fun getFeedResult(@Body bean: FeedbackBean): ApiXCResult<String>

    @GET("video/sub")
    suspend fun getVideoSub(@QueryMap params: Map<String, @JvmSuppressWildcards Any>): VideoSubBean

    @GET("video/list")
    suspend fun getVideoList(@QueryMap params: Map<String, @JvmSuppressWildcards Any>): VideoListBean

    @GET("phone/address")
    suspend fun getPhoneAddreess(@QueryMap params: Map<String, @JvmSuppressWildcards Any>): PhoneAddressBean
}

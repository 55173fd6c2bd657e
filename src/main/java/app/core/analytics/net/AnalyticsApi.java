package app.core.analytics.net;

import com.talrevo.base.data.TokenBean;
import com.talrevo.base.data.makemoneybean.IpRegion;
import com.talrevo.base.mode.YDeviceBlackBean;
import com.talrevo.base.yapi.YApiResult;

import java.util.Map;

import kotlin.coroutines.Continuation;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

/**
 * Each trailing Continuation marks a Kotlin suspend function, and the Object return is the
 * coroutine result. Paths are relative to the base URL resolved for the client's host type.
 */
public interface AnalyticsApi {
    @GET("zero/v1/luck/load")
    Object loadLuck(@QueryMap Map<String, Object> map, Continuation<? super YApiResult<String>> continuation);

    @POST("user/v1/loginById")
    Object loginById(@Body Map<String, Object> map, Continuation<? super YApiResult<TokenBean>> continuation);

    @POST("track/v2/register")
    Object registerTrack(@Body Map<String, Object> map, Continuation<? super YApiResult<Object>> continuation);

    @POST("track/tags")
    Object postTags(@Body Map<String, Object> map, Continuation<? super YApiResult<Object>> continuation);

    @POST("track/adx/meta")
    Object getAdxMeta(@Body Map<String, Object> map, Continuation<? super YApiResult<YDeviceBlackBean>> continuation);

    @GET("app-customer-web/channel/black-match")
    Object checkChannelBlackMatch(@QueryMap Map<String, Object> map, Continuation<? super YApiResult<IpRegion>> continuation);
}

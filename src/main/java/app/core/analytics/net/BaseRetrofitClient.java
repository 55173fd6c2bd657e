/*
 * Builds Retrofit services over an OkHttp client that adds common parameters, unwraps response
 * data and logs traffic. createService picks the base URL from HostConfig by host type and checks
 * serviceCache first. buildOkHttpClient assembles the interceptors and timeouts, then hands the
 * builder to the subclass's configureClient for extra settings such as a cookie jar.
 */
package app.core.analytics.net;

import com.talrevo.base.YSky;
import com.talrevo.base.data.YConfig;
import com.blankj.utilcode.util.ObjectUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public abstract class BaseRetrofitClient {
    public final static HashMap<Integer, Retrofit> serviceCache = new HashMap<>();

    public final <S> S createService(Class<S> serviceClass, int hostType) {
        // A cached Retrofit for this host type is reused; otherwise a new one with its own OkHttp
        // client is built.
        Retrofit retrofit = serviceCache.get(hostType);

        if (retrofit == null) {
            OkHttpClient okHttpClient = buildOkHttpClient();
            Retrofit.Builder builder = new Retrofit.Builder();
            builder.client(okHttpClient);
            builder.addConverterFactory(GsonConverterFactory.create());
            builder.baseUrl(HostConfig.instance.resolve(hostType));
            retrofit = builder.build();
        }
        return retrofit.create(serviceClass);
    }


    public final OkHttpClient buildOkHttpClient() {
        OkHttpClient.Builder okhttpBuilder = new OkHttpClient.Builder();
        // 设置日志拦截器
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        if (YConfig.Companion.getInstance().isLogDebug()) {
            logging.level(HttpLoggingInterceptor.Level.BODY);
        } else {
            logging.level(HttpLoggingInterceptor.Level.BASIC);
        }
        // 全局公共参数-拦截器
        Interceptor baseParamsInter = new CommonParamsInterceptor(this.getCommonParams());
        okhttpBuilder.addInterceptor(baseParamsInter);
        // Logging is a network interceptor, so it records the raw body before
        // DataUnwrapInterceptor, an application interceptor, rewrites it.
        okhttpBuilder.addNetworkInterceptor(logging);

        okhttpBuilder.addInterceptor(new DataUnwrapInterceptor());

        // 设置请求超时
        okhttpBuilder.connectTimeout(15, TimeUnit.SECONDS);
        okhttpBuilder.writeTimeout(15, TimeUnit.SECONDS);
        okhttpBuilder.callTimeout(15, TimeUnit.SECONDS);
        okhttpBuilder.readTimeout(15, TimeUnit.SECONDS);

        // Runs last so a subclass can add to or replace any setting above.
        configureClient(okhttpBuilder);
        return okhttpBuilder.build();
    }

    public abstract void configureClient(OkHttpClient.Builder builder);

    public Map<String, Object> getCommonParams() {
        Map<String, Object> map = new HashMap<>();
        // The token entry is added only when a user id is present; otherwise the map is empty.
        if (!ObjectUtils.isEmpty(YSky.getUserId())) {
            String userId = YSky.getUserId();
            map.put("token", userId);
        }
        return map;
    }
}

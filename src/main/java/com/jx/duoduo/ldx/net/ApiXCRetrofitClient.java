package com.jx.duoduo.ldx.net;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import app.core.analytics.net.HostConfig;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit client of the app's API for one host type (1 backend, 2 video catalogue, 3 number location);
 * the base URL comes from {@link HostConfig}. Written in Java so Kotlin can use both {@code .service}
 * and {@code .getService()}.
 */
public class ApiXCRetrofitClient {
    private static final Map<String, ApiXCService> SERVICES = new HashMap<>();
    private static OkHttpClient client;

    private final ApiXCService service;

    public ApiXCRetrofitClient(int type) {
        String baseUrl = HostConfig.instance.resolve(type);
        synchronized (SERVICES) {
            ApiXCService cached = SERVICES.get(baseUrl);
            if (cached == null) {
                if (client == null) {
                    client = new OkHttpClient.Builder()
                            .connectTimeout(15, TimeUnit.SECONDS)
                            .readTimeout(15, TimeUnit.SECONDS)
                            .build();
                }
                cached = new Retrofit.Builder()
                        .baseUrl(baseUrl)
                        .client(client)
                        .addConverterFactory(GsonConverterFactory.create())
                        .build()
                        .create(ApiXCService.class);
                SERVICES.put(baseUrl, cached);
            }
            service = cached;
        }
    }

    public ApiXCService getService() {
        return service;
    }
}

/*
 * Resolves and caches the API host that other code reads back through getBaseUrl. setConfig copies
 * the debug flag into the shared YConfig singleton and then synchronously asks the domain endpoint
 * for a host. If the JSON reply has code 200 and a non-empty "data" string, that host is stored in
 * the default MMKV under "base_url_ext". Any failure leaves the stored value as it was, and
 * setContext only publishes a Context into YConfig.
 */
package com.dorvonix.ok;

import android.content.Context;

import com.dorvonix.ok.yapi.BuConfig;
import com.tencent.mmkv.MMKV;

import app.core.analytics.net.HostConfig;

import java.util.LinkedHashMap;
import java.util.concurrent.TimeUnit;

import netlib.api.core.config.HeaderInterceptor;
import netlib.api.core.config.YConfig;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import org.json.JSONObject;

public final class XokUtils {
    public static final XokUtils INSTANCE;

    /**
     * Reads the host last written by fetchDomain, falling back to the fixed default until a fetch
     * has succeeded.
     */
    public final String getBaseUrl() {
        MMKV mmkv = MMKV.defaultMMKV();
        return mmkv.decodeString(
                "base_url_ext",
                "default-host.example"
        );
    }

    /**
     * fetchDomain makes a blocking network call, taking up to 3 s to connect plus 3 s to read. Android
     * rejects network calls on the main thread, so call this from a worker.
     */
    public final void setConfig(final BuConfig config) {
        // Must run before fetchDomain, because the endpoint choice there reads YConfig's isDebug.
        YConfig.getInstance().isDebug = config.isDebug();
        this.fetchDomain();
    }

    public final void setContext(Context context) {
        YConfig.getInstance().context = context;
    }

    private final void fetchDomain() {
        try {
            JSONObject jsonObject;
            OkHttpClient client = this.buildClient();
            // With the HostConfig.HOST_SETTING system property set, the path is appended straight
            // to resolve(2), so that result needs its own trailing slash; otherwise the debug or
            // release host gets "/v1/common/domain".
            Request request = new Request.Builder()
                    .url((System.getProperty(HostConfig.HOST_SETTING) != null ? HostConfig.instance.resolve(2) + "v1/common/domain"
                            : (YConfig.getInstance().isDebug ? "https://t-api.service-host.example" : "https://api.service-host.example") + "/v1/common/domain")).build();
            Call call = client.newCall(request);
            // Blocks until the reply arrives or a 3 s timeout hits; a null body or non-JSON text
            // throws into the catch below.
            final ResponseBody body = call.execute().body();
            jsonObject = new JSONObject(body.string());
            // Checks the "code" field in the JSON, not the HTTP status: {"code":500} returns
            // without touching the cache, and a missing "code" throws JSONException, which is
            // caught.
            if (jsonObject.getInt("code") != 200) {
                return;
            }
            String data = jsonObject.getString("data");
            // An empty "data" keeps the previously cached host rather than overwriting it with "".
            if (data != null && data.length() != 0) {
                // Because data is a String, the String overload stores it, which is the form
                // decodeString in getBaseUrl reads back.
                final Object value = data;
                MMKV mmkv = MMKV.defaultMMKV();
                if (value instanceof Boolean) {
                    mmkv.encode("base_url_ext", ((Boolean) value).booleanValue());
                    return;
                }
                if (value instanceof Float) {
                    mmkv.encode("base_url_ext", ((Float) value).floatValue());
                    return;
                }
                if (value instanceof Double) {
                    mmkv.encode("base_url_ext", ((Double) value).doubleValue());
                    return;
                }
                if (value instanceof Integer) {
                    mmkv.encode("base_url_ext", ((Integer) value).intValue());
                    return;
                }
                if (value instanceof Long) {
                    mmkv.encode("base_url_ext", ((Long) value).longValue());
                    return;
                }
                if (value instanceof String) {
                    mmkv.encode("base_url_ext", (String) value);
                } else if (value instanceof byte[]) {
                    mmkv.encode("base_url_ext", (byte[]) value);
                }
            }
        } catch (Exception ignored) {
            return;
        }
    }

    /**
     * Builds a new client on each fetch: a HeaderInterceptor with an empty header map, BASIC
     * request logging, 3 s connect and read timeouts, and retry on connection failure.
     */
    private final OkHttpClient buildClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        interceptor.level(HttpLoggingInterceptor.Level.BASIC);
        builder.addInterceptor(new HeaderInterceptor(new LinkedHashMap<>())).addInterceptor(interceptor).connectTimeout(3L, TimeUnit.SECONDS)
                .readTimeout(3L, TimeUnit.SECONDS).retryOnConnectionFailure(true);
        return builder.build();
    }

    static {
        // Eager singleton created when the class loads.
        INSTANCE = new XokUtils();
    }
}

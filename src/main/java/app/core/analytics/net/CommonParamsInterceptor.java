/*
 * Rewrites each outgoing request's URL, puts every entry of the given map into its query, and
 * passes the request on down the chain.
 */
package app.core.analytics.net;

import java.io.IOException;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/** Adds the common params (the token) to the query of every request. */
public final class CommonParamsInterceptor implements Interceptor {
    /**
     * The map is kept by reference, so later changes to it reach the requests that follow.
     */
    private final Map<String, Object> params;

    public CommonParamsInterceptor(Map<String, Object> params) {
        this.params = params;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        HttpUrl.Builder url = request.url().newBuilder();
        for (Map.Entry<String, Object> e : params.entrySet()) {
            // setQueryParameter replaces any value the URL already has for the key, and a null
            // value is sent as the text "null".
            url.setQueryParameter(e.getKey(), String.valueOf(e.getValue()));
        }
        return chain.proceed(request.newBuilder().url(url.build()).build());
    }
}

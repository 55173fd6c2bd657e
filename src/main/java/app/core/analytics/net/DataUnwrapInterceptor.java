/*
 * Rewrites successful JSON responses so that a "data" field with empty text is removed before the
 * body reaches the converter.
 */
package app.core.analytics.net;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public final class DataUnwrapInterceptor implements Interceptor {
    
    @Override
    public Response intercept(Chain chain) throws IOException {
        Response response = chain.proceed(chain.request());
        // Only HTTP 200 with a body is touched; other responses pass through unchanged.
        if (response.code() == 200 && response.body() != null) {
            try {
                ResponseBody responseBody = response.body();
                // A length of 0 skips parsing, while an unknown length (-1) is still read.
                if (responseBody.contentLength() != 0L) {
                    String body = responseBody.string();
                    JSONObject json = new JSONObject(body);
                    Object data = json.opt("data");
                    // Drop a "data" field whose text is empty
                    if (data != null && (data.toString().length() == 0)) {
                        json.remove("data");
                    }
                    // string() consumed the original body, so a new body with the same content
                    // type must replace it.
                    ResponseBody newBody = ResponseBody.Companion.create(json.toString(), responseBody.contentType());
                    response = response.newBuilder().body(newBody).build();
                }
            } catch (JSONException e) {
                // A body that is no JSON object fails the call as an IOException
                throw new IOException(e);
            }
        }

        return response;
    }
}

package com.talrevo.base.yapi

import app.core.analytics.net.CookieApiClient
import app.core.analytics.net.HostConfig
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

/**
 * The SDK's plain requests (host type 2), sent through the same client as its Retrofit services
 * (common params, cookie jar). The answer's text goes through [mapper]; its "code" becomes the
 * result's code. A request that fails gives code "-1" and the error as message.
 */
object YHttp {
    suspend fun call(
        path: String,
        query: Map<String, Any?>,
        body: String? = null,
        mapper: (String) -> String = { it }
    ): YResp = withContext(Dispatchers.IO) {
        try {
            val url = HostConfig.instance.resolve(2).toHttpUrl().newBuilder().addPathSegments(path)
            query.forEach { (k, v) -> if (v != null) url.addQueryParameter(k, v.toString()) }
            val request = Request.Builder().url(url.build())
            if (body != null) request.post(body.toRequestBody("application/json; charset=utf-8".toMediaType()))
            CookieApiClient(2).buildOkHttpClient().newCall(request.build()).execute().use { response ->
                val text = mapper(response.body?.string() ?: "")
                YResp(JSONObject(text).opt("code")?.toString() ?: response.code.toString(), text)
            }
        } catch (e: Exception) {
            YResp("-1", e.toString())
        }
    }
}

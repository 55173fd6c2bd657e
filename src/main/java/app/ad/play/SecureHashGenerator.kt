package app.ad.play

import com.talrevo.base.ext.sha256
import org.json.JSONObject

/** Signs a request: the params plus "ts" and "sign" = SHA-256 of prefix + "k=v&..." (keys sorted) + "ts=..". */
object SecureHashGenerator {
    fun body(prefix: String, params: Map<String, Any>): String {
        val ts = System.currentTimeMillis()
        val text = params.toSortedMap().entries.joinToString("&", prefix, "&ts=$ts") { "${it.key}=${it.value}" }
        return JSONObject(params).put("ts", ts).put("sign", sha256(text)).toString()
    }
}

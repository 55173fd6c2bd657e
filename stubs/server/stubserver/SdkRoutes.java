/*
 * Device state is shared through the static maps: register gives each fingerprint one fid.
 * loginById and tags answer 404 for a fid not found there, and adx/meta gives no data for one.
 * loginById also records each token's issue time, which luck/load checks only when a token is
 * passed, using token_ttl_ms while tokenTtlMs is negative. report picks its case by query keys,
 * checked in the order wifi, os, app_source. It also needs a sign: the SHA-256 hex of the body's
 * other keys, sorted and joined as key=value with "&", then "&ts=" and ts. So {b:2, a:1, ts:5} is
 * signed over "a=1&b=2&ts=5". sdk.json is read again on each use.
 */
package stubserver;

import static stubserver.StubServer.Response.result;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The SDK's services: device registration (fids by fingerprint), user tokens, the switch config
 * (sent as Base64 of its JSON, as the SDK's decode expects), region, settings, attribution, tags,
 * the domain endpoint and the time endpoint. What they serve comes from stubs/data/sdk/sdk.json.
 */
public final class SdkRoutes {
    /** fingerprint -> fid */
    static final Map<String, String> fids = new ConcurrentHashMap<>();
    /** The device reports received, by device id. */
    static final Map<String, Map<String, String>> devices = new ConcurrentHashMap<>();
    /** token -> time issued */
    static final Map<String, Long> tokens = new ConcurrentHashMap<>();
    /** How long a token is valid; starts as the data file's token_ttl_ms. */
    public static volatile long tokenTtlMs = -1;

    private SdkRoutes() {
    }

    static void register(StubServer s) {
        s.route("track/v2/register", req -> {
            JsonObject body = json(req.body);
            String fp = str(body, "fingerprint");
            if (fp.isEmpty()) return result(400, "fingerprint missing", null);
            String fid = fids.computeIfAbsent(fp, k -> "F" + UUID.randomUUID().toString().replace("-", "").substring(0, 16));
            JsonObject data = new JsonObject();
            data.addProperty("fid", fid);
            data.addProperty("fingerprint", fp);
            data.addProperty("register_time", System.currentTimeMillis());
            return result(200, "ok", data);
        });
        s.route("sdk/v1/report", SdkRoutes::report);
        s.route("user/v1/loginById", req -> {
            if (!fids.containsValue(str(json(req.body), "fid"))) return result(404, "unknown fid", null);
            String token = UUID.randomUUID().toString();
            tokens.put(token, System.currentTimeMillis());
            JsonObject data = new JsonObject();
            data.addProperty("token", token);
            return result(200, "ok", data);
        });
        s.route("zero/v1/luck/load", req -> {
            String token = req.query.get("token");
            if (token != null && !tokenValid(token)) return result(401, "token invalid", null);
            return result(200, "ok", switchFor(req.query.get("appSource")));
        });
        s.route("track/tags", req -> {
            JsonObject body = json(req.body);
            if (!fids.containsValue(str(body, "fid"))) return result(404, "unknown fid", null);
            return result(200, "ok", section("tags").get(str(body, "channel")));
        });
        s.route("track/adx/meta", req -> {
            JsonObject body = json(req.body);
            boolean known = fids.containsValue(str(body, "fid"));
            return result(200, "ok", known ? section("attribution").get(str(body, "channel")) : null);
        });
        s.route("app-customer-web/channel/black-match", req -> {
            JsonObject data = new JsonObject();
            data.addProperty("flag", inRegion(req.query.get("channel")));
            data.addProperty("ts", System.currentTimeMillis());
            return result(200, "ok", data);
        });
        s.route("app/v1/settings", req -> result(200, "ok", section("settings").get(String.valueOf(req.query.get("appSource")))));
        s.route("app/v1/area", req -> result(200, "ok", new JsonPrimitive(inRegion(req.query.get("channel")) ? "1" : "0")));
        s.route("v1/common/domain", req -> result(200, "ok", data().get("domain")));
        s.route("rest/api3.do", req -> {
            JsonObject data = new JsonObject();
            data.addProperty("t", String.valueOf(System.currentTimeMillis()));
            JsonObject out = new JsonObject();
            out.add("data", data);
            return StubServer.Response.json(out.toString());
        });
    }

    /** The signed reports; the query's keys tell which one it is. */
    private static StubServer.Response report(StubServer.Request req) throws IOException {
        JsonObject body = json(req.body);
        if (!signOk(body)) return result(403, "bad sign", null);
        Map<String, String> q = req.query;
        if (q.containsKey("wifi")) { // startup: "1" inside the region, "0" outside
            JsonObject out = new JsonObject();
            out.addProperty("code", inRegion(q.get("channel")) ? "1" : "0");
            return StubServer.Response.json(out.toString());
        }
        if (q.containsKey("os")) { // channel upload: the switch config of the app source
            return result(200, "ok", switchFor(q.get("appSource")));
        }
        if (q.containsKey("app_source")) { // app source report of a registered device
            return fids.containsValue(q.get("fid")) ? result(200, "ok", null) : result(404, "unknown fid", null);
        }
        // device report: kept by device id (the device must carry its id)
        if (!q.containsKey("device_id")) return result(400, "device_id missing", null);
        devices.put(q.get("device_id"), new java.util.HashMap<>(q));
        return result(200, "ok", null);
    }

    private static boolean signOk(JsonObject body) {
        if (!body.has("sign") || !body.has("ts")) return false;
        TreeMap<String, String> sorted = new TreeMap<>();
        for (Map.Entry<String, JsonElement> e : body.entrySet()) {
            if (!e.getKey().equals("sign") && !e.getKey().equals("ts")) sorted.put(e.getKey(), e.getValue().getAsString());
        }
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> e : sorted.entrySet()) {
            text.append(text.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
        }
        text.append("&ts=").append(body.get("ts").getAsString());
        return sha256(text.toString()).equals(body.get("sign").getAsString());
    }

    private static boolean tokenValid(String token) throws IOException {
        Long issued = tokens.get(token);
        long ttl = tokenTtlMs >= 0 ? tokenTtlMs : data().get("token_ttl_ms").getAsLong();
        return issued != null && System.currentTimeMillis() - issued < ttl;
    }

    private static boolean inRegion(String channel) throws IOException {
        for (JsonElement c : data().getAsJsonArray("region_channels")) {
            if (c.getAsString().equals(channel)) return true;
        }
        return false;
    }

    /** The switch config of an app source as Base64 of its JSON; "" when it has none. */
    private static JsonElement switchFor(String appSource) throws IOException {
        JsonElement entry = section("switch").get(String.valueOf(appSource));
        String text = entry == null ? "" : Base64.getEncoder().encodeToString(entry.toString().getBytes(StandardCharsets.UTF_8));
        return new JsonPrimitive(text);
    }

    private static JsonObject section(String name) throws IOException {
        return data().getAsJsonObject(name);
    }

    private static JsonObject data() throws IOException {
        return json(StubServer.readData("sdk/sdk.json"));
    }

    private static JsonObject json(String text) {
        JsonElement e = text == null || text.isEmpty() ? null : JsonParser.parseString(text);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static String sha256(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}

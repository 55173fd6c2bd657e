package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The app backend's "mine" endpoints: the update config (app/update, from the config data file
 * chosen by {@link #updateConfig}), feedback (app/feedback, kept in {@link #FEEDBACK}) and the
 * agreement pages (agreement/*.html, from the HTML files in stubs/data/mine).
 */
public final class MineRoutes {
    /** The data file the update endpoint answers from (the server's current config). */
    public static volatile String updateConfig = "mine/update.json";
    /** Every feedback body received, oldest first. */
    public static final List<String> FEEDBACK = Collections.synchronizedList(new ArrayList<>());

    private static final Gson GSON = new Gson();

    private MineRoutes() {
    }

    static void register(StubServer s) {
        s.route("app/update", req -> {
            JsonObject request = GSON.fromJson(req.body, JsonObject.class);
            JsonObject config = GSON.fromJson(StubServer.readData(updateConfig), JsonObject.class);
            JsonObject data = new JsonObject();
            boolean known = request != null && request.has("configKey")
                    && config.get("configKey").getAsString().equals(request.get("configKey").getAsString());
            data.addProperty("status", known ? config.get("status").getAsInt() : 0);
            if (known) data.addProperty("configValue", config.get("configValue").toString());
            return StubServer.Response.result(200, "ok", data);
        });
        s.route("app/feedback", req -> {
            FEEDBACK.add(req.body);
            return StubServer.Response.result(200, "ok", GSON.toJsonTree("感谢您的反馈（第" + FEEDBACK.size() + "条）"));
        });
        s.route("agreement/", req -> {
            String name = req.path.substring("agreement/".length());
            if (!name.matches("[a-z_]+\\.html") || !Files.exists(StubServer.dataDir().resolve("mine").resolve(name))) {
                return new StubServer.Response(404, "text/plain", "no page".getBytes(StandardCharsets.UTF_8));
            }
            return new StubServer.Response(200, "text/html; charset=utf-8",
                    StubServer.readData("mine/" + name).getBytes(StandardCharsets.UTF_8));
        });
    }
}

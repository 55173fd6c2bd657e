/*
 * Each handler reads catalogue.json again on every request, so a change to that file shows on the
 * next call. Entries are kept when the query's id equals their parent or cat. page keeps entries
 * px*ps up to (px+1)*ps, so px=1 with ps=10 keeps entries 10 to 19, and a px or ps that is not a
 * number throws.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * The video catalogue (host type 2) from stubs/data/catalogue: "video/sub" lists the categories
 * under a parent id, "video/list" the videos of one category, both paged by px (page index) and
 * ps (page size). Each video's url and pvurl point back at this server ("catalogue/files/<id>.mp4|png").
 */
final class CatalogueRoutes {
    private static final String FILES = "catalogue/files/";

    private CatalogueRoutes() {
    }

    static void register(StubServer s) {
        s.route("video/sub", req -> {
            JsonArray cols = new JsonArray();
            for (JsonElement e : catalogue().getAsJsonArray("categories")) {
                JsonObject c = e.getAsJsonObject();
                if (c.get("parent").getAsString().equals(req.query.get("id"))) {
                    JsonObject col = new JsonObject();
                    col.add("id", c.get("id"));
                    col.add("name", c.get("name"));
                    cols.add(col);
                }
            }
            JsonObject data = new JsonObject();
            data.add("cols", page(cols, req));
            return StubServer.Response.result(200, "ok", data);
        });
        s.route("video/list", req -> {
            String base = "http://" + req.headers.get("host") + "/" + FILES;
            JsonArray videos = new JsonArray();
            for (JsonElement e : catalogue().getAsJsonArray("videos")) {
                JsonObject v = e.getAsJsonObject();
                if (v.get("cat").getAsString().equals(req.query.get("id"))) {
                    JsonObject dto = new JsonObject();
                    dto.add("id", v.get("id"));
                    dto.add("nm", v.get("nm"));
                    dto.addProperty("url", base + v.get("id").getAsString() + ".mp4");
                    dto.addProperty("pvurl", base + v.get("id").getAsString() + ".png");
                    dto.add("song", v.get("song"));
                    videos.add(dto);
                }
            }
            return StubServer.Response.result(200, "ok", page(videos, req));
        });
        // "<video id>.mp4" is the video's file, "<video id>.png" its poster
        s.route(FILES, req -> {
            String name = req.path.substring(FILES.length());
            boolean poster = name.endsWith(".png");
            for (JsonElement e : catalogue().getAsJsonArray("videos")) {
                JsonObject v = e.getAsJsonObject();
                if (name.equals(v.get("id").getAsString() + (poster ? ".png" : ".mp4"))) {
                    Path file = StubServer.dataDir().resolve("catalogue/files").resolve(v.get(poster ? "poster" : "file").getAsString());
                    return new StubServer.Response(200, poster ? "image/png" : "video/mp4", Files.readAllBytes(file));
                }
            }
            return new StubServer.Response(404, "text/plain", new byte[0]);
        });
    }

    private static JsonObject catalogue() throws IOException {
        return JsonParser.parseString(StubServer.readData("catalogue/catalogue.json")).getAsJsonObject();
    }

    /** Page px (from 0) of ps entries; ps defaults to 10. */
    private static JsonArray page(JsonArray all, StubServer.Request req) {
        int px = Integer.parseInt(req.query.getOrDefault("px", "0"));
        int ps = Integer.parseInt(req.query.getOrDefault("ps", "10"));
        JsonArray out = new JsonArray();
        for (int i = px * ps; i < Math.min(all.size(), (px + 1) * ps); i++) {
            out.add(all.get(i));
        }
        return out;
    }
}

package stubserver;

import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The phone-number location service (host 3): "phone/address?number=..." answers the province,
 * city and carrier of the longest prefix of the number found in stubs/data/phone/prefixes.csv,
 * or a null "data" when no prefix matches.
 */
final class PhoneRoutes {
    private PhoneRoutes() {
    }

    static void register(StubServer s) throws IOException {
        Map<String, String[]> table = new LinkedHashMap<>();
        for (String line : StubServer.readData("phone/prefixes.csv").split("\n")) {
            String[] cols = line.trim().split(",");
            if (cols.length == 4 && !line.startsWith("#")) table.put(cols[0], cols);
        }
        s.route("phone/address", req -> {
            String number = req.query.getOrDefault("number", "").replaceAll("[^0-9]", "");
            // +86 / 0086 in front of a mobile number
            if (number.matches("(00)?861\\d{10}")) number = number.substring(number.length() - 11);
            for (int len = Math.min(number.length(), 7); len >= 3; len--) {
                String[] row = table.get(number.substring(0, len));
                if (row != null) {
                    JsonObject data = new JsonObject();
                    data.addProperty("province", row[1]);
                    data.addProperty("city", row[2]);
                    data.addProperty("sp", row[3]);
                    return StubServer.Response.result(200, "ok", data);
                }
            }
            return StubServer.Response.result(200, "unknown number", JsonNull.INSTANCE);
        });
    }
}

package app.core.analytics.net;

import java.util.HashMap;
import java.util.Map;

/**
 * Base URL (ending in "/") of each host type: 1 the app's backend, 2 the video catalogue and the SDK's
 * services, 3 the phone-number location service, 7 the analytics server. The setting "ldx.host"
 * (a system property) points every host type at one server; without it the defaults below apply.
 */
public final class HostConfig {
    public static final HostConfig instance = new HostConfig();
    public static final String HOST_SETTING = "ldx.host";

    private final Map<Integer, String> defaults = new HashMap<>();

    private HostConfig() {
        defaults.put(1, "https://app.service-host.example/");
        defaults.put(2, "https://api.service-host.example/");
        defaults.put(3, "https://phone.service-host.example/");
        defaults.put(7, "https://applog.example/");
    }

    public String resolve(int hostType) {
        String host = System.getProperty(HOST_SETTING);
        if (host != null && !host.isEmpty()) {
            return host.endsWith("/") ? host : host + "/";
        }
        String url = defaults.get(hostType);
        return url != null ? url : defaults.get(2);
    }
}

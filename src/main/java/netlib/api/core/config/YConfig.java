package netlib.api.core.config;

import android.content.Context;

/** The network library's settings: debug mode and the app's context. */
public final class YConfig {
    private static final YConfig INSTANCE = new YConfig();

    public boolean isDebug;
    public Context context;

    public static YConfig getInstance() {
        return INSTANCE;
    }
}

package lib.base.core.time;

import android.app.Application;
import android.provider.Settings;

import com.talrevo.base.ybase.YBastApp;

public final class TimeHelper {
    private TimeHelper() {
    }

    /** Whether the device takes its time from the network (automatic date and time). */
    public static boolean isEnabled() {
        Application app = YBastApp.yApp;
        return app != null && Settings.Global.getInt(app.getContentResolver(), Settings.Global.AUTO_TIME, 0) == 1;
    }
}

package lib.base.core.util;

import android.content.res.Resources;

public final class DensityUtils {
    private DensityUtils() {
    }

    /** dp in pixels on this screen. */
    public static int dp(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}

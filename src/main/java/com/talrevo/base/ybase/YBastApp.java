package com.talrevo.base.ybase;

import android.app.Application;

/** The application the SDK works in; the app sets it in its main process. */
public final class YBastApp {
    public static Application yApp;

    private YBastApp() {
    }
}

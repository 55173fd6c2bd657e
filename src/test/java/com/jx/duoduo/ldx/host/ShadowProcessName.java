package com.jx.duoduo.ldx.host;

import android.app.Application;
import android.content.Context;

import com.jx.duoduo.ldx.appdy.MyXCApplication;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplication;

/**
 * The host's answer to "which process is this": on a device MyXCApplication reads it from
 * /proc/self/cmdline; under Robolectric that file is the JVM's, so the host gives the process name
 * Android gives the app's main process.
 */
@Implements(MyXCApplication.class)
public class ShadowProcessName extends ShadowApplication {
    @Implementation
    public String getCurrentProcessName(Context context) {
        return Application.getProcessName();
    }
}

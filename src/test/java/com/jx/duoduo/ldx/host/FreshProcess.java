package com.jx.duoduo.ldx.host;

import org.greenrobot.eventbus.EventBus;
import org.koin.core.context.GlobalContext;
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.shadows.ShadowProcess;

import java.io.IOException;
import java.lang.reflect.Field;

import stubserver.StubServer;

/**
 * Robolectric keeps one JVM for many tests, where a device starts a new process each time: before
 * each test's Application is created, the process-wide state the app starts (Koin, the default
 * EventBus) is dropped, as a new process would have it; android.os.Process.myPid() is this JVM's pid,
 * so libraries that read /proc/&lt;pid&gt; find it. The app is pointed at the local server stand-in
 * before it starts, so no test reaches the app's outside hosts.
 */
public class FreshProcess implements TestEnvironmentLifecyclePlugin {
    @Override
    public void onSetupApplicationState() {
        ShadowProcess.setPid((int) ProcessHandle.current().pid());
        try {
            StubServer.start();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        GlobalContext.INSTANCE.stopKoin();
        try {
            Field field = EventBus.class.getDeclaredField("defaultInstance");
            field.setAccessible(true);
            field.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}

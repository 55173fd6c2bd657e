/*
 * Starts the real app under Robolectric and checks what its start leaves behind and where the
 * launcher leads. The first test reads process-wide state after MyXCApplication runs:
 * YBastApp.yApp, the Koin root scope, the stored channel, GlobalConfig and posted notifications.
 * The second builds SplashActivity, follows the activity it starts and checks that MainActivity
 * opens on the home tab.
 */
package com.jx.duoduo.ldx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.jx.duoduo.ldx.appdy.MyXCApplication;
import com.jx.duoduo.ldx.ui.MainActivity;
import com.jx.duoduo.ldx.ui.home.HomeFragment;
import com.jx.duoduo.ldx.ui.splash.SplashActivity;
import com.jx.duoduo.ldx.util.ChannelUtil;
import com.jx.duoduo.ldx.util.MmkvUtil;
import com.jx.duoduo.ldx.vm.MainViewModel;
import com.support.kit.base.core.config.GlobalConfig;
import com.talrevo.base.ybase.YBastApp;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.core.context.GlobalContext;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @BeforeClass
    public static void server() throws Exception {
        StubServer.start();
    }

    @Test
    public void applicationStartsItsParts() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof MyXCApplication);
        assertEquals(app, YBastApp.yApp);
        // Resolving MainViewModel from the Koin root scope shows the app's modules were loaded;
        // getKotlinClass turns the Java class into the KClass that Koin asks for.
        assertNotNull(GlobalContext.INSTANCE.get().getScopeRegistry().getRootScope().get(
                kotlin.jvm.JvmClassMappingKt.getKotlinClass(MainViewModel.class), null, null));
        // The channel must be saved under dst_chl during start.
        assertEquals(ChannelUtil.getChannel(app), MmkvUtil.getString("dst_chl"));
        assertNotNull(GlobalConfig.INSTANCE.getCurrent());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The start must have posted at least one notification.
        assertFalse(shadowOf(nm).getAllNotifications().isEmpty());
    }

    @Test
    public void launcherOpensMainOnTheHomeTab() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // MainActivity is built from the very intent the splash started, so any extras it set
        // reach MainActivity.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertTrue(splash.isFinishing());
        assertTrue(main.findViewById(R.id.ll_one).isSelected());
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fl_container) instanceof HomeFragment);
    }
}

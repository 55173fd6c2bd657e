/*
 * Starts the app the way the launcher would and prints the visible view tree as text. main starts
 * the server, runs launch through JUnitCore, prints each failure and exits with a status. launch
 * finds the MAIN/LAUNCHER activity, builds it and follows one started activity. It then lets
 * main-looper work run for a while, lays out the window at 1080 by 1920 and hands the content view
 * to dump.
 */
package com.jx.duoduo.ldx.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import stubserver.StubServer;

/**
 * The start: runs the stub server, starts the app under Robolectric as the launcher does (its
 * Application, then the MAIN/LAUNCHER activity and what that opens) and prints the screen shown.
 * Not matched by surefire's includes, so `mvn test` leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenDump {

    public static void main(String[] args) throws Exception {
        StubServer.start();
        Result r = new JUnitCore().run(ScreenDump.class);
        for (Failure f : r.getFailures()) {
            System.err.println(f.getTestHeader());
            System.err.println(f.getTrace());
        }
        // The exit status is 0 only when every test passed, and 1 otherwise.
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void launch() throws Exception {
        // The server is started here too, so launch also works when a JUnit runner runs it without
        // main.
        StubServer.start();
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg);
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
        // The first match is taken; with no launcher activity, get(0) throws
        // IndexOutOfBoundsException.
        String cls = found.get(0).activityInfo.name;
        System.out.println("Application: " + RuntimeEnvironment.getApplication().getClass().getName());
        System.out.println("Launcher: " + cls);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(cls);
        Activity activity = Robolectric.buildActivity(launcher, new Intent(main).setClassName(pkg, cls)).setup().get();
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Only one hop is followed: an activity that the opened one starts is not built.
        if (next != null) {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> nextClass = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            activity = Robolectric.buildActivity(nextClass, next).setup().get();
            System.out.println("Opened: " + nextClass.getName());
        }
        // 300 passes of draining the main looper and sleeping 10 ms, at least 3 s in all.
        for (int i = 0; i < 300; i++) {  // let the requests to the stub server come back
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        View root = activity.getWindow().getDecorView();
        // Measure and layout at exactly 1080 by 1920 give the views sizes before the tree is
        // printed.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        StringBuilder sb = new StringBuilder();
        dump(activity.findViewById(android.R.id.content), 0, sb);
        System.out.print(sb);
    }

    /**
     * Prints one line per visible view, indented two spaces per depth. Each line holds the class
     * name, then #entry-name (or #0x plus the hex id when the id has no entry), then the quoted
     * text for a TextView. For example, a LinearLayout with id ll_one at depth 1 gives "
     * LinearLayout #ll_one". A view that is not VISIBLE is skipped together with all its children.
     */
    private static void dump(View v, int depth, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) return;
        sb.append("  ".repeat(depth)).append(v.getClass().getSimpleName());
        if (v.getId() != View.NO_ID) {
            try {
                sb.append(" #").append(v.getResources().getResourceEntryName(v.getId()));
            } catch (Resources.NotFoundException e) {
                sb.append(" #0x").append(Integer.toHexString(v.getId()));
            }
        }
        if (v instanceof TextView) sb.append(" \"").append(((TextView) v).getText()).append('"');
        sb.append('\n');
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), depth + 1, sb);
        }
    }
}

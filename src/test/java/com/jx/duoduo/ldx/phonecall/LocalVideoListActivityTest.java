/*
 * Checks the screen that lists local videos to pick one as the call video. Each test inserts rows
 * into the provider registered under the MediaStore authority, giving each row only a duration,
 * then builds the activity so it reads them at setup. It then inspects the grid or clicks its
 * first item. setUp makes the app the default dialer, so a pick goes straight to the confirm
 * dialog. The role test replaces that package to see the role request and both of its answers.
 */
package com.jx.duoduo.ldx.phonecall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.telecom.TelecomManager;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.jx.duoduo.ldx.R;
import com.jx.duoduo.ldx.util.MmkvUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LocalVideoListActivityTest {
    private Context app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // This is registered before any activity is built, so the query the activity makes at
        // setup sees only the rows this test inserted.
        Robolectric.setupContentProvider(FakeMediaStore.class, MediaStore.AUTHORITY);
        // While the app is the default dialer, a pick skips the role request and opens the confirm
        // dialog directly.
        shadowOf((TelecomManager) app.getSystemService(Context.TELECOM_SERVICE)).setDefaultDialerPackage(app.getPackageName());
    }

    private Uri video(long ms) {
        ContentValues values = new ContentValues();
        // Only the duration in milliseconds is set, and it is the column the 15–30 s filter is
        // checked against.
        values.put("duration", ms);
        return app.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
    }

    private RecyclerView grid(Activity activity) {
        return activity.findViewById(R.id.rcv_local_video);
    }

    private void pickFirst(Activity activity) {
        RecyclerView grid = grid(activity);
        // An off-screen RecyclerView has no child views until it is measured and laid out; without
        // this, findViewHolderForAdapterPosition(0) returns null.
        grid.measure(1080, 1920);
        grid.layout(0, 0, 1080, 1920);
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
    }

    /** Of videos of 10, 20 and 40 s only the 20 s one is listed; picking it saves it as the call video. */
    @Test
    public void picksTheOnlyVideoBetween15And30Seconds() {
        video(10_000);
        Uri twenty = video(20_000);
        video(40_000);
        ActivityController<LocalVideoListActivity> controller = Robolectric.buildActivity(LocalVideoListActivity.class).setup();
        LocalVideoListActivity activity = controller.get();
        assertEquals(1, grid(activity).getAdapter().getItemCount());

        pickFirst(activity);
        // The pick opens a confirm dialog, and its sure button saves the choice; idling the main
        // looper then runs whatever the click posted before the checks.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The saved value is the exact content URI that insert returned for the 20 s row.
        assertEquals(twenty.toString(), MmkvUtil.getString("CallPhoneVideo"));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    /** Not the default dialer: the pick asks for the role; refused, the explanation shows; granted, the confirm dialog. */
    @Test
    public void pickAsksForTheDefaultDialerRole() {
        // Another package now holds the dialer role, so a pick has to ask for it first.
        shadowOf((TelecomManager) app.getSystemService(Context.TELECOM_SERVICE)).setDefaultDialerPackage("com.android.dialer");
        ResolveInfo dialerSettings = new ResolveInfo();
        dialerSettings.activityInfo = new ActivityInfo();
        dialerSettings.activityInfo.packageName = "com.android.settings";
        dialerSettings.activityInfo.name = "DefaultDialerSettings";
        // The shadow package manager resolves nothing by default, so an activity for the
        // change-dialer intent is added here.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(TelecomManager.ACTION_CHANGE_DEFAULT_DIALER), dialerSettings);
        video(20_000);
        LocalVideoListActivity activity = Robolectric.buildActivity(LocalVideoListActivity.class).setup().get();
        pickFirst(activity);

        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(TelecomManager.ACTION_CHANGE_DEFAULT_DIALER, request.intent.getAction());
        assertEquals(app.getPackageName(), request.intent.getStringExtra(TelecomManager.EXTRA_CHANGE_DEFAULT_DIALER_PACKAGE_NAME));
        // A refusal brings up the explanation dialog, whose cancel button is hidden; a grant
        // brings up the confirm dialog, whose cancel button is visible.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancel).getVisibility());
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null);
        assertEquals(View.VISIBLE, ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancel).getVisibility());
    }

    /** The 15-30 s bounds are inclusive; without such videos the empty view shows instead of the grid. */
    @Test
    public void boundsAreInclusiveAndEmptyViewShowsWhenNoneFit() {
        // This activity is built before any insert, so the provider is empty and the no-video view
        // replaces the grid.
        LocalVideoListActivity empty = Robolectric.buildActivity(LocalVideoListActivity.class).setup().get();
        assertEquals(View.GONE, grid(empty).getVisibility());
        assertEquals(View.VISIBLE, empty.findViewById(R.id.ll_no_video).getVisibility());

        // Worked bounds: 14 999 ms and 30 001 ms fall outside, while 15 000 ms and 30 000 ms are
        // kept, which gives the 2 items counted below.
        video(14_999);
        video(15_000);
        video(30_000);
        video(30_001);
        LocalVideoListActivity listed = Robolectric.buildActivity(LocalVideoListActivity.class).setup().get();
        assertEquals(2, grid(listed).getAdapter().getItemCount());
        assertEquals(View.GONE, listed.findViewById(R.id.ll_no_video).getVisibility());
    }
}

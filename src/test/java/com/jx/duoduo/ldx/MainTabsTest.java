/*
 * Drives MainActivity's bottom tabs. Clicks on the tab containers switch the fragment shown in
 * fl_container and mark the tab selected, along with its text colour. A new intent returns to
 * home, and the back button needs two presses to finish. Fragment changes are committed
 * asynchronously, so each check after a click first executes pending transactions.
 */
package com.jx.duoduo.ldx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.jx.duoduo.ldx.ui.MainActivity;
import com.jx.duoduo.ldx.ui.home.HomeFragment;
import com.jx.duoduo.ldx.ui.mine.MineFragment;
import com.jx.duoduo.ldx.ui.ring.RingFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MainTabsTest {
    /**
     * Raw colour resource ids for selected and unselected tab text; getColor resolves them, so
     * they must match the built resources.
     */
    private static final int SELECTED = 0x7f05003d;
    private static final int NORMAL = 0x7f05003a;

    @BeforeClass
    public static void server() throws Exception {
        StubServer.start();
    }

    /**
     * Several fragments can be attached to the container, so the shown one is the first that is
     * not hidden; returns null when all are hidden.
     */
    private static Fragment shown(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f.getId() == R.id.fl_container && !f.isHidden()) return f;
        }
        return null;
    }

    private static int colour(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getCurrentTextColor();
    }

    @Test
    public void tabsSwitchAndANewIntentReturnsHome() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();

        main.findViewById(R.id.ll_three).performClick();
        main.getSupportFragmentManager().executePendingTransactions();
        assertTrue(shown(main) instanceof RingFragment);
        assertTrue(main.findViewById(R.id.ll_three).isSelected());
        assertFalse(main.findViewById(R.id.ll_one).isSelected());
        assertEquals(main.getColor(SELECTED), colour(main, R.id.tv_three));
        assertEquals(main.getColor(NORMAL), colour(main, R.id.tv_one));

        main.findViewById(R.id.ll_two).performClick();
        // Tab two's click leaves it unselected, unlike the other tabs.
        assertFalse(main.findViewById(R.id.ll_two).isSelected());

        main.findViewById(R.id.ll_four).performClick();
        main.getSupportFragmentManager().executePendingTransactions();
        assertTrue(shown(main) instanceof MineFragment);
        assertFalse(main.findViewById(R.id.ll_three).isSelected());

        // newIntent delivers a fresh intent to the running activity, which must switch back to
        // HomeFragment and restyle tab one.
        controller.newIntent(new Intent(main, MainActivity.class));
        main.getSupportFragmentManager().executePendingTransactions();
        assertTrue(shown(main) instanceof HomeFragment);
        assertTrue(main.findViewById(R.id.ll_one).isSelected());
        assertEquals(main.getColor(SELECTED), colour(main, R.id.tv_one));
    }

    @Test
    public void backTwiceExitsAndThePushExtraIsConsumed() {
        Intent push = new Intent().putExtra("intent", "home");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, push).setup().get();
        // MainActivity must remove the "intent" extra from its intent once it has read it.
        assertFalse(main.getIntent().hasExtra("intent"));

        main.onBackPressed();
        assertFalse(main.isFinishing());
        // The first back press only shows the toast; the second, right after, finishes the
        // activity.
        assertEquals("请再按一次退出程序", ShadowToast.getTextOfLatestToast());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}

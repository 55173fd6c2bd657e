/*
 * Hosts a bottom bar of four tabs (ll_one to ll_four) over one container, fl_container, holding up
 * to three fragments that are switched by hiding all of them and showing one in a single
 * transaction. initView creates the home fragment and shows it through setDefaultFragment, then
 * wires click handlers; three of them reset every tab's look with updateDefault before styling
 * their own. onCreate and onNewIntent both pass the incoming intent to dealPushResponse, which
 * finishes a lingering splash screen and reads the "intent" and "haotudata" extras. Views are
 * found through a per-activity id-to-view cache, and a two-step back press ends the activity.
 */
package com.jx.duoduo.ldx.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.blankj.utilcode.util.ObjectUtils;
import com.jx.duoduo.ldx.R;
import com.jx.duoduo.ldx.ui.base.BaseActivity;
import com.jx.duoduo.ldx.ui.home.HomeFragment;
import com.jx.duoduo.ldx.ui.mine.MineFragment;
import com.jx.duoduo.ldx.ui.ring.RingFragment;
import com.jx.duoduo.ldx.ui.splash.SplashActivity;
import com.jx.duoduo.ldx.util.XIActivityUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.LinkedHashMap;
import java.util.Map;

import com.gyf.immersionbar.ImmersionBar;

import androidx.fragment.app.FragmentTransaction;
import androidx.appcompat.app.AlertDialog;

public final class MainActivity extends BaseActivity {

    /**
     * Each fragment field stays null until its tab first adds it; hideFragment and the tab
     * handlers use null to tell "never added" from "added and now hidden".
     */
    private HomeFragment homeFragment;
    private RingFragment ringFragment;
    private MineFragment mineFragment;

    /**
     * Epoch-ms time of the last back press that showed the toast; it starts at 0, so the first
     * press always shows the toast.
     */
    private long firstTime;
    /**
     * Written to the saved state and read back from it under the key "last_position".
     */
    private int lastPosition;

    private Intent lastIntent;
    private String action;
    private AlertDialog.Builder builder;
    private boolean isNotSplash;
    private String haotudata;
    private long loadTime;
    private final Handler handler;
    private final String KEY_MSGID;
    private final String KEY_WHICH_PUSH_SDK;
    private final String KEY_TITLE;
    private final String KEY_CONTENT;
    private final String KEY_EXTRAS;
    /**
     * Id-to-view cache filled by _$_findCachedViewById; the constructor creates it, so it exists
     * before the first lookup.
     */
    public Map<Integer, View> _$_findViewCache;

    private final void handleOpenClick(Intent intent) {
    }


    public void initView(Bundle mBundle) {
        // Records when view setup started, in epoch ms; getLoadTime and setLoadTime expose it.
        this.loadTime = System.currentTimeMillis();
        // setDefaultFragment adds this.homeFragment without a null check, so the fragment must
        // exist before that call.
        if (this.homeFragment == null) {
            this.homeFragment = new HomeFragment();
        }
        this.setDefaultFragment();

        ((LinearLayout) _$_findCachedViewById(R.id.ll_one)).setOnClickListener(v -> {
            // Clicking the tab that is already selected returns at once, so no transaction is
            // committed and no analytics event is logged again.
            if (((LinearLayout) _$_findCachedViewById(R.id.ll_one)).isSelected())
                return;
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // Hides every fragment that was added; only the home one is shown below, and all of it
            // is committed together at the end.
            hideFragment(transaction);
            // Resets all four tabs to the unselected look first, so the selected styling applied
            // below is not overwritten.
            updateDefault();
            MobclickAgent.onEvent(this, "home");
            ImmersionBar statusBar = ImmersionBar.with(this);
            statusBar.statusBarDarkFont(true);
            statusBar.init();
            // Add the fragment on first use, otherwise just show it again
            if (homeFragment == null) {
                homeFragment = new HomeFragment();
                transaction.add(R.id.fl_container, homeFragment);
            } else {
                transaction.show(homeFragment);
            }
            ((TextView) _$_findCachedViewById(R.id.tv_one)).setTextColor(getResources().getColor(2131034173));
            ((ImageView) _$_findCachedViewById(R.id.iv_one)).setImageResource(2131492875);
            ((LinearLayout) _$_findCachedViewById(R.id.ll_one)).setSelected(true);
            // None of the hide, show or add calls above take effect in the fragment manager until
            // this commit.
            transaction.commit();
        });

        ((LinearLayout) _$_findCachedViewById(R.id.ll_two)).setOnClickListener(v -> {
            if (((LinearLayout) _$_findCachedViewById(R.id.ll_two)).isSelected())
                return;
        });

        ((LinearLayout) _$_findCachedViewById(R.id.ll_three)).setOnClickListener(v -> {
            if (((LinearLayout) _$_findCachedViewById(R.id.ll_three)).isSelected())
                return;
            // Same sequence as the home tab: hide all, reset the bar, log "ring", then add
            // ringFragment on its first visit or show it again.
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            hideFragment(transaction);
            updateDefault();
            MobclickAgent.onEvent(this, "ring");
            ImmersionBar statusBar = ImmersionBar.with(this);
            statusBar.statusBarDarkFont(true);
            statusBar.init();
            if (ringFragment == null) {
                ringFragment = new RingFragment();
                transaction.add(R.id.fl_container, ringFragment);
            } else {
                transaction.show(ringFragment);
            }
            ((TextView) _$_findCachedViewById(R.id.tv_three)).setTextColor(getResources().getColor(2131034173));
            ((ImageView) _$_findCachedViewById(R.id.iv_three)).setImageResource(2131492892);
            ((LinearLayout) _$_findCachedViewById(R.id.ll_three)).setSelected(true);
            transaction.commit();
        });

        ((LinearLayout) _$_findCachedViewById(R.id.ll_four)).setOnClickListener(v -> {
            if (((LinearLayout) _$_findCachedViewById(R.id.ll_four)).isSelected())
                return;
            // Same sequence again, logging "mine" and creating mineFragment on the first visit to
            // this tab.
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            hideFragment(transaction);
            updateDefault();
            MobclickAgent.onEvent(this, "mine");
            ImmersionBar statusBar = ImmersionBar.with(this);
            statusBar.statusBarDarkFont(true);
            statusBar.init();
            if (mineFragment == null) {
                mineFragment = new MineFragment();
                transaction.add(R.id.fl_container, mineFragment);
            } else {
                transaction.show(mineFragment);
            }
            ((TextView) _$_findCachedViewById(R.id.tv_four)).setTextColor(getResources().getColor(2131034173));
            ((ImageView) _$_findCachedViewById(R.id.iv_four)).setImageResource(2131492884);
            ((LinearLayout) _$_findCachedViewById(R.id.ll_four)).setSelected(true);
            transaction.commit();
        });
    }

    /**
     * Adds homeFragment without hiding anything, because no other fragment has been added yet. It
     * then styles ll_one with the same colour and image values the home tab handler uses.
     */
    private final void setDefaultFragment() {
        ImmersionBar statusBar = ImmersionBar.with(this);
        statusBar.statusBarDarkFont(true);
        statusBar.init();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.fl_container, this.homeFragment);
        transaction.commit();
        ((TextView) _$_findCachedViewById(R.id.tv_one)).setTextColor(getResources().getColor(2131034173));
        ((ImageView) _$_findCachedViewById(R.id.iv_one)).setImageResource(2131492875);
        ((LinearLayout) _$_findCachedViewById(R.id.ll_one)).setSelected(true);
    }

    /**
     * Puts all four tabs, ll_two included, into one shared unselected state: selection cleared,
     * one text colour for all of them, and a separate image per tab.
     */
    private final void updateDefault() {
        ((LinearLayout) _$_findCachedViewById(R.id.ll_one)).setSelected(false);
        ((LinearLayout) _$_findCachedViewById(R.id.ll_two)).setSelected(false);
        ((LinearLayout) _$_findCachedViewById(R.id.ll_three)).setSelected(false);
        ((LinearLayout) _$_findCachedViewById(R.id.ll_four)).setSelected(false);
        ((TextView) _$_findCachedViewById(R.id.tv_one)).setTextColor(getResources().getColor(2131034170));
        ((TextView) _$_findCachedViewById(R.id.tv_two)).setTextColor(getResources().getColor(2131034170));
        ((TextView) _$_findCachedViewById(R.id.tv_three)).setTextColor(getResources().getColor(2131034170));
        ((TextView) _$_findCachedViewById(R.id.tv_four)).setTextColor(getResources().getColor(2131034170));
        ((ImageView) _$_findCachedViewById(R.id.iv_one)).setImageResource(2131492874);
        ((ImageView) _$_findCachedViewById(R.id.iv_two)).setImageResource(2131492899);
        ((ImageView) _$_findCachedViewById(R.id.iv_three)).setImageResource(2131492891);
        ((ImageView) _$_findCachedViewById(R.id.iv_four)).setImageResource(2131492881);
    }

    /**
     * Hides only fragments that exist; a null field means that tab's fragment was never added, so
     * there is nothing to hide.
     */
    private final void hideFragment(FragmentTransaction transaction) {
        if (this.homeFragment != null) {
            transaction.hide(this.homeFragment);
        }
        if (this.ringFragment != null) {
            transaction.hide(this.ringFragment);
        }
        if (this.mineFragment != null) {
            transaction.hide(this.mineFragment);
        }
    }


    public int setLayoutId() {
        return 2131427361;
    }

    public void initData() {
    }


    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.handleOpenClick(this.getIntent());
        this.dealPushResponse(this.getIntent());

    }

    /**
     * Called with the launch intent from onCreate and with each new intent from onNewIntent.
     * isNotSplash is reset to false on every call and becomes true only when the "intent" extra
     * equals "home".
     */
    private final void dealPushResponse(Intent intent) {
        this.isNotSplash = false;
        // Finishes the splash activity tracked by XIActivityUtil when one is still open and not
        // already finishing, so it does not stay open behind this screen.
        Activity splashActivity = XIActivityUtil.Companion.getINSTANCE().getActivity(SplashActivity.class);
        if (splashActivity != null && !splashActivity.isFinishing()) {
            splashActivity.finish();
        }

        if (intent != null) {
            this.action = intent.getStringExtra("intent");
            this.haotudata = intent.getStringExtra("haotudata");
            // ObjectUtils.isNotEmpty is false for a null or empty string, so nothing below runs
            // unless the extra carries text.
            if (ObjectUtils.isNotEmpty(this.action)) {
                // Example: the extra "home" sets isNotSplash and clears lastIntent, so the
                // startActivity call below is skipped.
                if ("home".equals(this.action)) {
                    this.isNotSplash = true;
                    this.lastIntent = null;
                }

                if (this.lastIntent != null) {
                    this.startActivity(this.lastIntent);
                }

                // Removes the extra from the activity's stored intent, so a later
                // dealPushResponse(getIntent()) reads a null action and skips this block.
                this.getIntent().removeExtra("intent");

            }
        }

    }

    public void onDestroy() {
        super.onDestroy();
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return super.onKeyUp(keyCode, event);
    }

    // A second back press within two seconds closes the activity
    public void onBackPressed() {
        // Example: a press at 10000 ms with firstTime 0 gives a gap above 2000, so the toast shows
        // and firstTime becomes 10000. A press at 11500 gives 1500 and finishes; a gap of exactly
        // 2000 also finishes.
        long secondTime = System.currentTimeMillis();
        if (secondTime - this.firstTime > 2000L) {
            Toast.makeText(this, "\u8bf7\u518d\u6309\u4e00\u6b21\u9000\u51fa\u7a0b\u5e8f", Toast.LENGTH_SHORT).show();
            this.firstTime = secondTime;
        } else {
            this.finish();
        }

    }

    public final AlertDialog.Builder getBuilder() {
        return this.builder;
    }

    public final void setBuilder(AlertDialog.Builder builder) {
        this.builder = builder;
    }

    public final Handler getHandler() {
        return this.handler;
    }

    public final long getLoadTime() {
        return this.loadTime;
    }

    public final void setLoadTime(long loadTime) {
        this.loadTime = loadTime;
    }

    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under "last_position"; onRestoreInstanceState reads the same key back.
        outState.putInt("last_position", this.lastPosition);
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The framework passes a non-null bundle here; a missing key makes getInt return 0.
        this.lastPosition = savedInstanceState.getInt("last_position");
    }

    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // True when any tab other than ll_one is selected; when home is already selected, the
        // fragment switch below is skipped.
        boolean otherTabSelected = ((LinearLayout) _$_findCachedViewById(R.id.ll_three)).isSelected()
                || ((LinearLayout) _$_findCachedViewById(R.id.ll_two)).isSelected()
                || ((LinearLayout) _$_findCachedViewById(R.id.ll_four)).isSelected();
        // Switch back to the home tab when another tab is open
        if (otherTabSelected) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            hideFragment(transaction);
            updateDefault();
            MobclickAgent.onEvent(this, "home");
            ImmersionBar statusBar = ImmersionBar.with(this);
            // Unlike the tab click handlers, this path passes false for the dark status-bar font.
            statusBar.statusBarDarkFont(false);
            statusBar.init();
            if (this.homeFragment == null) {
                HomeFragment fragment = new HomeFragment();
                this.homeFragment = fragment;
                transaction.add(R.id.fl_container, fragment);
            } else {
                transaction.show(this.homeFragment);
            }

            ((TextView) _$_findCachedViewById(R.id.tv_one)).setTextColor(getResources().getColor(2131034173));
            ((ImageView) _$_findCachedViewById(R.id.iv_one)).setImageResource(2131492875);
            ((LinearLayout) _$_findCachedViewById(R.id.ll_one)).setSelected(true);
            transaction.commit();
        }

        // The new intent then goes through the same handling as the launch intent in onCreate,
        // after any tab switch.
        this.handleOpenClick(intent);
        this.dealPushResponse(intent);
    }


    public void _$_clearFindViewByIdCache() {
        this._$_findViewCache.clear();
    }

    /**
     * Returns the cached view for the id, or finds it with findViewById and caches it. A null
     * result, where the id is not in the current layout, is never stored, so it is looked up again
     * on every call.
     */
    public View _$_findCachedViewById(int id) {
        Map<Integer, View> map = this._$_findViewCache;
        View view = map.get(id);
        if (view == null) {
            view = this.findViewById(id);
            if (view != null) {
                map.put(id, view);
            }
        }

        return view;
    }

    /**
     * Creates the view cache and the Handler at construction; the no-argument Handler binds to the
     * Looper of the thread that constructs the activity.
     */
    public MainActivity() {
        this._$_findViewCache = new LinkedHashMap<>();
        this.handler = new Handler();
        this.KEY_MSGID = "msg_id";
        this.KEY_WHICH_PUSH_SDK = "rom_type";
        this.KEY_TITLE = "n_title";
        this.KEY_CONTENT = "n_content";
        this.KEY_EXTRAS = "n_extras";
    }
}

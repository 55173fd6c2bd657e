/*
 * Shows a static about screen: the back arrow closes the activity, the top bar gets status-bar
 * padding with dark status icons, and the version line is built from the installed app's version
 * name. Views are found through a per-activity map cache, so each id reaches findViewById only
 * until a view is found for it.
 */
package com.jx.duoduo.ldx.ui.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.AppUtils;
import com.jx.duoduo.ldx.R;
import com.jx.duoduo.ldx.ui.base.BaseActivity;
import com.jx.duoduo.ldx.util.StatusBarUtil;

import java.util.LinkedHashMap;
import java.util.Map;

public final class XCAboutUsActivity extends BaseActivity {
    public XCAboutUsActivity() {
    }

    @Override
    public int setLayoutId() {
        return 2131427356;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        ((ImageView) this._$_findCachedViewById(R.id.iv_back)).setOnClickListener(view -> onBackClicked(this, view));
    }

    @Override
    public void initData() {
        StatusBarUtil.INSTANCE.setPaddingSmart(this, (RelativeLayout) this._$_findCachedViewById(R.id.rl_top));
        StatusBarUtil.INSTANCE.darkMode(this, true);
        TextView titleView = (TextView) this._$_findCachedViewById(R.id.tv_title);
        titleView.setText("关于我们");
        TextView versionView = (TextView) this._$_findCachedViewById(R.id.tv_version);
        // The version name gets a V prefix, so a version name of 1.2.0 is shown as V1.2.0.
        versionView.setText("V" + AppUtils.getAppVersionName());
    }

    @Override
    public void _$_clearFindViewByIdCache() {
        this._$_findViewCache.clear();
    }

    @Override
    public View _$_findCachedViewById(int id) {
        Map<Integer, View> cache = this._$_findViewCache;
        View view = cache.get(id);
        // Only non-null results are stored, so an id missing from the layout is searched again on
        // every call.
        if (view == null) {
            view = this.findViewById(id);
            if (view != null) {
                cache.put(id, view);
            }
        }

        return view;
    }

    private static void onBackClicked(XCAboutUsActivity activity, View view) {
        activity.finish();
    }

    public Map<Integer, View> _$_findViewCache = new LinkedHashMap<>();
}

/*
 * Returns a fixed layout id from setLayoutId and leaves its view and data hooks empty; it keeps
 * the same lazily filled id-to-view cache as MainActivity.
 */
package com.jx.duoduo.ldx.ui;

import android.os.Bundle;
import android.view.View;

import com.jx.duoduo.ldx.ui.base.BaseActivity;

import java.util.LinkedHashMap;
import java.util.Map;

public final class ManageSpaceActivity extends BaseActivity {
    public Map<Integer, View> _$_findViewCache;

    public ManageSpaceActivity() {
        this._$_findViewCache = new LinkedHashMap<>();
    }


    public int setLayoutId() {
        return 2131427362;
    }


    public void initView(Bundle mBundle) {
    }

    public void initData() {
    }



    public void _$_clearFindViewByIdCache() {
        this._$_findViewCache.clear();
    }

    /**
     * findViewById runs only when the cache has no entry for the id, and null results are never
     * stored.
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
}

package com.jx.duoduo.ldx.ui.base

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity

/**
 * Base of the app's screens: onCreate sets the layout from [setLayoutId], then runs [initView] and
 * [initData] in that order. Views can be looked up through a per-activity cache.
 */
abstract class BaseActivity : AppCompatActivity() {
    private val viewCache = HashMap<Int, View>()

    abstract fun setLayoutId(): Int

    abstract fun initView(savedInstanceState: Bundle?)

    abstract fun initData()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(setLayoutId())
        initView(savedInstanceState)
        initData()
    }

    /** The view with that id, found once and then cached; null (and not cached) when absent. */
    open fun `_$_findCachedViewById`(id: Int): View? {
        var view = viewCache[id]
        if (view == null) {
            view = findViewById(id)
            if (view != null) viewCache[id] = view
        }
        return view
    }

    open fun `_$_clearFindViewByIdCache`() {
        viewCache.clear()
    }
}

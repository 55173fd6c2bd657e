package com.jx.duoduo.ldx.ui.base

import android.os.Bundle
import com.jx.duoduo.ldx.vm.base.BaseViewModel

/** A [BaseActivity] with a view model: [initVM] creates it and [startObserve] subscribes to it before the views are set up. */
abstract class BaseVMActivity<VM : BaseViewModel> : BaseActivity() {
    var mViewModel: VM? = null

    abstract fun initVM(): VM

    abstract fun startObserve()

    override fun onCreate(savedInstanceState: Bundle?) {
        mViewModel = initVM()
        startObserve()
        super.onCreate(savedInstanceState)
    }
}

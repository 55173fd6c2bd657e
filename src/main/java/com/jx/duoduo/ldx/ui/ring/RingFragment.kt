/*
 * The ring tab inflates fragment_ring and pads its top bar below the transparent status bar. It
 * loads no data.
 */
package com.jx.duoduo.ldx.ui.ring

import android.widget.RelativeLayout
import com.jx.duoduo.ldx.R
import com.jx.duoduo.ldx.ui.base.BaseFragment
import com.jx.duoduo.ldx.util.StatusBarUtil

/**
 * Ring tab.
 */
class RingFragment : BaseFragment() {

    override fun setLayoutResId(): Int {
        return R.layout.fragment_ring
    }

    override fun initView() {
        // requireView is valid here because BaseFragment calls initView from onViewCreated.
        StatusBarUtil.setPaddingSmart(requireActivity(), requireView().findViewById<RelativeLayout>(R.id.rl_ring_top))
    }

    /**
     * Nothing to load here.
     */
    override fun initData() {
    }
}

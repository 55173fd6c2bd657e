/*
 * Builds the "mine" tab. initView wires each row of frg_mine through RxUtils.doubleClick to a
 * handler that opens another screen. Before opening, the agreement, feedback, about and contact
 * rows log a MobclickAgent event first. The local-video row first asks for storage permissions and
 * opens LocalVideoListActivity only if they are granted. initView must run only after the
 * fragment's view exists, since every row lookup uses view!!. initData does nothing, and the
 * fragment keeps no state of its own.
 */
package com.jx.duoduo.ldx.ui.mine

import android.Manifest
import android.annotation.SuppressLint
import android.widget.RelativeLayout
import com.jx.duoduo.ldx.R
import com.jx.duoduo.ldx.dilog.PermissionWarningDialog
import com.jx.duoduo.ldx.phonecall.LocalVideoListActivity
import com.jx.duoduo.ldx.ui.base.BaseFragment
import com.jx.duoduo.ldx.ui.web.WebHelper
import com.jx.duoduo.ldx.util.RxUtils
import com.jx.duoduo.ldx.util.StatusBarUtil
import com.umeng.analytics.MobclickAgent
import com.blankj.utilcode.util.ActivityUtils
import com.tbruyelle.rxpermissions2.RxPermissions

class MineFragment : BaseFragment() {

    override fun setLayoutResId(): Int {
        return R.layout.frg_mine
    }

    override fun initView() {
        StatusBarUtil.setPaddingSmart(activity!!, view!!.findViewById<RelativeLayout>(R.id.rl_mine_top))
        RxUtils.doubleClick(view!!.findViewById<RelativeLayout>(R.id.rl_call_show), object : RxUtils.OnEvent {
            override fun onEventClick() {
                ActivityUtils.startActivity(requireActivity(), XCCallHistoryActivity::class.java)
            }
        })
        RxUtils.doubleClick(view!!.findViewById<RelativeLayout>(R.id.rl_set_local), object : RxUtils.OnEvent {
            override fun onEventClick() {
                checkAndRequestPermission()
            }
        })
        RxUtils.doubleClick(view!!.findViewById<RelativeLayout>(R.id.rl_setting), object : RxUtils.OnEvent {
            override fun onEventClick() {
                ActivityUtils.startActivity(requireActivity(), XCMineActivity::class.java)
            }
        })
        RxUtils.doubleClick(view!!.findViewById<RelativeLayout>(R.id.rl_xy), object : RxUtils.OnEvent {
            override fun onEventClick() {
                // Both agreement rows report the same event key, xhxy, and differ only in the page
                // key and title passed to showWeb.
                MobclickAgent.onEvent(context, "xhxy")
                // The first argument is the page key passed to WebHelper.showWeb, and the second
                // is the page title.
                WebHelper.showWeb(context, "user_agreement", "用户协议")
            }
        })
        RxUtils.doubleClick(view!!.findViewById<RelativeLayout>(R.id.rl_ys), object : RxUtils.OnEvent {
            override fun onEventClick() {
                MobclickAgent.onEvent(context, "xhxy")
                WebHelper.showWeb(context, "privacy_agreement", "隐私协议")
            }
        })
        RxUtils.doubleClick(view!!.findViewById<RelativeLayout>(R.id.rl_yjfk), object : RxUtils.OnEvent {
            override fun onEventClick() {
                MobclickAgent.onEvent(context, "yjfk")
                ActivityUtils.startActivity(requireActivity(), XCFeedbackActivity::class.java)
            }
        })
        RxUtils.doubleClick(view!!.findViewById<RelativeLayout>(R.id.rl_gywm), object : RxUtils.OnEvent {
            override fun onEventClick() {
                MobclickAgent.onEvent(activity, "gywm")
                ActivityUtils.startActivity(requireActivity(), XCAboutUsActivity::class.java)
            }
        })
        RxUtils.doubleClick(view!!.findViewById<RelativeLayout>(R.id.rl_lxkf_mine), object : RxUtils.OnEvent {
            override fun onEventClick() {
                MobclickAgent.onEvent(activity, "lxkf")
                ActivityUtils.startActivity(requireActivity(), XCContactActivity::class.java)
            }
        })
    }

    /**
     * Left empty, because the tab loads no data and all setup happens in initView.
     */
    override fun initData() {
    }

    /**
     * The Disposable returned by subscribe is not kept, and this annotation silences the lint
     * check for that.
     */
    @SuppressLint("CheckResult")
    private fun checkAndRequestPermission() {
        // requestEachCombined merges both storage permissions into one Permission result. That
        // result is granted only when every requested permission is granted, so the callback makes
        // a single decision.
        RxPermissions(this).requestEachCombined(
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
        ).subscribe { permission ->
            when {
                permission.granted -> {
                    ActivityUtils.startActivity(requireActivity(), LocalVideoListActivity::class.java)
                }

                else -> {
                    // Reached when either permission is denied, whether once or permanently. The
                    // warning dialog is shown and the video list is not opened.
                    PermissionWarningDialog(activity!!).show()
                }
            }
        }
    }

}

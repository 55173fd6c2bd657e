/*
 * Shows a full-screen fingerprint-overlay hint that closes after 5000 ms, or at once on a tap on
 * its root view. The delayed finish and the tap both go through mHandler. onDestroy clears that
 * handler's queue, so no pending finish runs after the activity is gone.
 */
package com.jx.duoduo.ldx.ui.home

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.widget.FrameLayout
import android.widget.ImageView
import com.airbnb.lottie.LottieAnimationView
import com.blankj.utilcode.util.DeviceUtils
import com.blankj.utilcode.util.SizeUtils
import com.jx.duoduo.ldx.R

class XCAActivity : XCBAActivity() {
    private val mHandler = Handler(Looper.getMainLooper())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fingerprint_overlay)
        // This device model needs the hint views placed higher
        if (DeviceUtils.getModel() == "DUA-AL00") {
            val params = findViewById<ImageView>(R.id.iv_click).layoutParams as FrameLayout.LayoutParams
            params.bottomMargin = SizeUtils.dp2px(392f)
            findViewById<ImageView>(R.id.iv_click).layoutParams = params

            val lavParams = findViewById<LottieAnimationView>(R.id.lav_click).layoutParams as FrameLayout.LayoutParams
            lavParams.bottomMargin = SizeUtils.dp2px(140f)
            findViewById<LottieAnimationView>(R.id.lav_click).layoutParams = lavParams
        }
        mHandler.postDelayed({
            finish()
        }, 5000)
        findViewById<FrameLayout>(R.id.root).setOnClickListener {
            // Drops the pending timed finish before finishing now, so finish is not posted a
            // second time.
            mHandler.removeCallbacksAndMessages(null)
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        mHandler.removeCallbacksAndMessages(null)
    }
}

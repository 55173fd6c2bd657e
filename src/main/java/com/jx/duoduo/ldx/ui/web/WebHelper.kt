package com.jx.duoduo.ldx.ui.web

import android.app.Activity
import android.content.Context
import android.content.Intent
import app.core.analytics.net.HostConfig

/** Opens the app's web pages (user agreement, privacy policy) in [HtmlActivity]. */
object WebHelper {

    /** The callback slot [HtmlActivity] keeps; cleared when it closes. */
    interface WebLoadCallBack

    fun showWeb(ctx: Context?, key: String, title: String) {
        val page = when (key) {
            "user_agreement" -> "agreement/user_agreement.html"
            "privacy_agreement" -> "agreement/privacy_agreement.html"
            else -> return
        }
        ctx ?: return
        val intent = Intent(ctx, HtmlActivity::class.java)
            .putExtra("url", HostConfig.instance.resolve(1) + page)
            .putExtra("title", title)
        if (ctx !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        ctx.startActivity(intent)
    }
}

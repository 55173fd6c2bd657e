/*
 * A confirm dialog with texts from string resources, whose OK button is relabelled to lead to the
 * app's settings.
 */
package com.jx.duoduo.ldx.dilog

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.widget.TextView
import com.jx.duoduo.ldx.R

/** Tells the user that a needed permission was refused and offers the app's settings screen. */
class PermissionWarningDialog(context: Context) : ConfirmDialog(
    context, context.getText(R.string.core_permission_title), context.getText(R.string.core_permission_content)
) {
    init {
        // This runs after ConfirmDialog's constructor has built the layout, so tv_sure already
        // exists.
        findViewById<TextView>(R.id.tv_sure).setText(R.string.core_permission_settings)
    }

    override fun onSure() {
        dismiss()
        // The package: URI opens this app's own details page, where the refused permission can be
        // granted.
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + context.packageName))
        // NEW_TASK is needed when the dialog's context is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }
}

package com.jx.duoduo.ldx.dilog

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.Window
import android.widget.TextView
import com.jx.duoduo.ldx.R

/** Tells the user that a needed permission was refused and offers the app's settings screen. */
class PermissionWarningDialog(context: Context) : Dialog(context) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_confirm)
        findViewById<TextView>(R.id.tv_dialog_title).setText(R.string.core_permission_title)
        findViewById<TextView>(R.id.tv_dialog_message).setText(R.string.core_permission_content)
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener { dismiss() }
        val sure = findViewById<TextView>(R.id.tv_sure)
        sure.setText(R.string.core_permission_settings)
        sure.setOnClickListener {
            dismiss()
            val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + context.packageName))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }
}

/*
 * Shows a contact screen: initView styles the status bar and wires a back button, and initData
 * wires a button that copies a fixed string to the clipboard and confirms with a short toast.
 */
package com.jx.duoduo.ldx.ui.mine

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.Toast
import com.jx.duoduo.ldx.R
import com.jx.duoduo.ldx.ui.base.BaseActivity
import com.jx.duoduo.ldx.util.StatusBarUtil

class XCContactActivity : BaseActivity() {
    override fun setLayoutId(): Int = R.layout.activity_xccontact
    override fun initData() {

        // Copies the contact number to the clipboard
        findViewById<View>(R.id.qqfz).setOnClickListener {

            val clipboard = this.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            var clip:ClipData
            // The label is only a description of the clip; a paste yields just the second
            // argument.
            clip = ClipData.newPlainText("Label", "1234567890")
            clipboard.setPrimaryClip(clip)
            var toast = Toast.makeText(application, "复制成功", Toast.LENGTH_SHORT)
            toast.show()
        }

    }

    override fun initView(savedInstanceState: Bundle?) {
        StatusBarUtil.setPaddingSmart(this, findViewById<View>(R.id.rl_contact_top))
        StatusBarUtil.darkMode(this, true)
        findViewById<View>(R.id.iv_back).setOnClickListener {
            // Closes this screen, returning to whatever activity is below it in the back stack.
            finish()
        }
    }
}

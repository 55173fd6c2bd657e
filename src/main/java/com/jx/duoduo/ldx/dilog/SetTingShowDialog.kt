package com.jx.duoduo.ldx.dilog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.TextView
import com.jx.duoduo.ldx.R

/**
 * Dialog of the set-as-call-video flow. Type 0 asks to confirm setting the video (OK calls the
 * listener); type 1 explains that the app is not the default phone app, so no call video can be set.
 */
class SetTingShowDialog(context: Context, private val type: Int = 0) : Dialog(context) {
    private var listener: Linstener? = null

    interface Linstener {
        fun onClick()
    }

    fun setSureListener(listener: Linstener) {
        this.listener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_confirm)
        val title = findViewById<TextView>(R.id.tv_dialog_title)
        val content = findViewById<TextView>(R.id.tv_dialog_message)
        val cancel = findViewById<TextView>(R.id.tv_cancel)
        val sure = findViewById<TextView>(R.id.tv_sure)
        if (type == 1) {
            title.setText(R.string.core_not_dialer_title)
            content.setText(R.string.core_not_dialer_content)
            sure.setText(R.string.core_dialog_known)
            cancel.visibility = View.GONE
        } else {
            title.setText(R.string.core_set_call_title)
            content.setText(R.string.core_set_call_content)
            sure.setText(R.string.core_dialog_ok)
        }
        cancel.setOnClickListener { dismiss() }
        sure.setOnClickListener {
            dismiss()
            listener?.onClick()
        }
    }
}

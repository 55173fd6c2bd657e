package com.jx.duoduo.ldx.dilog

import android.content.Context
import android.view.View
import android.widget.TextView
import com.jx.duoduo.ldx.R
import com.jx.duoduo.ldx.phonecall.VideoListActivity

/**
 * Dialog of the set-as-call-video flow. Type 0 asks to confirm setting the video (OK calls the
 * listener); type 1 explains that the app is not the default phone app, so no call video can be set.
 * The pager's ringtone flow shows it too: type 0 once the ringtone is set, type 1 when the right to
 * change system settings was refused.
 */
class SetTingShowDialog(context: Context, type: Int = 0) : ConfirmDialog(context, "", "") {
    private var listener: Linstener? = null

    interface Linstener {
        fun onClick()
    }

    fun setSureListener(listener: Linstener) {
        this.listener = listener
    }

    init {
        val ring = context is VideoListActivity && VideoListActivity.typeOf(context) == "ring"
        val (titleId, contentId) = when {
            type == 1 && ring -> R.string.core_no_write_title to R.string.core_no_write_content
            type == 1 -> R.string.core_not_dialer_title to R.string.core_not_dialer_content
            ring -> R.string.core_set_ring_title to R.string.core_set_ring_content
            else -> R.string.core_set_call_title to R.string.core_set_call_content
        }
        findViewById<TextView>(R.id.tv_dialog_title).setText(titleId)
        findViewById<TextView>(R.id.tv_dialog_message).setText(contentId)
        // Only the call video's confirm asks a question; the other texts just tell what happened.
        if (type == 1 || ring) {
            findViewById<TextView>(R.id.tv_sure).setText(R.string.core_dialog_known)
            findViewById<TextView>(R.id.tv_cancel).visibility = View.GONE
        }
    }

    override fun onSure() {
        dismiss()
        listener?.onClick()
    }
}

/*
 * Shows a progress dialog with one message line. show stores the message resource and whether the
 * dialog can be cancelled, then adds the fragment. When the view is created, onViewCreated writes
 * that message into the inflated layout, falling back to please_wait when no message was set.
 */
package com.jx.duoduo.ldx.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.jx.duoduo.ldx.R
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

class ProgressDialogFragment : DialogFragment() {
    /**
     * Kept only in this field, not in arguments or saved state, so a dialog the system recreates
     * shows please_wait instead.
     */
    private var messageResId: Int? = null

    companion object {
        fun newInstance(): ProgressDialogFragment {
            return ProgressDialogFragment()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_progress_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val tvMessage = this.view!!.findViewById<TextView>(R.id.tvMessage)
        tvMessage.setText(getString(messageResId ?: R.string.please_wait))
    }

    fun show(fragmentManager: FragmentManager, messageRes: Int, cancelable: Boolean = false) {
        messageResId = messageRes
        this.isCancelable = cancelable
        // An exception while adding the dialog is printed and swallowed, so the caller gets
        // neither a dialog nor an error.
        try {
            show(fragmentManager, "progressDialogFragment")
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }
}

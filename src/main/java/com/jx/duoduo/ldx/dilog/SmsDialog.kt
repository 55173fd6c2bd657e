/*
 * A dialog with a cancel button and a send button; its layout is set in onCreate. Sending takes
 * the trimmed text of the input field, sends it as one text message to phone through the platform
 * SmsManager, and then closes the dialog.
 */
package com.jx.duoduo.ldx.dilog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.telephony.SmsManager
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import com.jx.duoduo.ldx.R

/** Quick SMS reply to a caller: the text (a ready reply, editable, one SMS long) is sent to [phone]. */
class SmsDialog(context: Context, private val phone: String?) : Dialog(context) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_sms)
        // These views exist only after setContentView, and the !! holds only while dialog_sms has
        // these ids.
        findViewById<TextView>(R.id.tv_sms_cancel)!!.setOnClickListener { dismiss() }
        findViewById<TextView>(R.id.tv_sms_send)!!.setOnClickListener {
            send(findViewById<EditText>(R.id.et_sms)!!.text.toString().trim())
        }
    }

    private fun send(text: String) {
        // A null or empty number, or text that is blank after trimming, only shows a hint and
        // leaves the dialog open.
        if (phone.isNullOrEmpty() || text.isEmpty()) {
            Toast.makeText(context, R.string.sms_empty, Toast.LENGTH_SHORT).show()
            return
        }
        // No sent or delivery intents are passed, so the send result is never reported; the toast
        // only means the message was handed over.
        @Suppress("DEPRECATION")
        SmsManager.getDefault().sendTextMessage(phone, null, text, null, null)
        Toast.makeText(context, R.string.sms_sent, Toast.LENGTH_SHORT).show()
        dismiss()
    }
}

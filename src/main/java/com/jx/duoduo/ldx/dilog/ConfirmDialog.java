/*
 * Base of the app's two-button dialogs: the constructor builds the window from dialog_confirm and
 * fills in the title and message. Cancel only dismisses, and each subclass decides what OK does.
 */
package com.jx.duoduo.ldx.dilog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.jx.duoduo.ldx.R;

/** The app's plain dialog: a title, a message, "取消" (closes it) and "确定" ({@link #onSure()}). */
public abstract class ConfirmDialog extends Dialog {

    ConfirmDialog(Context context, CharSequence title, CharSequence message) {
        super(context);
        // Must come before setContentView or Android throws; it removes the system title bar.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_confirm);
        ((TextView) findViewById(R.id.tv_dialog_title)).setText(title);
        ((TextView) findViewById(R.id.tv_dialog_message)).setText(message);
        findViewById(R.id.tv_cancel).setOnClickListener(v -> dismiss());
        findViewById(R.id.tv_sure).setOnClickListener(v -> onSure());
    }

    /**
     * OK does not close the dialog by itself; each subclass dismisses it when it should close.
     */
    abstract void onSure();
}

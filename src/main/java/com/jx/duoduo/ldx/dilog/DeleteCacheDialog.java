/*
 * A confirm dialog with fixed texts; OK closes it and then calls the listener set through
 * setSuListen, if there is one.
 */
package com.jx.duoduo.ldx.dilog;

import android.content.Context;

/** Asks before the app's cache is cleared. */
public class DeleteCacheDialog extends ConfirmDialog {
    public interface Linsten {
        void onClick();
    }

    private Linsten listen;

    public DeleteCacheDialog(Context context) {
        super(context, "清除缓存", "确定要清除缓存吗？");
    }

    public void setSuListen(Linsten listen) {
        this.listen = listen;
    }

    @Override
    void onSure() {
        // The dialog is dismissed before the listener runs, so the listener's work starts with the
        // dialog gone.
        dismiss();
        if (listen != null) listen.onClick();
    }
}

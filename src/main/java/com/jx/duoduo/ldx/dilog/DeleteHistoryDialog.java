/*
 * A confirm dialog with fixed texts for deleting history entries. OK dismisses it and then calls
 * sure() on the listener; without a listener, OK only closes it.
 */
package com.jx.duoduo.ldx.dilog;

import android.content.Context;

/** Asks before the checked call-show history entries are deleted. */
public class DeleteHistoryDialog extends ConfirmDialog {
    public interface OnSelectButtonListener {
        void sure();
    }

    private OnSelectButtonListener listener;

    public DeleteHistoryDialog(Context context) {
        super(context, "删除记录", "确定删除选中的来电秀吗？");
    }

    public void setOnSelectButtonListener(OnSelectButtonListener listener) {
        this.listener = listener;
    }

    @Override
    void onSure() {
        dismiss();
        if (listener != null) listener.sure();
    }
}

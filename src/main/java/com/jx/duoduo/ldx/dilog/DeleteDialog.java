/*
 * A confirm dialog with two wordings chosen by type. OK closes it and then calls the listener, if
 * one is set.
 */
package com.jx.duoduo.ldx.dilog;

import android.content.Context;

/** Account deletion: type 0 is the first question, type 1 the second confirmation. */
public class DeleteDialog extends ConfirmDialog {
    public interface OnClickListen {
        void onClickAgree();
    }

    private OnClickListen listen;

    public DeleteDialog(Context context, int type) {
        // Only 0 gives the first question; every other value, not just 1, gets the second
        // confirmation.
        super(context, type == 0 ? "注销账号" : "再次确认",
                type == 0 ? "注销后账号的数据将无法恢复，确定要注销吗？" : "确定注销当前账号吗？");
    }

    public void setSurekListen(OnClickListen listen) {
        this.listen = listen;
    }

    @Override
    void onSure() {
        dismiss();
        if (listen != null) listen.onClickAgree();
    }
}

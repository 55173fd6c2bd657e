/*
 * Builds the update prompt from the version fields: the title joins "V" with versionId, and the
 * message is versionBody. mustUpdate forces the update only when it equals "1"; any other value,
 * null included, lets the dialog close.
 */
package com.jx.duoduo.ldx.dilog;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.jx.duoduo.ldx.R;

/**
 * Offers a newer version: "确定" opens its download link. When mustUpdate is "1" the dialog cannot
 * be closed.
 */
public class FxVersionDialog extends ConfirmDialog {
    private final String downloadUrl;
    private final boolean mustUpdate;

    public FxVersionDialog(Context context, String versionId, String versionBody, String downloadUrl, String mustUpdate) {
        super(context, "发现新版本 V" + versionId, versionBody);
        this.downloadUrl = downloadUrl;
        this.mustUpdate = "1".equals(mustUpdate);
        if (this.mustUpdate) {
            // This blocks the back key and taps outside the dialog; hiding cancel removes the last
            // way to close it.
            setCancelable(false);
            findViewById(R.id.tv_cancel).setVisibility(View.GONE);
        }
    }

    @Override
    void onSure() {
        // A forced dialog stays open after OK, so the user still sees it after coming back from
        // the download page.
        if (!mustUpdate) dismiss();
        try {
            // NEW_TASK lets the start work from a context that is not an Activity; a link no app
            // can open ends in the catch.
            getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getContext(), "无法打开下载地址", Toast.LENGTH_SHORT).show();
        }
    }
}

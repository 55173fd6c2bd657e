package com.talrevo.base.yok;

/** Result of the ad switch request. */
public interface YOkCallBack {
    void finish();

    void onSuccess(String message);

    void onFailed(String message);
}

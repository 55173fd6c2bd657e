package com.talrevo.base.yok;

import org.json.JSONObject;

/** Result of the app-source report and of the track tags request. */
public interface YTrackTagCallBack {
    void loginResult(String code, String message);

    void success(JSONObject tags);

    void error(String message);
}

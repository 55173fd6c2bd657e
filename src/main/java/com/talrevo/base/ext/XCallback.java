package com.talrevo.base.ext;

import org.json.JSONObject;

/** Result of the device registration started by YSky.init. */
public interface XCallback {
    void successful(JSONObject registerId);

    void error(String info);
}

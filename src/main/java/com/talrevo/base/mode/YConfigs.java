/*
 * Carries the app's settings into the SDK. context and appSource are fixed by the constructor; the
 * other fields stay public and mutable. YConfig.apply keeps this object by reference but copies
 * appSource, appChannel and logDebug into MMKV once, so a field changed after init reaches the
 * getters but not those stored copies.
 */
package com.talrevo.base.mode;

import android.content.Context;

/** What the app gives YSky.init. */
public class YConfigs {
    public final Context context;
    public final String appSource;
    public String appPackage = "";
    public String appVersion = "";
    public String appChannel = "";
    /**
     * Left empty, YSky.initRisk returns without deriving the risk id.
     */
    public String smKey = "";
    public int env;
    public boolean logDebug;
    public String buglyAppId = "";

    public YConfigs(Context context, String appSource) {
        this.context = context;
        this.appSource = appSource;
    }

    public void setAppPackage(String appPackage) {
        this.appPackage = appPackage;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setAppChannel(String appChannel) {
        this.appChannel = appChannel;
    }

    public void setSmKey(String smKey) {
        this.smKey = smKey;
    }

    public void setEnv(int env) {
        this.env = env;
    }

    public void setLogDebug(boolean logDebug) {
        this.logDebug = logDebug;
    }

    public void setBuglyAppId(String buglyAppId) {
        this.buglyAppId = buglyAppId;
    }
}

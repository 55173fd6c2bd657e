// Stand-in for the analytics SDK's config (the ThinkingData-style SDK under cn.juliangdata.android):
// the app id an instance is kept under.
package cn.juliangdata.android;

import android.content.Context;

public final class TDConfig {
    public final String appId;

    private TDConfig(String appId) {
        this.appId = appId;
    }

    public static TDConfig getInstance(Context context, String appId, String serverUrl) {
        return new TDConfig(appId);
    }
}

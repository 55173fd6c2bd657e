// Stand-in for the analytics SDK's config (the ThinkingData SDK, cn.thinkingdata.android):
// the app id an instance is kept under.
package cn.thinkingdata.android;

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

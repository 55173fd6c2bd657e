// Stand-in for the analytics SDK's config (the ThinkingData-style SDK under cn.juliangdata.android):
// the app id and the server address an instance reports to.
package cn.juliangdata.android;

import android.content.Context;

public final class TDConfig {
    public final Context context;
    public final String appId;
    public final String serverUrl;

    private TDConfig(Context context, String appId, String serverUrl) {
        this.context = context;
        this.appId = appId;
        this.serverUrl = serverUrl;
    }

    public static TDConfig getInstance(Context context, String appId, String serverUrl) {
        return new TDConfig(context, appId, serverUrl);
    }
}

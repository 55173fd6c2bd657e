/*
 * Routes app analytics events to JuliangAnalytics and sets up the ThinkingAnalytics SDK. init must
 * run first. It feeds stored identifiers and device values into JuliangAnalytics, builds the SDK
 * config from a HostConfig URL, and keeps the resulting SDK in thinkingSdk, which enableAutoTrack
 * reads. Most tracking methods return without sending anything while trackingEnabled is false.
 * startApp, trackRiskDetector, updateOaid and updateUserId forward regardless of that flag.
 */
package app.core.analytics;

import android.content.Context;

import cn.thinkingdata.android.TDConfig;
import cn.thinkingdata.android.ThinkingAnalyticsSDK;

import com.talrevo.base.mode.GamePass;
import com.talrevo.base.mode.UnitType;
import com.talrevo.base.mode.UserCashOut;
import com.talrevo.base.mode.YConsumption;
import com.talrevo.base.mode.YRejlxkc;
import com.talrevo.base.ybase.JuliangAnalytics;
import com.blankj.utilcode.util.LogUtils;
import com.talrevo.base.yuts.XDeviceUtil;
import com.talrevo.base.yuts.YMmkvUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

import app.core.analytics.net.HostConfig;

public final class AnalyticsManager {
    public static final AnalyticsManager instance;
    /**
     * Gate checked by most track methods; as a static boolean it starts false, so those events are
     * dropped until it is set.
     */
    public static boolean trackingEnabled;
    /**
     * Null until init assigns it; enableAutoTrack checks for null and does nothing before then.
     */
    public static ThinkingAnalyticsSDK thinkingSdk;

    static {
        instance = new AnalyticsManager();
    }

    public static void trackPermission(String trackPermission) {
        if (!trackingEnabled) return;
        JuliangAnalytics.INSTANCE.trackPermission(trackPermission);
    }

    public static void startApp() {
        JuliangAnalytics.INSTANCE.startApp();
    }

    public static void bindWechat(String openId, String unionid) {
        if (!trackingEnabled) return;
        JuliangAnalytics.INSTANCE.bindWechat(openId, unionid);
    }

    public static void login(String register_time, String phone, String email) {
        if (!trackingEnabled) return;
        JuliangAnalytics.INSTANCE.login(register_time, phone, email);
    }

    public final void init(Context context) {
        //初始化sdk
        LogUtils.d("数据埋点开始初始化");
        // Identifiers come from MMKV storage and the device, and are set on JuliangAnalytics
        // before sharedInstance is called with the config below.
        JuliangAnalytics.INSTANCE.setApp_source(YMmkvUtils.getString("app_source"));
        JuliangAnalytics.INSTANCE.setUser_id(YMmkvUtils.getString("app_user_id"));
        JuliangAnalytics.INSTANCE.setOaid(YMmkvUtils.getString("rT8gVjhtUHNr2pvVPRmDqQ=="));
        JuliangAnalytics.INSTANCE.setFingerprint(XDeviceUtil.INSTANCE.getDeviceId());
        JuliangAnalytics.INSTANCE.setMac(XDeviceUtil.INSTANCE.getMac());
        JuliangAnalytics.INSTANCE.setImei(XDeviceUtil.INSTANCE.getImei());
        JuliangAnalytics.INSTANCE.setChannel(YMmkvUtils.getString("app_channel"));
        // The SDK endpoint is whatever HostConfig resolves for host type 7, the same lookup
        // BaseRetrofitClient uses for its base URLs.
        String serverUrl = HostConfig.instance.resolve(7);
        TDConfig config = TDConfig.getInstance(context, "1234", serverUrl);
        // Track logging follows the stored app_is_log_debug flag, and is off when the key is
        // absent.
        ThinkingAnalyticsSDK.enableTrackLog(YMmkvUtils.getBoolean("app_is_log_debug", false));
        thinkingSdk = JuliangAnalytics.INSTANCE.sharedInstance(config);
        LogUtils.d("数据埋点初始化成功 " + serverUrl);
    }

    public final void updateUserId() {
        JuliangAnalytics.INSTANCE.updateUserId();
    }

    public static void enableAutoTrack() {
        if (!trackingEnabled) {
            return;
        }
        // Only the APP_END auto-track event is enabled; no other automatic events are listed.
        List<ThinkingAnalyticsSDK.AutoTrackEventType> eventTypeList = new ArrayList<>();
        eventTypeList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_END);
        ThinkingAnalyticsSDK sdk = thinkingSdk;
        if (sdk != null) {
            sdk.enableAutoTrack(eventTypeList);
        }
    }

    public static void trackUserCashOut(UserCashOut userCashOut) {
        if (!trackingEnabled) return;
        JuliangAnalytics.INSTANCE.userCashOut(userCashOut);
    }

    public static void trackRiskDetector(String riskDetector) {
        JuliangAnalytics.INSTANCE.trackRiskDetector(riskDetector);
    }

    public final void setUnitAndInit(Context context, UnitType unit) {
        // The unit value is stored under analytice_unit before init runs, and 0 is written when
        // unit is null.
        if (unit != null) YMmkvUtils.set("analytice_unit", unit.getUnit());
        else YMmkvUtils.set("analytice_unit", 0);
        instance.init(context);
    }

    public static void trackKeepHeart() {
        if (!trackingEnabled) return;
        JuliangAnalytics.INSTANCE.trackKeepHeart();
    }

    public static void trackPageViewClick(String page, String view, String subView) {
        if (!trackingEnabled) return;
        JuliangAnalytics.INSTANCE.tracPageViewClick(page, view, subView);
    }

    public static void trackGamePass(GamePass gamePass) {
        if (!trackingEnabled) return;
        JuliangAnalytics.INSTANCE.gamePass(gamePass);

    }

    /**
     * Unlike most methods here, this forwards even while tracking is disabled, and it declares
     * JSONException from the JuliangAnalytics call.
     */
    public static void updateOaid(String oaid) throws JSONException {
        JuliangAnalytics.INSTANCE.updateOaid(oaid);
    }

    public static void trackPageShow(String page) {
        if (!trackingEnabled) return;
        JuliangAnalytics.INSTANCE.tracPageShow(page);
    }

    public static void trackRejlxkc(YRejlxkc yRejlxkc) {
        if (!trackingEnabled) return;
        JuliangAnalytics.INSTANCE.trackRejlxkc(yRejlxkc);
    }

    public static void trackPageViewShow(String page, String view) {
        if (!trackingEnabled) return;
        JuliangAnalytics.INSTANCE.tracPageViewShow(page, view);
    }

    public static void trackConsumption(YConsumption yConsumption) {
        if (!trackingEnabled) return;
        JuliangAnalytics.INSTANCE.tracConsumption(yConsumption);
    }

}

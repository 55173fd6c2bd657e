package com.talrevo.base;

import android.app.Application;

import com.blankj.utilcode.util.Utils;
import com.talrevo.base.data.YConfig;
import com.talrevo.base.ext.ExtKt;
import com.talrevo.base.ext.XCallback;
import com.talrevo.base.mode.YConfigs;
import com.talrevo.base.yuts.XDeviceUtil;
import com.talrevo.base.yuts.YMmkvUtils;

import app.ad.play.AppTracker;
import app.core.analytics.AnalyticsManager;

/**
 * The SDK's entry: init takes the app's configuration, starts the analytics and the device
 * registration; the getters read what the SDK keeps.
 */
public final class YSky {
    private YSky() {
    }

    public static void init(YConfigs configs, XCallback callback) {
        // the SDK logs from worker threads; the log utility must be set up on this (main) thread first
        Utils.init((Application) configs.context.getApplicationContext());
        YConfig.getInstance().apply(configs);
        AnalyticsManager.instance.init(configs.context);
        AppTracker.INSTANCE.initAndRegister(callback);
    }

    /** The device's risk-control id, derived once from the device id and the app's risk key. */
    public static void initRisk() {
        YConfigs configs = YConfig.getInstance().getConfigs();
        if (configs == null || configs.smKey.isEmpty() || !getSMId().isEmpty()) {
            return;
        }
        YMmkvUtils.set("mmkv_fingerprint_sm", "SM" + ExtKt.sha256(XDeviceUtil.INSTANCE.getDeviceId() + configs.smKey));
    }

    /** The fid the registration stored; "" before it. */
    public static String getRegisterId() {
        return YMmkvUtils.getString("fid");
    }

    public static String getFingerprint() {
        return YMmkvUtils.getString("fingerprint");
    }

    public static String getAppSource() {
        return YConfig.getInstance().getAppSource();
    }

    public static String getCnl() {
        return YConfig.getInstance().getChannel();
    }

    public static String getVersion() {
        return YConfig.getInstance().getVersion();
    }

    public static String getOaid() {
        return YConfig.getInstance().getOaid();
    }

    public static String getSMId() {
        return YMmkvUtils.getString("mmkv_fingerprint_sm");
    }

    /** The user token the device upload stored; requests send it as "token". */
    public static String getUserId() {
        return YMmkvUtils.getString("app_user_id");
    }
}

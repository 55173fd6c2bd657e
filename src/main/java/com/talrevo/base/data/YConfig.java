package com.talrevo.base.data;

import android.content.pm.PackageManager;

import com.talrevo.base.mode.YConfigs;
import com.talrevo.base.yuts.YMmkvUtils;

import java.util.HashMap;
import java.util.Map;

/** The SDK's configuration, filled by YSky.init and by the settings request. */
public final class YConfig {
    public static final YConfig instance = new YConfig();
    /** Where the OAID is kept; the analytics code reads it from the same key. */
    static final String OAID_KEY = "rT8gVjhtUHNr2pvVPRmDqQ==";

    private YConfigs configs;
    private long firstInstallTime;
    private boolean adPlayStarted;

    public static YConfig getInstance() {
        return instance;
    }

    /** Java callers reach the instance as YConfig.Companion.getInstance(). */
    public static final class Companion {
        private Companion() {
        }

        public static YConfig getInstance() {
            return instance;
        }
    }

    public void apply(YConfigs configs) {
        this.configs = configs;
        try {
            firstInstallTime = configs.context.getPackageManager()
                    .getPackageInfo(configs.context.getPackageName(), 0).firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
            firstInstallTime = System.currentTimeMillis();
        }
        YMmkvUtils.set("app_source", configs.appSource);
        YMmkvUtils.set("app_channel", configs.appChannel);
        YMmkvUtils.set("app_is_log_debug", configs.logDebug);
    }

    public YConfigs getConfigs() {
        return configs;
    }

    public String getAppSource() {
        return configs == null ? "" : configs.appSource;
    }

    public String getVersion() {
        return configs == null ? "" : configs.appVersion;
    }

    public String getChannel() {
        return configs == null ? "" : configs.appChannel;
    }

    public long getFirstInstallTime() {
        return firstInstallTime;
    }

    public boolean isLogDebug() {
        return configs != null && configs.logDebug;
    }

    public String getOaid() {
        return YMmkvUtils.getString(OAID_KEY);
    }

    public void setOAID(String oaid) {
        YMmkvUtils.set(OAID_KEY, oaid);
    }

    /** The version code up to which the switch is on, as the settings request stored it. */
    public void setCompareCode(int code) {
        YMmkvUtils.set("switch_version_code", code);
    }

    public boolean getCompareCode(int appVersion) {
        return appVersion <= YMmkvUtils.getInt("switch_version_code", 0);
    }

    /** Starts the ad attribution once per process, unless the device is already attributed. */
    public synchronized void initAdPlay() {
        if (adPlayStarted || YMmkvUtils.getBoolean("key_is_gy")) {
            return;
        }
        adPlayStarted = true;
        Map<String, Object> map = new HashMap<>();
        map.put("fid", YMmkvUtils.getString("fid"));
        map.put("fingerprint", YMmkvUtils.getString("fingerprint"));
        map.put("appSource", getAppSource());
        map.put("channel", getChannel());
        AdPlayStarter.startAdPlay(map);
    }
}

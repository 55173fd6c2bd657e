/*
 * Static wrapper over MMKV's default instance. Each call fetches that instance, the getters supply
 * a default for an absent key, and set picks the typed encode from the value's runtime class. A
 * key must be read back with the getter matching how it was written: an Integer goes through
 * encode(int), so getInt works, while getString would not find it as text.
 */
package com.talrevo.base.yuts;

import com.tencent.mmkv.MMKV;

/** The SDK's key-value store, kept in MMKV's default instance. */
public final class YMmkvUtils {
    private YMmkvUtils() {
    }

    public static String getString(String key) {
        return getString(key, "");
    }

    public static String getString(String key, String def) {
        String value = MMKV.defaultMMKV().decodeString(key, def);
        // A null from decodeString is also turned into the default, so getString(key) gives ""
        // rather than null; XDeviceUtil.getDeviceId and initDeviceId call isEmpty() on it.
        return value == null ? def : value;
    }

    public static boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public static boolean getBoolean(String key, boolean def) {
        return MMKV.defaultMMKV().decodeBool(key, def);
    }

    public static int getInt(String key, int def) {
        return MMKV.defaultMMKV().decodeInt(key, def);
    }

    /** Stores a value with its own type; null removes the key. Other types are stored as text. */
    public static void set(String key, Object value) {
        MMKV mmkv = MMKV.defaultMMKV();
        if (value == null) {
            mmkv.removeValueForKey(key);
        } else if (value instanceof Boolean) {
            mmkv.encode(key, (Boolean) value);
        } else if (value instanceof Integer) {
            mmkv.encode(key, (Integer) value);
        } else if (value instanceof Long) {
            mmkv.encode(key, (Long) value);
        } else if (value instanceof Float) {
            mmkv.encode(key, (Float) value);
        } else if (value instanceof Double) {
            mmkv.encode(key, (Double) value);
        } else {
            // Anything else, such as JSON text or a Map, is stored as its toString(). By contrast,
            // YConfig.setCompareCode(5) boxes to Integer and takes that branch; getInt then reads
            // 5, so getCompareCode(4) is true (4 <= 5).
            mmkv.encode(key, value.toString());
        }
    }
}

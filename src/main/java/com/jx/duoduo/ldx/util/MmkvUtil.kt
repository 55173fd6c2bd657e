package com.jx.duoduo.ldx.util

import com.tencent.mmkv.MMKV

/** Key-value settings of the app, kept in the default MMKV store. */
object MmkvUtil {

    /** Stores the value with its own type; other objects are stored as their string form, null removes the key. */
    @JvmStatic
    fun set(key: String, value: Any?) {
        val kv = MMKV.defaultMMKV()
        when (value) {
            null -> kv.removeValueForKey(key)
            is String -> kv.encode(key, value)
            is Boolean -> kv.encode(key, value)
            is Int -> kv.encode(key, value)
            is Long -> kv.encode(key, value)
            is Float -> kv.encode(key, value)
            is Double -> kv.encode(key, value)
            else -> kv.encode(key, value.toString())
        }
    }

    /** The stored string, or "" when there is none. */
    @JvmStatic
    fun getString(key: String): String = MMKV.defaultMMKV().decodeString(key, "") ?: ""

    @JvmStatic
    fun getBoolean(key: String): Boolean = MMKV.defaultMMKV().decodeBool(key, false)
}

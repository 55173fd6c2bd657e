/*
 * Sets Glide's global default request options when Glide is built. applyOptions asks
 * ActivityManager whether the device reports low RAM, then picks RGB_565 decoding for such devices
 * and ARGB_8888 otherwise. It hands that format to the configureFormat extension, which also
 * disallows hardware bitmaps and registers the options as the builder's default. Manifest parsing
 * is turned off, so Glide does not look for modules declared in the manifest.
 */
package com.jx.duoduo.ldx.appdy

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.content.Context

import com.bumptech.glide.GlideBuilder
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.module.AppGlideModule
import com.bumptech.glide.request.RequestOptions

class MyDyGlideModule : AppGlideModule() {
    // 禁用清单解析
    override fun isManifestParsingEnabled(): Boolean {
        return false
    }

    @SuppressLint("CheckResult")
    override fun applyOptions(context: Context, builder: GlideBuilder) {
        // 创建 RequestOptions，用于定义默认解码策略
        val requestOptions = RequestOptions()

        // 获取 Activity 管理器，用于判断是否为低内存设备
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager

        // 根据设备内存情况选择图片格式（低内存用 565）
        val prefFormat = if (activityManager.isLowRamDevice) {
            DecodeFormat.PREFER_RGB_565
        } else {
            DecodeFormat.PREFER_ARGB_8888
        }

        // 应用图片格式并设为全局默认配置
        requestOptions.configureFormat(prefFormat, builder)

    }

    /**
     * Glide's option setters change this instance and return it, so their return values can be
     * ignored, which is why CheckResult is suppressed.
     */
    @SuppressLint("CheckResult")
    fun RequestOptions.configureFormat(
        format: DecodeFormat,
        builder: GlideBuilder
    ) {
        // 设置解码格式
        this.format(format)
        // Every request that keeps these defaults gets ordinary software bitmaps rather than
        // hardware ones.
        this.disallowHardwareConfig()

        // 将解码格式注册为全局默认配置
        builder.setDefaultRequestOptions(this)
    }

}

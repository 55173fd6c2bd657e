package com.jx.duoduo.ldx.bean

/** The update check's answer: configValue is a JSON string holding an [UpdateInfoBean]; status 1 means configured. */
class UpdateBean {
    var configValue: String? = null
    var status: Int = 0
}

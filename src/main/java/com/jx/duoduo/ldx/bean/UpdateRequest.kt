package com.jx.duoduo.ldx.bean

/** Body of the update check (app/update). */
class UpdateRequest {
    var appSource: String? = null
    var channelName: String? = null
    var configKey: String? = null
}

package com.jx.duoduo.ldx.bean

/** The newest version as the update config describes it. */
class UpdateInfoBean {
    var versionId: String? = null
    var versionBody: String? = null
    var downloadUrl: String? = null
    var mustUpdate: String? = null
}

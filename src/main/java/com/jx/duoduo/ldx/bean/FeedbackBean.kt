package com.jx.duoduo.ldx.bean

/** Body of a feedback post (app/feedback). */
class FeedbackBean {
    var content: String? = null
    var contact: String? = null
}

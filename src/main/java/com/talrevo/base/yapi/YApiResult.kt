package com.talrevo.base.yapi

import app.core.analytics.net.ApiException

/** The SDK services' answer: `{"code":200,"message":"..","data":..}`. */
class YApiResult<T>(val code: Int, val message: String?, val data: T?) {
    /** The data of a 200 answer; any other code throws. */
    fun apiData(): T? {
        if (code != 200) throw ApiException(code, message ?: "")
        return data
    }
}

/*
 * Wraps an API response; apiData throws ApiXCException for any code except 200, otherwise
 * returning data, which may be null.
 */
package com.jx.duoduo.ldx.net

data class ApiXCResult<T>(
    val code: Int,
    val message: String,
    var data: T?
) {
    fun apiData(): T? {
        if (code != 200) {
            throw ApiXCException(code, message)
        }
        return data
    }
}

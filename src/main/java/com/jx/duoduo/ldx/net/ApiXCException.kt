package com.jx.duoduo.ldx.net

/** A backend answer whose code is not 200. */
class ApiXCException(val code: Int, message: String) : Exception(message)

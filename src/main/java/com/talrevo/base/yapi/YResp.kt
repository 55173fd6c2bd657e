package com.talrevo.base.yapi

/** A plain SDK request's code (as text) and message. */
class YResp(val code: String, val message: String?)

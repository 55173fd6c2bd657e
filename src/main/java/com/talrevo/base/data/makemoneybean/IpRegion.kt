package com.talrevo.base.data.makemoneybean

/** Whether the device's channel matched the server's region list, and the server's time. */
class IpRegion(val flag: Boolean, val ts: Long)

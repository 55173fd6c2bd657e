package com.shared.base.core.startup

/**
 * Decides whether the SDK starts with the app. The app shows no consent screen before it, so it
 * always may.
 */
object SdkInitPolicy {
    fun canInit(): Boolean = true
}

package com.support.kit.base.core.config

import com.shared.base.core.config.impl.DefaultConfig

/**
 * Holds the configuration the app registers at start.
 */
object GlobalConfig {
    var current: DefaultConfig? = null
        private set

    fun setDefault(config: DefaultConfig) {
        current = config
    }
}

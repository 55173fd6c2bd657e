package com.shared.base.core.config.impl

/**
 * The app's configuration, registered at start with GlobalConfig.setDefault.
 */
class DefaultConfig

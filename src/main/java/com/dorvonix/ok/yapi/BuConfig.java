/*
 * Holds one fixed flag, read through isDebug, that tells whether this is a debug build.
 */
package com.dorvonix.ok.yapi;

/** Build settings handed to XokUtils.setConfig. */
public class BuConfig {
    private final boolean isDebug;

    public BuConfig(boolean isDebug) {
        this.isDebug = isDebug;
    }

    public boolean isDebug() {
        return isDebug;
    }
}

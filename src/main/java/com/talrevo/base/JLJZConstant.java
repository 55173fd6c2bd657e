package com.talrevo.base;

/** Process-wide flags of the SDK. */
public final class JLJZConstant {
    private static final JLJZConstant INSTANCE = new JLJZConstant();

    /** Set once "app_start" has been tracked in this process. */
    public boolean initAppStartOnceTrack;

    public static JLJZConstant getInstance() {
        return INSTANCE;
    }
}

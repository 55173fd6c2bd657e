package com.talrevo.base.ext;

/** Receives the device fingerprint. */
public interface XResult {
    void result(String fingerprint);
}

package com.jx.duoduo.ldx.bean;

/**
 * An EventBus message: a plain string such as "setCallPhone", "pickUp" or "hangUp".
 */
public final class MessageWrap {
    public final String message;

    private MessageWrap(String message) {
        this.message = message;
    }

    public static MessageWrap getInstance(String message) {
        return new MessageWrap(message);
    }
}

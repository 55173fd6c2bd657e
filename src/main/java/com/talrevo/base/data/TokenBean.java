package com.talrevo.base.data;

/** The user token the server issues for a registered device. */
public class TokenBean {
    private String token;

    public String getToken() {
        return token;
    }
}

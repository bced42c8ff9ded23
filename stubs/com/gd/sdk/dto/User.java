// Stand-in for the publisher SDK (com.gd.sdk, served by no registry): only what the app calls.
package com.gd.sdk.dto;

public class User {
    private final String sessionId;
    private final String token;

    public User(String sessionId, String token) {
        this.sessionId = sessionId;
        this.token = token;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getToken() {
        return token;
    }
}

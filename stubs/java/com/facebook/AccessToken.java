/*
 * Stand-in for the Facebook SDK (com.facebook), a sign-in service that cannot be had here.
 * The signed-in account is the setting "facebook.id", "facebook.name", "facebook.email",
 * "facebook.picture" (system properties); sign-in is cancelled when "facebook.id" is unset.
 */
package com.facebook;

/**
 * The token of a signed-in account.
 */
public class AccessToken {
    private final String token;
    private final String userId;

    public AccessToken(String token, String userId) {
        this.token = token;
        this.userId = userId;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }
}

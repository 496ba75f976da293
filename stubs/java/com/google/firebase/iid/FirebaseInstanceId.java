/*
 * Stand-in for Firebase Instance ID (com.google.firebase.iid), a push service that cannot be had
 * here: the token names this process's install but reaches no push service.
 */
package com.google.firebase.iid;

import java.util.UUID;

/**
 * The app install's push identity and its token.
 */
public class FirebaseInstanceId {
    private static final FirebaseInstanceId instance = new FirebaseInstanceId();
    private final String token = UUID.randomUUID().toString();

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    public String getToken() {
        return token;
    }
}

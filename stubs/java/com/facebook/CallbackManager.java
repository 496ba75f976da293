/*
 * Stand-in for the Facebook SDK (com.facebook), a sign-in service that cannot be had here.
 * The signed-in account is the setting "facebook.id", "facebook.name", "facebook.email",
 * "facebook.picture" (system properties); sign-in is cancelled when "facebook.id" is unset.
 */
package com.facebook;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands the activity results of Facebook screens to the callbacks registered for their request
 * codes.
 */
public class CallbackManager {
    private final Map<Integer, Callback> callbacks = new HashMap<>();

    /** Reads one Facebook screen's result. */
    public interface Callback {
        boolean onActivityResult(int resultCode, Intent data);
    }

    public void registerCallback(int requestCode, Callback callback) {
        callbacks.put(requestCode, callback);
    }

    /** Whether the result was a Facebook screen's and has been handled. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Callback callback = callbacks.get(requestCode);
        return callback != null && callback.onActivityResult(resultCode, data);
    }

    /** Makes CallbackManagers. */
    public static class Factory {

        public static CallbackManager create() {
            return new CallbackManager();
        }
    }
}

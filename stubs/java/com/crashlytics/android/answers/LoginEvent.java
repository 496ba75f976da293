/*
 * Stand-in for Crashlytics Answers (com.crashlytics.android.answers), an analytics service that
 * cannot be had here: events are written to the log only.
 */
package com.crashlytics.android.answers;

/**
 * A login event: how and whether it succeeded.
 */
public class LoginEvent {
    private String method;
    private boolean success;

    public LoginEvent putMethod(String method) {
        this.method = method;
        return this;
    }

    public LoginEvent putSuccess(boolean success) {
        this.success = success;
        return this;
    }

    @Override
    public String toString() {
        return "method=" + method + " success=" + success;
    }
}

/*
 * Stand-in for Crashlytics Answers (com.crashlytics.android.answers), an analytics service that
 * cannot be had here: events are written to the log only.
 */
package com.crashlytics.android.answers;

/**
 * A sign-up event: how and whether it succeeded.
 */
public class SignUpEvent {
    private String method;
    private boolean success;

    public SignUpEvent putMethod(String method) {
        this.method = method;
        return this;
    }

    public SignUpEvent putSuccess(boolean success) {
        this.success = success;
        return this;
    }

    @Override
    public String toString() {
        return "method=" + method + " success=" + success;
    }
}

/*
 * Stand-in for Crashlytics Answers (com.crashlytics.android.answers), an analytics service that
 * cannot be had here: events are written to the log only.
 */
package com.crashlytics.android.answers;

import android.util.Log;

/**
 * Takes the app's analytics events and writes them to the log.
 */
public class Answers {
    private static final Answers instance = new Answers();

    public static Answers getInstance() {
        return instance;
    }

    public void logSignUp(SignUpEvent event) {
        Log.d("Answers", "sign-up " + event);
    }

    public void logLogin(LoginEvent event) {
        Log.d("Answers", "login " + event);
    }
}

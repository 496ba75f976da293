/*
 * Stand-in for the Facebook SDK (com.facebook), a sign-in service that cannot be had here.
 * The signed-in account is the setting "facebook.id", "facebook.name", "facebook.email",
 * "facebook.picture" (system properties); sign-in is cancelled when "facebook.id" is unset.
 */
package com.facebook;

import android.content.Context;

/**
 * The SDK's hold on the app: its application context.
 */
public class FacebookSdk {
    private static Context applicationContext;

    public static void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
    }

    /** The running Application, or else the one given to sdkInitialize. */
    public static Context getApplicationContext() {
        try {
            Context application = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            return application != null ? application : applicationContext;
        } catch (ReflectiveOperationException e) {
            return applicationContext;
        }
    }
}

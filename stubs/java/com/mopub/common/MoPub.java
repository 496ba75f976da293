/*
 * Stand-in for the MoPub SDK (com.mopub), an ad service that cannot be had here: no ad is ever shown.
 */
package com.mopub.common;

import android.app.Activity;

import com.mopub.common.privacy.PersonalInfoManager;

/**
 * The SDK's entry points: lifecycle calls, which have nothing to do, and the consent manager.
 */
public class MoPub {

    public enum LocationAwareness {
        NORMAL, DISABLED
    }

    private static PersonalInfoManager personalInfoManager;

    public static void setLocationAwareness(LocationAwareness locationAwareness) {
    }

    /** The one consent manager of the process. */
    public static synchronized PersonalInfoManager getPersonalInformationManager() {
        if (personalInfoManager == null) personalInfoManager = new PersonalInfoManager();
        return personalInfoManager;
    }

    public static void onCreate(Activity activity) {
    }

    public static void onStart(Activity activity) {
    }

    public static void onRestart(Activity activity) {
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static void onStop(Activity activity) {
    }

    public static void onDestroy(Activity activity) {
    }

    public static void onBackPressed(Activity activity) {
    }
}

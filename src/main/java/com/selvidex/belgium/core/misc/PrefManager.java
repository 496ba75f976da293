/*
 * Stores onboarding and consent flags in the private 'destino-welcome' preferences file through
 * one editor created in the constructor. Each setter writes one boolean and commits synchronously.
 * Each getter returns true when its key is absent.
 */
package com.selvidex.belgium.core.misc;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefManager {
    SharedPreferences preferences;
    Context context;
    int privateMode = Context.MODE_PRIVATE;
    SharedPreferences.Editor editor;

    public PrefManager(Context context) {
        this.context = context;
        preferences = this.context.getSharedPreferences("destino-welcome", privateMode);
        editor = preferences.edit();
    }
    public void setFirstTimeLaunch(boolean isFirstTime) {
        editor.putBoolean("IsFirstTimeLaunch", isFirstTime);
        editor.commit();
    }
    public boolean isFirstTimeLaunch() {
        return preferences.getBoolean("IsFirstTimeLaunch", true);
    }

    public void setDisplayedMopubRgdp(boolean isDisplayed) {
        editor.putBoolean("IsDisplayedMopubRgdp", isDisplayed);
        editor.commit();
    }
    /**
     * Defaults to true, so a fresh install reads as already displayed until the flag is set.
     */
    public boolean IsDisplayedMopubRgdp() {
        return preferences.getBoolean("IsDisplayedMopubRgdp", true);
    }

    /**
     * Reads the same key that setAcceptMopubRgpd writes.
     */
    public boolean AcceptMopubRgdp() {
        return preferences.getBoolean("AcceptMopubRgdp", true);
    }

    public void setAcceptMopubRgpd(boolean accepted) {
        editor.putBoolean("AcceptMopubRgdp", accepted);
        editor.commit();
    }


}

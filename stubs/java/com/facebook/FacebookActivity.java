/*
 * Stand-in for the Facebook SDK (com.facebook), a sign-in service that cannot be had here.
 * The signed-in account is the setting "facebook.id", "facebook.name", "facebook.email",
 * "facebook.picture" (system properties); sign-in is cancelled when "facebook.id" is unset.
 * The app's manifest declares it: <activity android:name="com.facebook.FacebookActivity"/>.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.UUID;

/**
 * The sign-in screen: it signs in the account of the setting at once and returns its id and a new
 * token, or cancels when no account is set.
 */
public class FacebookActivity extends Activity {
    public static final String EXTRA_USER_ID = "facebook_user_id";
    public static final String EXTRA_TOKEN = "facebook_token";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String userId = System.getProperty("facebook.id");
        if (userId == null) {
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK, new Intent()
                    .putExtra(EXTRA_USER_ID, userId)
                    .putExtra(EXTRA_TOKEN, UUID.randomUUID().toString()));
        }
        finish();
    }
}

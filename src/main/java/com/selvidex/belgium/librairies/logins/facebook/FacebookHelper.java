/*
 * Wraps the Facebook login manager. The constructor registers a callback on a CallbackManager, and
 * performSignIn starts the login from an activity. The outcome arrives only after the activity
 * forwards its result through onActivityResult, which feeds the manager and so reaches the
 * callback.
 */
package com.selvidex.belgium.librairies.logins.facebook;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;

/**
 * Signs the person in with Facebook (public profile and e-mail) and tells the listener the outcome.
 * The activity passes every activity result to {@link #onActivityResult}.
 */
public class FacebookHelper {

    private final FacebookListener listener;
    private final CallbackManager callbackManager = CallbackManager.Factory.create();

    public FacebookHelper(FacebookListener listener) {
        this.listener = listener;
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // The user id and the token string are both read from the same access token, which
                // is also passed whole.
                FacebookHelper.this.listener.onFbSignInSuccess(loginResult.getAccessToken().getUserId(),
                        loginResult.getAccessToken(), loginResult.getAccessToken().getToken());
            }

            @Override
            public void onCancel() {
                // A cancel goes through the fail callback with a fixed message.
                FacebookHelper.this.listener.onFbSignInFail("Facebook sign-in cancelled.");
            }
        });
    }

    public void performSignIn(Activity activity) {
        LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile", "email"));
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }
}

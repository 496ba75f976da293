package com.selvidex.belgium.librairies.logins.facebook;

import com.facebook.AccessToken;

/**
 * Told how a Facebook sign-in started by {@link FacebookHelper} ended.
 */
public interface FacebookListener {

    void onFbSignInSuccess(String userId, AccessToken accessToken, String token);

    /** Sign-in failed or was cancelled; the message says which. */
    void onFbSignInFail(String errorMessage);

    void onFBSignOut();
}

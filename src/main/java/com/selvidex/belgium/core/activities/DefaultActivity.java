package com.selvidex.belgium.core.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.selvidex.belgium.core.misc.AppData;
import com.mopub.common.privacy.ConsentStatusChangeListener;
import com.mopub.common.privacy.PersonalInfoManager;
import com.mopub.mobileads.MoPubView;

/**
 * Base of the app's screens: the "BROADCAST_NOTIFICATION" receiver each screen registers, and the
 * billing, banner and consent fields the screens share.
 */
public class DefaultActivity extends AppCompatActivity {

    protected final String TAG = getClass().getSimpleName();

    /**
     * Registered by each screen in onCreate and unregistered here in onDestroy.
     */
    protected BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    };

    protected BillingProcessor bp;
    protected MoPubView moPubView;
    protected PersonalInfoManager personalInfoManager;
    protected ConsentStatusChangeListener consentListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A screen that handles billing but makes no bp of its own (ProfileProFragment) gets one
        if (this instanceof BillingProcessor.IBillingHandler) {
            bp = BillingProcessor.newBillingProcessor(this, AppData.GOOGLE_PLAY_LICENCE_KEY, (BillingProcessor.IBillingHandler) this);
        }
    }

    @Override
    protected void onDestroy() {
        // A screen that never registered the receiver makes this throw
        try {
            unregisterReceiver(myReceiver);
        } catch (IllegalArgumentException e) {
        }
        super.onDestroy();
    }
}

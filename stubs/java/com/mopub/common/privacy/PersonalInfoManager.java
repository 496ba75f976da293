/*
 * Stand-in for the MoPub SDK (com.mopub), an ad service that cannot be had here.
 * The consent dialog shows nothing: the person's answer is the setting "mopub.consent" (system
 * property, "yes" or "no"); when it is unset the dialog is closed without an answer.
 */
package com.mopub.common.privacy;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the person's consent to personalised ads and tells the subscribed listeners when it
 * changes. Callbacks arrive on the main thread.
 */
public class PersonalInfoManager {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<ConsentStatusChangeListener> listeners = new ArrayList<>();
    private ConsentStatus status = ConsentStatus.UNKNOWN;

    public void subscribeConsentStatusChangeListener(ConsentStatusChangeListener listener) {
        listeners.add(listener);
    }

    public void unsubscribeConsentStatusChangeListener(ConsentStatusChangeListener listener) {
        listeners.remove(listener);
    }

    public void loadConsentDialog(final ConsentDialogListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onConsentDialogLoaded();
            }
        });
    }

    public boolean showConsentDialog() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                String answer = System.getProperty("mopub.consent");
                if ("yes".equals(answer)) grantConsent();
                else if ("no".equals(answer)) revokeConsent();
            }
        });
        return true;
    }

    public void grantConsent() {
        setStatus(ConsentStatus.EXPLICIT_YES);
    }

    public void revokeConsent() {
        setStatus(ConsentStatus.EXPLICIT_NO);
    }

    private void setStatus(ConsentStatus newStatus) {
        if (newStatus == status) return;
        ConsentStatus oldStatus = status;
        status = newStatus;
        for (ConsentStatusChangeListener listener : new ArrayList<>(listeners)) {
            listener.onConsentStateChange(oldStatus, newStatus, newStatus == ConsentStatus.EXPLICIT_YES);
        }
    }
}

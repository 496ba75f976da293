/*
 * Stand-in for Google Play services' App Invites (com.google.android.gms.appinvite), a retired
 * service that cannot be had here: an invitation is shared through the system's share sheet.
 */
package com.google.android.gms.appinvite;

import android.content.Intent;
import android.net.Uri;

/**
 * Builds the intent that sends an invitation to install the app.
 */
public class AppInviteInvitation {

    /** The ids of the invitations sent; a share sheet reports none. */
    public static String[] getInvitationIds(int resultCode, Intent data) {
        return new String[0];
    }

    /** Builds an invitation: its title, message and link go into a shared text. */
    public static class IntentBuilder {
        private final CharSequence title;
        private CharSequence message = "";
        private Uri deepLink;

        public IntentBuilder(CharSequence title) {
            this.title = title;
        }

        public IntentBuilder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public IntentBuilder setDeepLink(Uri deepLink) {
            this.deepLink = deepLink;
            return this;
        }

        public IntentBuilder setCustomImage(Uri customImage) {
            return this;
        }

        public IntentBuilder setCallToActionText(CharSequence callToActionText) {
            return this;
        }

        public Intent build() {
            return new Intent(Intent.ACTION_SEND)
                    .setType("text/plain")
                    .putExtra(Intent.EXTRA_SUBJECT, title)
                    .putExtra(Intent.EXTRA_TEXT, deepLink == null ? message : message + " " + deepLink);
        }
    }
}

/*
 * Stand-in for Snacky (de.mateware.snacky), which the registry does not serve.
 */
package de.mateware.snacky;

import android.app.Activity;
import android.support.annotation.StringRes;
import android.support.design.widget.Snackbar;
import android.view.View;

/**
 * Builds a design-library Snackbar at the bottom of an activity's content.
 */
public class Snacky {

    public static Builder builder() {
        return new Builder();
    }

    /** Collects the snackbar's parts; {@link #build()} makes it. */
    public static class Builder {
        private Activity activity;
        private int textResId;
        private int duration = Snackbar.LENGTH_SHORT;
        private CharSequence actionText;
        private View.OnClickListener actionClickListener;
        private Integer actionTextColor;

        public Builder setActivity(Activity activity) {
            this.activity = activity;
            return this;
        }

        /**
         * The text can only be a string resource id here, unlike Snacky, whose builder also
         * accepts a CharSequence.
         */
        public Builder setText(@StringRes int textResId) {
            this.textResId = textResId;
            return this;
        }

        public Builder setDuration(int duration) {
            this.duration = duration;
            return this;
        }

        public Builder setActionText(CharSequence actionText) {
            this.actionText = actionText;
            return this;
        }

        public Builder setActionClickListener(View.OnClickListener actionClickListener) {
            this.actionClickListener = actionClickListener;
            return this;
        }

        public Builder setActionTextColor(int color) {
            this.actionTextColor = color;
            return this;
        }

        public Snackbar build() {
            // The snackbar is always made on the activity's content view, so a missing activity
            // throws a NullPointerException here; Snacky can also be given a view instead of an
            // activity.
            Snackbar snackbar = Snackbar.make(activity.findViewById(android.R.id.content), textResId, duration);
            if (actionText != null) {
                snackbar.setAction(actionText, actionClickListener);
            }
            if (actionTextColor != null) {
                snackbar.setActionTextColor(actionTextColor);
            }
            return snackbar;
        }
    }
}

/*
 * Lays a ClickableSpan over the label text. Each label's click rebuilds the TextView's text from
 * the original full text, with showLess making the cut version and showMore the full one. The two
 * methods call each other through their click listeners, so the view toggles for as long as it is
 * shown. The options are fixed once build() copies them from the Builder.
 */
package com.selvidex.belgium.utils;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

/**
 * Shortens a long text in a TextView to its first textLength characters followed by a
 * clickable "more" label, which shows the whole text followed by a "less" label that shortens
 * it again. Texts no longer than textLength are shown as they are.
 */
public class ReadMoreOptions {

    private int textLength;
    private String moreLabel;
    private String lessLabel;
    private int moreLabelColor;
    private int lessLabelColor;
    private boolean labelUnderLine;

    private ReadMoreOptions(Builder builder) {
        textLength = builder.textLength;
        moreLabel = builder.moreLabel;
        lessLabel = builder.lessLabel;
        moreLabelColor = builder.moreLabelColor;
        lessLabelColor = builder.lessLabelColor;
        labelUnderLine = builder.labelUnderLine;
    }

    public void addReadMoreTo(final TextView textView, final CharSequence text) {
        // Short texts get no label and no movement method.
        if (text.length() <= textLength) {
            textView.setText(text);
            return;
        }
        // Without LinkMovementMethod the TextView would not pass taps on to the clickable spans.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        showLess(textView, text);
    }

    private void showLess(final TextView textView, final CharSequence text) {
        // With textLength 5, "Hello world" becomes "Hello... " followed by the more label.
        SpannableStringBuilder shown = new SpannableStringBuilder(text.subSequence(0, textLength)).append("... ");
        appendLabel(shown, moreLabel, moreLabelColor, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMore(textView, text);
            }
        });
        textView.setText(shown);
    }

    private void showMore(final TextView textView, final CharSequence text) {
        // Each toggle builds new text from the original, so labels from the previous state never
        // pile up.
        SpannableStringBuilder shown = new SpannableStringBuilder(text).append(" ");
        appendLabel(shown, lessLabel, lessLabelColor, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLess(textView, text);
            }
        });
        textView.setText(shown);
    }

    private void appendLabel(SpannableStringBuilder text, String label, final int color, final View.OnClickListener listener) {
        // The start is taken before appending, so the span covers exactly the label.
        int start = text.length();
        text.append(label);
        // Exclusive bounds keep any text added at either edge of the label out of the span.
        text.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                listener.onClick(widget);
            }

            @Override
            public void updateDrawState(TextPaint paint) {
                // Replaces the default link look with the chosen colour and underline setting.
                paint.setColor(color);
                paint.setUnderlineText(labelUnderLine);
            }
        }, start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Collects the options.
     */
    public static class Builder {
        /**
         * Unset options keep Java defaults: a length of 0, null labels, colours of 0 (fully
         * transparent in ARGB) and no underline.
         */
        private int textLength;
        private String moreLabel;
        private String lessLabel;
        private int moreLabelColor;
        private int lessLabelColor;
        private boolean labelUnderLine;

        public Builder(Context context) {
        }

        public Builder textLength(int length) {
            textLength = length;
            return this;
        }

        public Builder moreLabel(String label) {
            moreLabel = label;
            return this;
        }

        public Builder lessLabel(String label) {
            lessLabel = label;
            return this;
        }

        public Builder moreLabelColor(int color) {
            moreLabelColor = color;
            return this;
        }

        public Builder lessLabelColor(int color) {
            lessLabelColor = color;
            return this;
        }

        public Builder labelUnderLine(boolean underLine) {
            labelUnderLine = underLine;
            return this;
        }

        /**
         * The new options copy every field, so later builder calls do not change them.
         */
        public ReadMoreOptions build() {
            return new ReadMoreOptions(this);
        }
    }
}

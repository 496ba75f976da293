/*
 * Joins tokens into one string by appending the delimiter after each token, then cutting the
 * trailing delimiter off.
 */
package com.belbelix.sdk.utils;

import android.support.annotation.NonNull;

public class StringUtils {

    /**
     * Returns a string containing the tokens joined by delimiters.
     */
    public static String join(@NonNull CharSequence delimiter,
                              @NonNull Iterable<? extends CharSequence> tokens) {

        final StringBuilder sb = new StringBuilder();
        for (CharSequence token : tokens) {
            sb.append(token);
            sb.append(delimiter);
        }
        // No characters were appended, so there is no trailing delimiter to strip.
        if (sb.length() == 0) {
            return "";
        }
        final int endIndex = sb.length();
        // Removes the last delimiter; for example, tokens a and b with "," build "a,b," and become
        // "a,b".
        final int startIndex = endIndex - delimiter.length();
        sb.replace(startIndex, endIndex, "");
        return sb.toString();
    }

}

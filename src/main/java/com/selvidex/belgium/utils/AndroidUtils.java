package com.selvidex.belgium.utils;

import android.text.TextUtils;
import android.util.Patterns;

/**
 * Small checks on user input.
 */
public class AndroidUtils {

    /**
     * True when the text is not empty and has the form of an e-mail address.
     */
    public static boolean isValidEmail(CharSequence target) {
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }
}

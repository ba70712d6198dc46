/*
 * Validates e-mail text: null or empty text fails at once, otherwise the whole text must match
 * Android's built-in e-mail address pattern.
 */
package com.zalnera.utils;

import android.text.TextUtils;
import android.util.Patterns;

public class Utils {
    public static boolean isValidEmail(CharSequence email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}

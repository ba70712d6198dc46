/*
 * Keeps the sign-in email and UAC token in BaseManager's preferences file, but holds the password
 * only in a static field, so it is lost when the process ends. Login state depends only on whether
 * a UAC token is stored.
 */
package com.zalnera.preference;

import android.text.TextUtils;

public class AuthManager extends BaseManager {
    private static String CONFIG_EMAIL = "email";
    // The password is kept in memory only; it is never written to the preferences file.
    private static String mPassword = "";
    private static String CONFIG_UAC_TOKEN = "uac_token";
    private static String CONFIG_ORDER_TOKEN = "order_token";

    public static boolean setEmail(String value) { return setStringValue(CONFIG_EMAIL, value); }
    public static String getEmail() { return getStringValue(CONFIG_EMAIL, ""); }

    public static boolean setPassword(String value) { mPassword = value; return true; }
    public static String getPassword() { return mPassword; }

    public static boolean setUACToken(String value) { return setStringValue(CONFIG_UAC_TOKEN, value); }
    public static String getUACToken() { return getStringValue(CONFIG_UAC_TOKEN, ""); }

    /**
     * Returns true for any non-empty stored token; a missing key reads back as "" and counts as
     * logged out.
     */
    public static boolean isLoggedIn() {
        if(TextUtils.isEmpty(AuthManager.getUACToken()))
            return false;
        else return true;
    }

}

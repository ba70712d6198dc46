package com.zalnera.preference;

import android.text.TextUtils;

public class AuthManager extends BaseManager {
    private static String CONFIG_EMAIL = "email";
    private static String CONFIG_PASSWORD = "password";
    private static String CONFIG_UAC_TOKEN = "uac_token";
    private static String CONFIG_ORDER_TOKEN = "order_token";

    public static boolean setEmail(String value) { return setStringValue(CONFIG_EMAIL, value); }
    public static String getEmail() { return getStringValue(CONFIG_EMAIL, ""); }

    public static boolean setPassword(String value) { return setStringValue(CONFIG_PASSWORD, value); }
    public static String getPassword() { return getStringValue(CONFIG_PASSWORD, ""); }

    public static boolean setUACToken(String value) { return setStringValue(CONFIG_UAC_TOKEN, value); }
    public static String getUACToken() { return getStringValue(CONFIG_UAC_TOKEN, ""); }

    public static boolean isLoggedIn() {
        if(TextUtils.isEmpty(AuthManager.getUACToken()))
            return false;
        else return true;
    }

}

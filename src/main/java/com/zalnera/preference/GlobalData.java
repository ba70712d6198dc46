/*
 * Process-wide lazy singleton holding values that are never persisted: a string map handed over
 * from a web view, a cookie and a latitude/longitude pair. isSingleStore reads the persisted
 * licence through OrderManager, so BaseManager must be initialized before it is called.
 */
package com.zalnera.preference;

import java.util.HashMap;

public class GlobalData {
    public static GlobalData instance;

    public static GlobalData getInstance() {
        if(instance == null) {
            instance = new GlobalData();
        }
        return instance;
    }

    private HashMap<String, String> mValueMapFromWebView;
    private String mCookie;

    public double mLatitude, mLongitude;

    public void setValueMap(HashMap<String, String> param) {
        mValueMapFromWebView = param;
    }

    public HashMap<String, String> getValueMap() {
        return mValueMapFromWebView;
    }

    /**
     * Returns "" when no map has been set, but null when a map exists and lacks the key.
     */
    public String getValueFromMap(String key) {
        if(mValueMapFromWebView != null) return mValueMapFromWebView.get(key);
        else return "";
    }

    public void clearValueMap() {
        if(mValueMapFromWebView != null) mValueMapFromWebView.clear();
    }

    public void setCookie(String cookie) {
        mCookie = cookie;
    }

    public String getCookie() {
        return mCookie;
    }

    /**
     * True only when the licence is made of digits alone, e.g. "12345" gives true and "A12" gives
     * false.
     */
    public boolean isSingleStore() {
        if(OrderManager.getLicence().matches("^[0-9]*$"))
            return true;
        else return false;
    }
}

/*
 * Wraps one private SharedPreferences file in static typed get/set helpers that the manager
 * subclasses call with their own keys. initialize must run first, because every helper
 * dereferences the shared mPreference field and throws NullPointerException while it is null.
 */
package com.zalnera.preference;

import android.content.Context;
import android.content.SharedPreferences;

public class BaseManager {
    private static String CONFIG_NAME = "integer_1.0";
    /**
     * Static, so all subclasses share one file; each call to initialize replaces it.
     */
    private static SharedPreferences mPreference;
    public static void initialize(Context context) {
        mPreference = context.getSharedPreferences(CONFIG_NAME, Context.MODE_PRIVATE);
    }


    /**
     * Each setter opens a fresh editor and commits synchronously, returning commit's success flag
     * so callers can tell whether the write reached storage.
     */
    protected static boolean setStringValue(String key, String value) {
        SharedPreferences.Editor edit = mPreference.edit();
        edit.putString(key, value);
        return edit.commit();
    }

    /**
     * Returns defValue when the key has never been written.
     */
    protected static String getStringValue(String key, String defValue) {
        return mPreference.getString(key, defValue);
    }

    protected static boolean setIntValue(String key, int value) {
        SharedPreferences.Editor edit = mPreference.edit();
        edit.putInt(key, value);
        return edit.commit();
    }

    protected static int getIntValue(String key, int defValue) {
        return mPreference.getInt(key, defValue);
    }

    protected static boolean setLongValue(String key, long value) {
        SharedPreferences.Editor edit = mPreference.edit();
        edit.putLong(key, value);
        return edit.commit();
    }

    protected static long getLongValue(String key, long defValue) {
        return mPreference.getLong(key, defValue);
    }

    protected static boolean setBooleanValue(String key, boolean value) {
        SharedPreferences.Editor edit = mPreference.edit();
        edit.putBoolean(key, value);
        return edit.commit();
    }

    protected static boolean getBooleanValue(String key, boolean defValue) {
        return mPreference.getBoolean(key, defValue);
    }
}

/*
 * Persists the current order's state (token, basket count, points, total, last access time) and
 * cached data (licence, ordering settings, store settings, courses, a value map) through
 * BaseManager's preferences. Objects are stored as Gson JSON strings and rebuilt on each read, and
 * every object getter returns null when nothing has been saved. clearOrder resets only the
 * per-order values and leaves licence, settings, courses and the value map in place.
 */
package com.zalnera.preference;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalnera.App;
import com.zalnera.model.OrderingData;
import com.zalnera.network.response.order.Course;
import com.zalnera.network.response.settings.Store;
import com.zalnera.network.response.settings.StoreSettings;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OrderManager extends BaseManager {
    private static String CONFIG_LICENCE = "licence";
    private static String CONFIG_LAST_ORDER_SETTING = "lastOrderSetting";
    private static String CONFIG_LAST_ORDER_TOKEN = "lastOrderToken";
    private static String CONFIG_LAST_VALUE_MAP = "lastValueMap";
    private static String CONFIG_BASKET_ITEMS = "basketItems";
    private static String CONFIG_ORDER_POINTS = "orderPoints";
    private static String CONFIG_TOTAL_PRICE = "totalPrice";
    private static String CONFIG_LAST_ACCESS_TIME = "lastAccessTime";
    private static String CONFIG_STORE_SETTINGS = "storeSettings";
    private static String CONFIG_COURSES = "courses";

    /**
     * Writes the same values the getters fall back to ("" token, "0" for counts and total), so a
     * cleared order reads like one never started; it also marks the shared web view as not started
     * when one exists.
     */
    public static void clearOrder() {
        setOrderToken("");
        setBasketItems("0");
        setOrderPoints("0");
        setTotalPrice("0");
        // -1 matches getLastAccessTime's default, so a cleared time and a never-set time cannot be
        // told apart.
        setLastAccessTime(-1L);
        if(App.gWebview != null) App.gWebview.setStarted(false);
    }

    public static void setLastAccessTime(long param) {
        setLongValue(CONFIG_LAST_ACCESS_TIME, param);
    }

    public static long getLastAccessTime() {
        return getLongValue(CONFIG_LAST_ACCESS_TIME, -1);
    }

    /**
     * Unlike the boolean setters below, this and the other void setters discard commit's result.
     */
    public static void setOrderToken(String param) {
        setStringValue(CONFIG_LAST_ORDER_TOKEN, param);
    }

    public static String getOrderToken() {
        return getStringValue(CONFIG_LAST_ORDER_TOKEN, "");
    }

    public static void setLicence(String param) {
        setStringValue(CONFIG_LICENCE, param);
    }

    /**
     * Falls back to a built-in licence when none has been stored; GlobalData.isSingleStore tests
     * this value for digits only.
     */
    public static String getLicence() {
        return getStringValue(CONFIG_LICENCE, "6708");

    }

    /**
     * param must be non-null, because its toJson is called directly.
     */
    public static void setLastOrderSetting(OrderingData param) {
        setStringValue(CONFIG_LAST_ORDER_SETTING, param.toJson());
    }

    public static OrderingData getLastOrderSetting() {
        String json = getStringValue(CONFIG_LAST_ORDER_SETTING, "");
        if(TextUtils.isEmpty(json)) return null;
        OrderingData item = new Gson().fromJson(json, OrderingData.class);
        return item;
    }

    public static boolean setLastValueMap(HashMap<String, String> valueMap) {
        return setStringValue(CONFIG_LAST_VALUE_MAP, new Gson().toJson(valueMap));
    }

    public static HashMap<String, String> getLastValueMap() {
        String json = getStringValue(CONFIG_LAST_VALUE_MAP, "");
        if(TextUtils.isEmpty(json)) return null;
        // The TypeToken carries the generic map type, so Gson rebuilds String-to-String entries
        // instead of an untyped map.
        Type type = new TypeToken<HashMap<String,String>>(){}.getType();
        HashMap<String, String> item;
        item = new Gson().fromJson(json, type);
        return item;
    }

    public static boolean setBasketItems(String param) {
        return setStringValue(CONFIG_BASKET_ITEMS, param);
    }

    public static String getBasketItems() { return getStringValue(CONFIG_BASKET_ITEMS, "0");}

    public static boolean setOrderPoints(String param) {
        return setStringValue(CONFIG_ORDER_POINTS, param);
    }

    public static String getOrderPoints() { return getStringValue(CONFIG_ORDER_POINTS, "0");}

    public static boolean setTotalPrice(String param) { return setStringValue(CONFIG_TOTAL_PRICE, param); }

    public static String getTotalPrice() { return getStringValue(CONFIG_TOTAL_PRICE, "0");}

    public static boolean setStoreSettings(StoreSettings param) {
        return setStringValue(CONFIG_STORE_SETTINGS, param.toJson());
    }
    public static StoreSettings getStoreSettings() {
        String json = getStringValue(CONFIG_STORE_SETTINGS, "");
        if(TextUtils.isEmpty(json)) return null;
        StoreSettings item = new Gson().fromJson(json, StoreSettings.class);
        return item;
    }
    /**
     * Scans the cached store list in order and returns the first store whose shop licence equals
     * the argument. It returns null when settings were never saved, the list is missing or nothing
     * matches. licence must be non-null, because equals is called on it.
     */
    public static Store getShopDetails(String licence) {
        StoreSettings storeSettings = OrderManager.getStoreSettings();
        if(storeSettings == null || storeSettings.getStores() == null) return null;
        for(Store item : storeSettings.getStores()) {
            if(licence.equals(item.getShopLicence()))
                return item;
        }
        return  null;
    }

    public static boolean setCourses(ArrayList<Course> param) {
        return setStringValue(CONFIG_COURSES, new Gson().toJson(param));
    }

    public static ArrayList<Course> getCourses() {
        String json = getStringValue(CONFIG_COURSES, "");
        if(TextUtils.isEmpty(json)) return null;
        // The token describes List<Course>; Gson builds an ArrayList for a List target, which is
        // what allows the result to be assigned to ArrayList.
        Type type = new TypeToken<List<Course>>(){}.getType();
        ArrayList<Course> item;
        item = new Gson().fromJson(json, type);
        return item;
    }
}

/*
 * Gson target for the points configuration nested in StoreSettings: int control, system and value
 * settings, per-unit and signup amounts as doubles, offline points, minimum and maximum redeem
 * limits, and a string-to-string display map. Values are returned as parsed, with no range checks;
 * missing numeric keys leave Gson's zero.
 */
package com.zalnera.network.response.settings;

import android.util.ArrayMap;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UACPoints {

    @SerializedName("UAC_PointControl")
    @Expose
    private int uacPointControl;

    /**
     * An int here, while StoreSettings keeps its UAC_PointSystem flag as a string.
     */
    @SerializedName("UAC_PointSystem")
    @Expose
    private int uacPointSystem;

    @SerializedName("UAC_PointValue")
    @Expose
    private int uacPointValue;

    @SerializedName("UAC_PointsPer")
    @Expose
    private double uacPointsPer;

    @SerializedName("UAC_SignupPoints")
    @Expose
    private double uacSignupPoints;

    @SerializedName("UAC_OfflinePoints")
    @Expose
    private int uacOfflinePoints;

    @SerializedName("UAC_MinPointsToRedeem")
    @Expose
    private int uacMinPointsToRedeem;

    @SerializedName("UAC_MaxPointsToRedeem")
    @Expose
    private int uacMaxPointsToRedeem;

    /**
     * Gson fills this Android ArrayMap from a JSON object, one string value per key; an absent key
     * leaves it null.
     */
    @SerializedName("UAC_Points_Display")
    @Expose
    private ArrayMap<String, String> uacPointsDisplay;

    public int getUacPointValue() {
        return uacPointValue;
    }

    public double getUacPointsPer() {
        return uacPointsPer;
    }

    public double getUacSignupPoints() {
        return uacSignupPoints;
    }

    public int getUacPointControl() {
        return uacPointControl;
    }

    public int getUacPointSystem() {
        return uacPointSystem;
    }

    public int getUacOfflinePoints() {
        return uacOfflinePoints;
    }

    public int getUacMinPointsToRedeem() {
        return uacMinPointsToRedeem;
    }

    public int getUacMaxPointsToRedeem() {
        return uacMaxPointsToRedeem;
    }

    public ArrayMap<String, String> getUacPointsDisplay() {
        return uacPointsDisplay;
    }

}

/*
 * Gson target for a store's weekly opening hours, with one string per day keyed Mon to Sun. Each
 * day getter passes its raw value through getOpenTime. That returns an empty string for a missing
 * day, CLOSED for a marker range, and otherwise the server text unchanged.
 */
package com.zalnera.network.response.settings;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class OpeningTimes {

    @SerializedName("Mon")
    @Expose
    private String monday;

    @SerializedName("Tue")
    @Expose
    private String tuesday;

    @SerializedName("Wed")
    @Expose
    private String wednesday;

    @SerializedName("Thurs")
    @Expose
    private String thursday;

    @SerializedName("Fri")
    @Expose
    private String friday;

    @SerializedName("Sat")
    @Expose
    private String saturday;

    @SerializedName("Sun")
    @Expose
    private String sunday;

    public String getMonday() {
        return getOpenTime(monday);
    }

    public String getTuesday() {
        return getOpenTime(tuesday);
    }

    public String getWednesday() {
        return getOpenTime(wednesday);
    }

    public String getThursday() {
        return getOpenTime(thursday);
    }

    public String getFriday() {
        return getOpenTime(friday);
    }

    public String getSaturday() {
        return getOpenTime(saturday);
    }

    public String getSunday() {
        return getOpenTime(sunday);
    }

    /**
     * The empty check runs first, so equals is never called on null. Only the exact text
     * 00:00-00:01 maps to CLOSED; any other range is returned as given.
     */
    public String getOpenTime(String time) {
        if(TextUtils.isEmpty(time))
            return "";

        if(time.equals("00:00-00:01"))
            return "CLOSED";
        else
            return time;
    }

}

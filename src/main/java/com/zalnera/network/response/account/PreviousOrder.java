/*
 * One past order from the Gson-parsed history. Its text getters turn a missing JSON value into an
 * empty string, so views can show them without null checks.
 */
package com.zalnera.network.response.account;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class PreviousOrder {

    @SerializedName("Order_Number")
    @Expose
    private String orderNumber;

    @SerializedName("Order_Warning")
    @Expose
    private String orderWarning;

    @SerializedName("Order_Status")
    @Expose
    private String orderStatus;

    @SerializedName("Total")
    @Expose
    private String total;

    @SerializedName("Date")
    @Expose
    private String date;

    @SerializedName("Items")
    @Expose
    private ArrayList<PreviousOrderItem> items;

    /**
     * Date and Total stay raw strings, so they cannot be parsed or sorted here.
     */
    public String getDate() {
        return date == null ? "" : date;
    }

    public String getTotal() {
        return total == null ? "" : total;
    }

    public String getOrderStatus() {
        return orderStatus == null ? "" : orderStatus;
    }

    public String getOrderWarning() {
        return orderWarning == null ? "" : orderWarning;
    }

    public String getOrderNumber() {
        return orderNumber == null ? "" : orderNumber;
    }

    /**
     * Unlike the text getters, this one can return null when Items is missing from the JSON.
     */
    public ArrayList<PreviousOrderItem> getItems() {
        return items;
    }
}

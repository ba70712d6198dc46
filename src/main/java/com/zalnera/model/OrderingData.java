/*
 * Mutable holder for the order being set up: its mode, the shop's licence and name, the postcode
 * and the chosen time. It can be turned into JSON through Gson.
 */
package com.zalnera.model;

import android.text.TextUtils;

import com.google.gson.Gson;

public class OrderingData {

    private OrderType orderType = OrderType.NONE;
    private String shopLicence;
    private String shopName;
    private String postCode;
    private String time;

    /**
     * Sets only the shop and postcode strings, and sets them to empty rather than null; orderType
     * and time keep their values.
     */
    public void clearAll() {
        this.shopLicence = "";
        this.postCode = "";
        this.shopName = "";
    }

    public void setShopLicence(String shopLicence) {
        this.shopLicence = shopLicence;
    }

    public String getShopLicence() {
        return shopLicence;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getTime() {
        return time;
    }

    public void setPostCode(String postCode) {
        this.postCode = postCode;
    }

    public String getPostCode() {
        return postCode;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public String getShopName() {
        return shopName;
    }

    public void setOrderType(OrderType orderType) {
        this.orderType = orderType;
    }

    public OrderType getOrderType() {
        return orderType;
    }

    /**
     * DELIVERY gives 0 and COLLECT gives 1, while VIEWMENU and NONE both fall through to 2.
     */
    public int getOrderTypeByInteger() {
        if (orderType == OrderType.DELIVERY) {
            return 0;
        }
        if (orderType == OrderType.COLLECT) {
            return 1;
        }
        return 2;
    }

    /**
     * A null or empty time returns false before contains runs, and the substring match is
     * case-sensitive.
     */
    public boolean isCollectionOnly() {
        return !TextUtils.isEmpty(time) && time.contains("Collection Only");
    }

    /**
     * Gson writes orderType as its enum name and, with its default settings, leaves out any field
     * that is null.
     */
    public String toJson() {
        return new Gson().toJson(this);
    }
}

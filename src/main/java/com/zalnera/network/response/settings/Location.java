/*
 * Gson target for a store address made of four address lines and a postcode. Getters turn missing
 * lines into empty strings, and two builders join the non-empty parts into one display string.
 * Store reaches the builders through getFullAddress and getFullAddressWithPostCode.
 */
package com.zalnera.network.response.settings;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Location {

    @SerializedName("Address_1")
    @Expose
    private String address1;

    @SerializedName("Address_2")
    @Expose
    private String address2;

    @SerializedName("Address_3")
    @Expose
    private String address3;

    @SerializedName("Address_4")
    @Expose
    private String address4;

    @SerializedName("Postcode")
    @Expose
    private String postCode;

    public String getAddress1() {
        return !TextUtils.isEmpty(address1)? address1: "";
    }

    public String getAddress2() {
        return !TextUtils.isEmpty(address2)? address2: "";
    }

    public String getAddress3() {
        return !TextUtils.isEmpty(address3)? address3: "";
    }

    public String getAddress4() {
        return !TextUtils.isEmpty(address4)? address4: "";
    }

    /**
     * Unlike the address-line getters, this returns the raw field, so it can be null.
     */
    public String getPostCode() {
        return postCode;
    }

    public String getAddress() {
        String fullAddress = "";

        if(!TextUtils.isEmpty(address1))
            fullAddress += address1;
        if(!TextUtils.isEmpty(address2))
            fullAddress += ("\n" + address2);
        if(!TextUtils.isEmpty(address3))
            fullAddress += ("\n" + address3);
        if(!TextUtils.isEmpty(address4))
            fullAddress += (", " + address4);

        return fullAddress;
    }

    /**
     * Single-line form that joins every non-empty part with ", " and removes all spaces from the
     * postcode, so "AB1 2CD" becomes "AB12CD".
     */
    public String getAddressWithPostCode() {
        String fullAddress = "";

        if(!TextUtils.isEmpty(address1))
            fullAddress += address1;
        if(!TextUtils.isEmpty(address2))
            fullAddress += (", " + address2);
        if(!TextUtils.isEmpty(address3))
            fullAddress += (", " + address3);
        if(!TextUtils.isEmpty(address4))
            fullAddress += (", " + address4);
        if(!TextUtils.isEmpty(postCode))
            fullAddress += (", " + postCode.replace(" ", ""));

        return fullAddress;
    }

}

/*
 * Wraps the JSON array under Address. It has no status field, and the list is null when the key is
 * absent.
 */
package com.zalnera.network.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class AddressLookupResponse {

    @SerializedName("Address")
    @Expose
    private ArrayList<Address> addresses;

    public ArrayList<Address> getAddresses() {
        return addresses;
    }
}

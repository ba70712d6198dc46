/*
 * Gson mapping for one address entry, read from the capitalised JSON keys Display and Postcode. A
 * key that is missing leaves its field null.
 */
package com.zalnera.network.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Address {

    @SerializedName("Display")
    @Expose
    private String display;

    @SerializedName("Postcode")
    @Expose
    private String postCode;

    public String getPostCode() {
        return postCode;
    }

    public String getDisplay() {
        return display;
    }
}

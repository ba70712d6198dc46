/*
 * Gson-mapped image reference from store settings: a download URL plus an MD5 string sent with it.
 * Nothing here checks either value.
 */
package com.zalnera.network.response.settings;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ImageD {

    @SerializedName("ImageURL")
    @Expose
    private String imageUrl;

    @SerializedName("MD5")
    @Expose
    private String md5;

    public String getImageUrl() {
        return imageUrl;
    }

    public String getMd5() {
        return md5;
    }

}

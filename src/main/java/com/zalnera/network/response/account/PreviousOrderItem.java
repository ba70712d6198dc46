/*
 * One line of a past order, with the item's name, toppings, image and description. Its getters
 * return raw values, so each one is null when its key is missing, unlike PreviousOrder's getters.
 */
package com.zalnera.network.response.account;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PreviousOrderItem {

    @SerializedName("Item_Name")
    @Expose
    private String name;

    @SerializedName("Item_Toppings")
    @Expose
    private String toppings;

    @SerializedName("Item_Image")
    @Expose
    private String image;

    @SerializedName("Item_Description")
    @Expose
    private String description;

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public String getToppings() {
        return toppings;
    }

    public String getDescription() {
        return description;
    }
}

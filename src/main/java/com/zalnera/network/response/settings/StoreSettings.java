/*
 * Gson target for the app-wide settings reply: feature flags sent as strings, a points
 * configuration, URLs, six ImageD slots and the list of Store branches. Flag getters delegate to
 * StringUtils.convertStringToBool. Branch lookups select by first position, by index or by
 * licence. toJson writes the whole object back out with a fresh Gson instance.
 */
package com.zalnera.network.response.settings;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.zalnera.utils.StringUtils;

import java.util.ArrayList;

public class StoreSettings {

    /**
     * Int read from the IntegerIP key and exposed through getId.
     */
    @SerializedName("IntegerIP")
    @Expose
    private int integerIP;

    @SerializedName("OrderingBasketURL")
    @Expose
    private String orderingBasketURL;

    @SerializedName("AllStoresCollection")
    @Expose
    private String allStoresCollection;

    @SerializedName("Ordering_Licence")
    @Expose
    private String orderingLicence;

    @SerializedName("UAC")
    @Expose
    private String uac;

    @SerializedName("UAC_PointSystem")
    @Expose
    private String uacPointSystem;

    @SerializedName("UAC_PreviousOrders")
    @Expose
    private String uacPreviousOrders;

    @SerializedName("UAC_Points")
    @Expose
    private UACPoints uacPoints;

    @SerializedName("Website_URL")
    @Expose
    private String webSiteUrl;

    @SerializedName("Image1")
    @Expose
    private ImageD image1;

    @SerializedName("Image2")
    @Expose
    private ImageD image2;

    @SerializedName("Image3")
    @Expose
    private ImageD image3;

    @SerializedName("Image4")
    @Expose
    private ImageD image4;

    @SerializedName("Image5")
    @Expose
    private ImageD image5;

    @SerializedName("Image6")
    @Expose
    private ImageD image6;

    @SerializedName("Stores")
    @Expose
    private ArrayList<Store> stores;

    public int getId() {
        return integerIP;
    }

    public String getOrderingBasketURL() {
        return orderingBasketURL;
    }

    public String getOrderingLicence() {
        return orderingLicence;
    }

    public boolean isAllStoresCollection() {
        return StringUtils.convertStringToBool(allStoresCollection);
    }

    public boolean isUAC() {
        return StringUtils.convertStringToBool(uac);
    }

    public boolean isUACPreviousOrders() {
        return StringUtils.convertStringToBool(uacPreviousOrders);
    }

    public boolean isUACPointSystem() {
        return StringUtils.convertStringToBool(uacPointSystem);
    }

    public UACPoints getUacPoints() {
        return uacPoints;
    }

    public String getWebSiteUrl() {
        return webSiteUrl;
    }

    public ArrayList<Store> getStores() {
        return stores;
    }

    public ImageD getImage1() {
        return image1;
    }

    public ImageD getImage2() {
        return image2;
    }

    public ImageD getImage3() {
        return image3;
    }

    public ImageD getImage4() {
        return image4;
    }

    public ImageD getImage5() {
        return image5;
    }

    public ImageD getImage6() {
        return image6;
    }

    /**
     * Returns null instead of throwing when stores is null or empty.
     */
    public Store getFirstStore() {
        return (stores != null && stores.size() > 0) ? stores.get(0) : null;
    }

    /**
     * Returns null for a null or empty list. Otherwise the index goes straight to ArrayList.get,
     * so a value outside 0 to size-1 throws IndexOutOfBoundsException.
     */
    public Store getStoreByIndex(int index) {
        return (stores != null && stores.size() > 0) ? stores.get(index) : null;
    }

    /**
     * Linear scan in list order that returns the first branch whose licence equals the argument,
     * or null when nothing matches or the list is absent.
     */
    public Store getStoreByLicence(String licence) {
        if(stores != null) {
            for(Store store: stores) {
                if(store.getShopLicence().equals(licence))
                    return store;
            }
        }

        return null;
    }


    public String toJson() {
        return new Gson().toJson(this);
    }

}

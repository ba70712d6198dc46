/*
 * Gson target for one branch inside StoreSettings: name, contact details, licence, yes/no flags
 * sent as strings, a time-slot string, and nested Location and OpeningTimes. Flag getters convert
 * through StringUtils.convertStringToBool. Address getters delegate to Location and fall back to
 * an empty string when it is absent. getOFLTimesInList turns the time-slot string into display
 * entries.
 */
package com.zalnera.network.response.settings;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.zalnera.utils.StringUtils;

import java.util.ArrayList;

public class Store {

    @SerializedName("Shop_Name")
    @Expose
    private String shopName;

    @SerializedName("Shop_Email")
    @Expose
    private String shopEmail;

    @SerializedName("Shop_Tel")
    @Expose
    private String shopTel;

    @SerializedName("Shop_Licence")
    @Expose
    private String shopLicence;

    @SerializedName("Shop_Online")
    @Expose
    private String shopOnline;

    @SerializedName("Shop_Open")
    @Expose
    private String shopOpen;

    @SerializedName("AllowOrders")
    @Expose
    private String allowOrders;

    @SerializedName("DeliveryOnly")
    @Expose
    private String deliverOnly;

    @SerializedName("CollectionOnlyNow")
    @Expose
    private String collectionOnlyNow;

    @SerializedName("PreOrderBranchPopup")
    @Expose
    private String preOrderBranchPopup;

    @SerializedName("ShopConnWarning")
    @Expose
    private String shopConnWarning;

    /**
     * Read by isOFL; together with oflTimes, it decides whether getOFLTimesInList offers slots or
     * just ASAP.
     */
    @SerializedName("OFL")
    @Expose
    private String ofl;

    /**
     * Semicolon-separated slot entries, where a leading "!" marks a collection-only slot.
     */
    @SerializedName("OFLTimes")
    @Expose
    private String oflTimes;

    @SerializedName("Location")
    @Expose
    private Location location;

    @SerializedName("OpeningTimes")
    @Expose
    private OpeningTimes openingTimes;

    /**
     * Returned raw; StoreSettings.getStoreByLicence matches branches on this value.
     */
    public String getShopLicence() {
        return shopLicence;
    }

    /**
     * Returns an empty string in place of null or empty, as does getShopEmail, whereas getShopTel
     * returns its raw field.
     */
    public String getShopName() {
        return !TextUtils.isEmpty(shopName) ? shopName : "";
    }

    public String getShopEmail() {
        return !TextUtils.isEmpty(shopEmail) ? shopEmail : "";
    }

    public String getShopTel() {
        return shopTel;
    }

    public boolean isDeliveryOnly() {
        return StringUtils.convertStringToBool(deliverOnly);
    }

    public boolean isCollectionOnlyNow() {
        return StringUtils.convertStringToBool(collectionOnlyNow);
    }

    public String getShopConnWarning() {
        return shopConnWarning;
    }

    public boolean isAllowOrders() {
        return StringUtils.convertStringToBool(allowOrders);
    }

    public boolean isShopOpen() {
        return StringUtils.convertStringToBool(shopOpen);
    }

    public boolean isShopOnline() {
        return StringUtils.convertStringToBool(shopOnline);
    }

    public String getPreOrderBranchPopup() {
        return preOrderBranchPopup;
    }

    public boolean isOFL() {
        return StringUtils.convertStringToBool(ofl);
    }

    public String getOflTimes() {
        return oflTimes;
    }

    public OpeningTimes getOpeningTimes() {
        return openingTimes;
    }

    public Location getLocation() {
        return location;
    }

    public String getFullAddress() {
        return location != null ? location.getAddress() : "";
    }

    public String getFullAddressWithPostCode() {
        return location != null ? location.getAddressWithPostCode() : "";
    }

    /**
     * True when either the OFL flag or AllowOrders converts to true; the open and online flags
     * play no part.
     */
    public boolean isStoreAvailable() {

        return isOFL() || isAllowOrders();
    }

    /**
     * When OFL is on and oflTimes is non-empty, each ";"-separated entry becomes one item. Entries
     * starting with "!" have every "!" removed and " (Collection Only)" appended, so
     * "12:00;!12:30" gives ["12:00", "12:30 (Collection Only)"]. In every other case the list
     * holds the single entry ASAP.
     */
    public ArrayList<String> getOFLTimesInList() {
        ArrayList<String> oflTimeList = new ArrayList<>();

        if(isOFL() && !TextUtils.isEmpty(oflTimes)) {
            String[] times = oflTimes.split(";");
            for(String time: times) {
                if(time.startsWith("!"))
                    oflTimeList.add(time.replace("!", "") + " (Collection Only)");
                else
                    oflTimeList.add(time);
            }
        }
        else
            oflTimeList.add("ASAP");

        return oflTimeList;
    }

}

/*
 * Gson target for the reply that lists pending offline point transfers: a status, error text, a
 * numeric error code, and the PendingTransfers array parsed into OfflinePointsQRCode items.
 */
package com.zalnera.network.response.points;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class OfflinePointsVoucherViewResponse {

    @SerializedName("Status")
    @Expose
    private String status;

    /**
     * Stays null when the key is absent, so check it before iterating.
     */
    @SerializedName("PendingTransfers")
    @Expose
    private ArrayList<OfflinePointsQRCode> codes;

    @SerializedName("ErrCode")
    @Expose
    private int errCode;

    @SerializedName("Error")
    @Expose
    private String error;

    public ArrayList<OfflinePointsQRCode> getCodes() {
        return codes;
    }

    public String getStatus() {
        return status;
    }

    public int getErrCode() {
        return errCode;
    }

    public String getError() {
        return error;
    }

}

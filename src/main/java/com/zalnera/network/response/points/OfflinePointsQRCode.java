/*
 * Gson target for one pending offline points transfer, parsed from the PendingTransfers array of
 * OfflinePointsVoucherViewResponse. It carries an id, status, QR link, and points and amount as
 * ints. Being Serializable with only primitive and string fields, an instance can be passed whole
 * in an Android Intent or Bundle.
 */
package com.zalnera.network.response.points;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class OfflinePointsQRCode implements Serializable {

    @SerializedName("PID")
    @Expose
    private long PID;

    @SerializedName("Status")
    @Expose
    private String status;

    @SerializedName("QR")
    @Expose
    private String qrUrl;

    @SerializedName("Points")
    @Expose
    private int points;

    @SerializedName("Amount")
    @Expose
    private int amount;

    /**
     * Created and expiry times stay raw strings in whatever format the server sends.
     */
    @SerializedName("Created")
    @Expose
    private String createdDate;

    @SerializedName("Expires")
    @Expose
    private String expiresDate;

    public long getPID() {
        return PID;
    }

    public String getStatus() {
        return status;
    }

    public String getQrUrl() {
        return qrUrl;
    }

    public int getPoints() {
        return points;
    }

    public int getAmount() {
        return amount;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public String getExpiresDate() {
        return expiresDate;
    }

}

/*
 * Carries the account details the server returns for the signed-in user. Gson fills each field
 * from the JSON key named in its @SerializedName, while the success flag and error text are
 * inherited. EditAccountFragment copies these values into its form.
 */
package com.zalnera.network.response.account;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.zalnera.network.response.BaseResponse;

public class GetAccountInfoResponse extends BaseResponse {

    @SerializedName("Name")
    @Expose
    private String name;

    @SerializedName("Address1")
    @Expose
    private String address1;

    @SerializedName("Address2")
    @Expose
    private String address2;

    @SerializedName("Address3")
    @Expose
    private String address3;

    @SerializedName("Tel")
    @Expose
    private String telephone;

    @SerializedName("Email")
    @Expose
    private String email;

    /**
     * A reply without a Points key leaves this at 0.
     */
    @SerializedName("Points")
    @Expose
    private int points;

    public String getName() {
        return name;
    }

    public String getAddress1() {
        return address1;
    }

    public String getAddress2() {
        return address2;
    }

    public String getAddress3() {
        return address3;
    }

    public String getTelephone() {
        return telephone;
    }

    public String getEmail() {
        return email;
    }

    public int getPoints() {
        return points;
    }
}

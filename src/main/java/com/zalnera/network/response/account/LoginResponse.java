/*
 * Adds the session token and email to the common reply fields. Here the JSON keys are lowercase,
 * unlike the capitalised Status and Error inherited from BaseResponse.
 */
package com.zalnera.network.response.account;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.zalnera.network.response.BaseResponse;

public class LoginResponse extends BaseResponse {

    @SerializedName("token")
    @Expose
    private String token;

    @SerializedName("email")
    @Expose
    private String email;

    public String getEmail() {
        return email;
    }

    public String getToken() {
        return token;
    }
}

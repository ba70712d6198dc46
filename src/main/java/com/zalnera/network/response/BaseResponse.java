/*
 * Common reply envelope: status, error text, error code and details. Success is judged only by
 * StringUtils.isSuccess on the raw Status string, so callers should check isSuccess before reading
 * error or details.
 */
package com.zalnera.network.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.zalnera.utils.StringUtils;

public class BaseResponse {

    @SerializedName("Status")
    @Expose
    private String status;

    @SerializedName("Error")
    @Expose
    private String error;

    @SerializedName("ErrCode")
    @Expose
    private String errCode;

    @SerializedName("Details")
    @Expose
    private String details;

    /**
     * Returns a boxed Boolean, so the result depends entirely on what StringUtils.isSuccess
     * returns for the status, including a null one.
     */
    public Boolean isSuccess() {
        return StringUtils.isSuccess(status);
    }

    public String getError() {
        return error;
    }

    public String getDetails() {
        return details;
    }
}

/*
 * Reply to the postcode lookup. It keeps its own Status field rather than extending BaseResponse,
 * and it adds the Licence that was found. Callers test isSuccess before using getLicence.
 */
package com.zalnera.network.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.zalnera.utils.StringUtils;

public class PostCodeResponse {

    @SerializedName("Status")
    @Expose
    private String status;

    @SerializedName("Licence")
    @Expose
    private String licence;

    public String getStatus() {
        return status;
    }

    public String getLicence() {
        return licence;
    }

    public Boolean isSuccess() {
        return StringUtils.isSuccess(status);
    }
}

/*
 * Reply to the order history request. It holds its own Status field, not BaseResponse's, and it
 * reads the list from the lowercase key previousOrders. The list is null when that key is absent,
 * so check isSuccess and null first.
 */
package com.zalnera.network.response.account;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.zalnera.utils.StringUtils;

import java.util.ArrayList;

public class PreviousOrdersResponse {

    @SerializedName("Status")
    @Expose
    private String status;

    @SerializedName("previousOrders")
    @Expose
    private ArrayList<PreviousOrder> previousOrders;

    public Boolean isSuccess() {
        return StringUtils.isSuccess(status);
    }

    public ArrayList<PreviousOrder> getPreviousOrders() {
        return previousOrders;
    }
}

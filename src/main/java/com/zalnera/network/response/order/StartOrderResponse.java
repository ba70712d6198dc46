/*
 * Gson target for the reply that starts an order: a status string, error text and code, a token, a
 * course total kept as text, and the list of Course entries with their sub-courses. isSuccess
 * looks only at the status field and passes it to StringUtils.
 */
package com.zalnera.network.response.order;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.zalnera.utils.StringUtils;

import java.util.ArrayList;

public class StartOrderResponse {

    @SerializedName("Status")
    @Expose
    private String status;

    @SerializedName("CourseTotal")
    @Expose
    private String courseTotal;

    @SerializedName("Courses")
    @Expose
    private ArrayList<Course> courses;

    @SerializedName("Error")
    @Expose
    private String error;

    @SerializedName("ErrCode")
    @Expose
    private int errorCode;

    @SerializedName("Token")
    @Expose
    private String token;

    public Boolean isSuccess() {
        return StringUtils.isSuccess(status);
    }

    public String getStatus() {
        return status;
    }

    public String getToken() {
        return token;
    }

    /**
     * Returned exactly as sent; no numeric parsing happens here.
     */
    public String getCourseTotal() {
        return courseTotal;
    }

    public ArrayList<Course> getCourses() {
        return courses;
    }

    public String getError() {
        return error;
    }
}

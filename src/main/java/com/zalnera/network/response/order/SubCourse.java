/*
 * Gson target for one sub-course inside a Course, mapping the SubCourse_ID and SubCourse_Name keys
 * to read-only string fields.
 */
package com.zalnera.network.response.order;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SubCourse {

    @SerializedName("SubCourse_ID")
    @Expose
    private String subCourseID;

    @SerializedName("SubCourse_Name")
    @Expose
    private String subCourseName;

    public String getSubCourseID() {
        return subCourseID;
    }

    public String getSubCourseName() {
        return subCourseName;
    }

}

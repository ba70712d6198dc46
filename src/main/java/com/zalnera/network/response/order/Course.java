/*
 * Gson-mapped course entry from an order-start reply, holding an identifier, a display name and a
 * nested list of SubCourse items, all filled by field reflection and read only through getters.
 */
package com.zalnera.network.response.order;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Course {

    @SerializedName("ID")
    @Expose
    private String id;

    @SerializedName("CourseName")
    @Expose
    private String courseName;

    @SerializedName("SubCourse")
    @Expose
    private ArrayList<SubCourse> subCourses;

    public String getID() {
        return id;
    }

    public String getCourseName() {
        return courseName;
    }

    public ArrayList<SubCourse> getSubCourses() {
        return subCourses;
    }
}

/*
 * Holds one course as three strings (its id, name and teacher id) and is Serializable so it can be
 * passed whole.
 */
package com.kj2100.xhkjkt.bean;

import java.io.Serializable;

public class CourseBean implements Serializable {
    private String CourseID;
    private String CourseName;
    private String TeacherID;

    public String getCourseID() {
        return CourseID;
    }

    public String getCourseName() {
        return CourseName;
    }

    public String getTeacherID() {
        return TeacherID;
    }

    public void setCourseID(String CourseID) {
        this.CourseID = CourseID;
    }

    public void setCourseName(String CourseName) {
        this.CourseName = CourseName;
    }

    public void setTeacherID(String TeacherID) {
        this.TeacherID = TeacherID;
    }

    @Override
    public String toString() {
        // Produces text such as CourseBean{CourseID='12', CourseName='Math', TeacherID='3'}; a
        // null field prints as null inside the quotes.
        return "CourseBean{" +
                "CourseID='" + CourseID + '\'' +
                ", CourseName='" + CourseName + '\'' +
                ", TeacherID='" + TeacherID + '\'' +
                '}';
    }
}

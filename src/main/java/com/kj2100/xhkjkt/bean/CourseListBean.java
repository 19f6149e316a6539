/*
 * Groups courses under one class name: the outer object holds the group name and a list of nested
 * entries, each with a course id, name and teacher id as strings. Both classes implement
 * Serializable, which the outer object needs for its list entries to serialize with it.
 */
package com.kj2100.xhkjkt.bean;

import java.io.Serializable;
import java.util.List;

public class CourseListBean implements Serializable{

    private String CourseClassName;
    private List<StudentCourseLessonClassListEntity> StudentCourseLessonClassList;

    public String getCourseClassName() {
        return CourseClassName;
    }

    /**
     * Returns the stored list itself, or null if none was set, so changes made through it show up
     * in this object.
     */
    public List<StudentCourseLessonClassListEntity> getStudentCourseLessonClassList() {
        return StudentCourseLessonClassList;
    }

    public void setCourseClassName(String CourseClassName) {
        this.CourseClassName = CourseClassName;
    }

    public void setStudentCourseLessonClassList(List<StudentCourseLessonClassListEntity> StudentCourseLessonClassList) {
        this.StudentCourseLessonClassList = StudentCourseLessonClassList;
    }

    /**
     * Has the same three fields as CourseBean but is a separate type, so one cannot stand in for
     * the other.
     */
    public static class StudentCourseLessonClassListEntity implements Serializable{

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
    }
}

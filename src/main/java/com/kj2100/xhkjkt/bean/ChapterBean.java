/*
 * Carries one chapter record: an int id, a name, teacher name, lecture notes and several media
 * paths. Values are stored exactly as set. Four of the paths (GQVideo_Path, L_MP4_Super,
 * L_Mp4_High, L_Mp4_Stan) are passed through PathUtils.decodePath on every read, while Auto_Path
 * and Video_Path come back unchanged. It implements Serializable so the whole record can be passed
 * as one object.
 */
package com.kj2100.xhkjkt.bean;

import com.kj2100.xhkjkt.util.PathUtils;

import java.io.Serializable;

public class ChapterBean implements Serializable {

    private String Auto_Path;
    private String GQVideo_Path;
    private int L_ID;
    private String L_MP4_Super;
    private String L_Mp4_High;
    private String L_Mp4_Stan;
    private String L_Name;
    private String LectureNotes;
    private String TeacherName;
    private String Video_Path;

    public String getAuto_Path() {
        return Auto_Path;
    }

    /**
     * Decoding happens on each call, not once, so the field keeps the raw value; a getter result
     * passed back into the matching setter goes through decodePath again on the next read.
     */
    public String getGQVideo_Path() {
        return PathUtils.decodePath(GQVideo_Path);
    }

    public int getL_ID() {
        return L_ID;
    }

    public String getL_MP4_Super() {
        return PathUtils.decodePath(L_MP4_Super);
    }

    public String getL_Mp4_High() {
        return PathUtils.decodePath(L_Mp4_High);
    }

    public String getL_Mp4_Stan() {
        return PathUtils.decodePath(L_Mp4_Stan);
    }

    public String getL_Name() {
        return L_Name;
    }

    public String getLectureNotes() {
        return LectureNotes;
    }

    public String getTeacherName() {
        return TeacherName;
    }

    public String getVideo_Path() {
        return Video_Path;
    }

    public void setAuto_Path(String Auto_Path) {
        this.Auto_Path = Auto_Path;
    }

    public void setGQVideo_Path(String GQVideo_Path) {
        this.GQVideo_Path = GQVideo_Path;
    }

    public void setL_ID(int L_ID) {
        this.L_ID = L_ID;
    }

    public void setL_MP4_Super(String L_MP4_Super) {
        this.L_MP4_Super = L_MP4_Super;
    }

    public void setL_Mp4_High(String L_Mp4_High) {
        this.L_Mp4_High = L_Mp4_High;
    }

    public void setL_Mp4_Stan(String L_Mp4_Stan) {
        this.L_Mp4_Stan = L_Mp4_Stan;
    }

    public void setL_Name(String L_Name) {
        this.L_Name = L_Name;
    }

    public void setLectureNotes(String LectureNotes) {
        this.LectureNotes = LectureNotes;
    }

    public void setTeacherName(String TeacherName) {
        this.TeacherName = TeacherName;
    }

    public void setVideo_Path(String Video_Path) {
        this.Video_Path = Video_Path;
    }

}

/*
 * Holds one download's persisted record: the xUtils DbManager maps the annotated fields to columns
 * of the DownloadInfo table, and DownloadManager and DownloadTask read and update its state, byte
 * counts and progress as the download moves between lists. Identity follows the url, so equals
 * decides duplicates and list removal, while ordering follows L_ID for display sorting.
 */
package com.kj2100.xhkjkt.download;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

import android.text.TextUtils;

import java.io.Serializable;

@Table(name = "DownloadInfo")
public class DownloadInfo implements Comparable<DownloadInfo>, Serializable {

    /**
     * State codes stored in the state column; DownloadManager keeps one list per code and moves a
     * record between them when its state changes.
     */
    public static final int WAIT = 0;
    public static final int DOWNLOADING = 1;
    public static final int PAUSE = 2;
    public static final int COMPLETE = 3;
    /**
     * Primary key of the table row; DownloadTask copies it from the stored row with the same url
     * so that later updates hit that row.
     */
    @Column(isId = true, name = "id")
    private int id;
    @Column(name = "CourseName")
    private String CourseName;//课程名字

    public void setCourseName(String courseName) {
        CourseName = courseName;
    }

    @Column(name = "L_Name")
    private String L_Name;
    @Column(name = "L_ID")
    private int L_ID;

    public String getL_Name() {
        return L_Name;
    }

    public int getL_ID() {
        return L_ID;
    }

    public void setL_Name(String l_Name) {
        L_Name = l_Name;
    }

    public void setL_ID(int l_ID) {
        L_ID = l_ID;
    }

    @Column(name = "url")
    private String url;
    @Column(name = "targetPath")
    private String targetPath;
    @Column(name = "progress")
    private int progress;
    @Column(name = "totalLength")
    private long totalLength;
    @Column(name = "downloadLength")
    private long downloadLength;
    @Column(name = "LectureNotes")
    private String LectureNotes;

    public String getCourseName() {
        return CourseName;
    }

    public String getLectureNotes() {
        return LectureNotes;
    }

    public void setLectureNotes(String lectureNotes) {
        LectureNotes = lectureNotes;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * New records start as PAUSE until DownloadManager.addTask sets DOWNLOADING or WAIT.
     */
    @Column(name = "state")
    private int state = PAUSE;
    /**
     * Has no Column annotation, so it is not stored and reads 0 after records are reloaded from
     * the database; DownloadTask sets it to the bytes gained between two progress callbacks.
     */
    private long networkSpeed;//网络速度

    public long getNetworkSpeed() {
        return networkSpeed;
    }

    public void setNetworkSpeed(long networkSpeed) {
        this.networkSpeed = networkSpeed;
    }

    public int getProgress() {
        return progress;
    }

    public long getTotalLength() {
        return totalLength;
    }

    public int getState() {
        return state;
    }

    public long getDownloadLength() {
        return downloadLength;
    }

    public String getUrl() {
        return url;
    }

    public String getTargetPath() {
        return targetPath;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setTargetPath(String targetPath) {
        this.targetPath = targetPath;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setTotalLength(long totalLength) {
        this.totalLength = totalLength;
    }

    public void setDownloadLength(long downloadLength) {
        this.downloadLength = downloadLength;
    }

    public void setState(int state) {
        this.state = state;
    }

    /**
     * Orders records by L_ID ascending, as DownloadManager.getAll sorts with it; a null argument
     * compares as equal rather than throwing.
     */
    @Override
    public int compareTo(DownloadInfo another) {
        if (another == null) return 0;
        return Integer.compare(getL_ID(), another.getL_ID());
    }

    /**
     * Two records are equal when their urls match, two null urls included, whatever their ids or
     * states; DownloadManager.containsUrl and List.remove rely on this.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof DownloadInfo) {
            DownloadInfo another = (DownloadInfo) obj;
            return TextUtils.equals(another.getUrl(), url);
        }
        return false;
    }

    @Override
    public String toString() {
        return "DownloadInfo{" +
                "id=" + id +
                ", CourseName='" + CourseName + '\'' +
                ", L_Name='" + L_Name + '\'' +
                ", L_ID=" + L_ID +
                ", url='" + url + '\'' +
                ", targetPath='" + targetPath + '\'' +
                ", progress=" + progress +
                ", totalLength=" + totalLength +
                ", downloadLength=" + downloadLength +
                ", LectureNotes='" + LectureNotes + '\'' +
                ", state=" + state +
                ", networkSpeed=" + networkSpeed +
                '}';
    }
}

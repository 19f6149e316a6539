/*
 * Records playback progress for one media URL as a row of the xUtils-mapped table ProgressBean.
 * The row is keyed by the int column id and holds progress, the current position and the lesson id
 * L_ID. Sorting uses the id, while equality looks only at the url, so two beans with different ids
 * but the same url are equal.
 */
package com.kj2100.xhkjkt.bean;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

import java.io.Serializable;
import java.util.Objects;

@Table(name = "ProgressBean")
public class ProgressBean implements Comparable<ProgressBean>,Serializable{
    @Column(isId = true,name = "id")
    private int id;

    @Column(name = "url")
    private String url;

    @Column(name = "progress")
    private int progress;

    @Column(name = "CurrentPosition")
    private int CurrentPosition;

    @Column(name = "L_ID")
    private int L_ID;

    public int getId() {
        return id;
    }
    public int getCurrentPosition() {
        return CurrentPosition;
    }
    public int getL_ID() {
        return L_ID;
    }

    public void setL_ID(int l_ID) {
        L_ID = l_ID;
    }

    public void setCurrentPosition(int currentPosition) {
        CurrentPosition = currentPosition;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }


    @Override
    public int compareTo(ProgressBean o) {
        if (o == null){
            return 0;
        }
        int i = 0;
        int first = this.getId();
        int second = o.getId();
        if(first < second){
            i = -1;
        }else if(first == second){
            i = 0;
        }else {
            i = 1;
        }
        return i;
    }

    @Override
    public boolean equals(Object obj) {
        // Progress, position, id and L_ID are ignored, so a list lookup by url finds a saved entry
        // for the same media.
        if (obj instanceof ProgressBean) {
            ProgressBean item = (ProgressBean) obj;
            // Either url may be null; two null urls count as equal.
            if (item == null || !Objects.equals(item.getUrl(), this.url)) {
                return false;
            } else {
                return true;
            }
        } else {
            return false;
        }
    }
}

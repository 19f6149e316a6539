/*
 * Plain data holder for one downloaded-course folder, filled through setters and read through
 * getters. The count is held as a String and is set separately, so nothing ties it to the size of
 * the file list.
 */
package com.kj2100.xhkjkt.bean;

import java.util.List;

/**
 * 已下载课程文件夹：名称、文件列表和文件个数
 */
public class FolderBean {

    private String folderName;
    private List<String> files;
    private String fileNum;

    public String getFolderName() {
        return folderName;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public List<String> getFiles() {
        return files;
    }

    public void setFiles(List<String> files) {
        this.files = files;
    }

    public String getFileNum() {
        return fileNum;
    }

    public void setFileNum(String fileNum) {
        this.fileNum = fileNum;
    }
}

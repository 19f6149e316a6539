/*
 * Pairs a media URL with a display name in two public fields.
 */
package com.kj2100.xhkjkt.bean;

public class VideoUrlBean{
    public String url;
    public String name;
    public VideoUrlBean(String url, String name) {
        this.url = url;
        this.name = name;
    }
}

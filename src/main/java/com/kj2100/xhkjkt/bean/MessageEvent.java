/*
 * Holds a download state code and the URL of that download, set only through the constructor. The
 * empty constructor leaves state 0 and url null.
 */
package com.kj2100.xhkjkt.bean;

/**
 * 下载状态变化事件，state为DownloadInfo的状态码
 */
public class MessageEvent {

    private int state;
    private String url;

    public MessageEvent() {
    }

    public MessageEvent(int state, String url) {
        this.state = state;
        this.url = url;
    }

    public int getState() {
        return state;
    }

    public String getUrl() {
        return url;
    }
}

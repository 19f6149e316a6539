/*
 * Holds one banner entry as three strings: a link, a title and an image URL. Each is read and
 * written through plain getters and setters with no checks.
 */
package com.kj2100.xhkjkt.bean;

public class BannerBean {

    private String ImgLink;
    private String ImgTitle;
    private String ImgUrl;

    public String getImgLink() {
        return ImgLink;
    }

    public String getImgTitle() {
        return ImgTitle;
    }

    public String getImgUrl() {
        return ImgUrl;
    }

    public void setImgLink(String ImgLink) {
        this.ImgLink = ImgLink;
    }

    public void setImgTitle(String ImgTitle) {
        this.ImgTitle = ImgTitle;
    }

    public void setImgUrl(String ImgUrl) {
        this.ImgUrl = ImgUrl;
    }
}

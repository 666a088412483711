/*
 * Holds stream addresses in two formats, m3u8 and mp4. Each format has a plain url field and four
 * variants marked by the suffixes _h, _l, _n and _s. The class only stores these values; no method
 * here chooses among the variants, and any unset field is null.
 */
package com.pridelix.easyvideo.android.http;

public class VideoSourceUrl {
    /**
     * Each underscore field name is matched one for one by its accessors, such as getM3u8_h and
     * setM3u8_h, while the setter parameters use camel case.
     */
    private String m3u8_h;
    private String m3u8_l;
    private String m3u8_n;
    private String m3u8_s;
    private String m3u8_url;
    private String mp4_h;
    private String mp4_l;
    private String mp4_n;
    private String mp4_s;
    private String mp4_url;

    public String getM3u8_h() {
        return this.m3u8_h;
    }

    public String getM3u8_l() {
        return this.m3u8_l;
    }

    public String getM3u8_n() {
        return this.m3u8_n;
    }

    public String getM3u8_s() {
        return this.m3u8_s;
    }

    public String getM3u8_url() {
        return this.m3u8_url;
    }

    public String getMp4_h() {
        return this.mp4_h;
    }

    public String getMp4_l() {
        return this.mp4_l;
    }

    public String getMp4_n() {
        return this.mp4_n;
    }

    public String getMp4_s() {
        return this.mp4_s;
    }

    public String getMp4_url() {
        return this.mp4_url;
    }

    public void setM3u8_h(String m3u8H) {
        this.m3u8_h = m3u8H;
    }

    public void setM3u8_l(String m3u8L) {
        this.m3u8_l = m3u8L;
    }

    public void setM3u8_n(String m3u8N) {
        this.m3u8_n = m3u8N;
    }

    public void setM3u8_s(String m3u8S) {
        this.m3u8_s = m3u8S;
    }

    public void setM3u8_url(String m3u8Url) {
        this.m3u8_url = m3u8Url;
    }

    public void setMp4_h(String mp4H) {
        this.mp4_h = mp4H;
    }

    public void setMp4_l(String mp4L) {
        this.mp4_l = mp4L;
    }

    public void setMp4_n(String mp4N) {
        this.mp4_n = mp4N;
    }

    public void setMp4_s(String mp4S) {
        this.mp4_s = mp4S;
    }

    public void setMp4_url(String mp4Url) {
        this.mp4_url = mp4Url;
    }
}

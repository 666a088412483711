package com.pridelix.easyvideo.android.http;

/**
 * Details of one failed playback. The ids and statusCode read 0 until set, the same as an explicit
 * 0.
 */
public class PlayErrorInfo {
    private long albumId;
    private String albumName;
    private int statusCode;
    private long tvId;
    private String tvName;
    private String url;

    public long getAlbumId() {
        return this.albumId;
    }

    public String getAlbumName() {
        return this.albumName;
    }

    public int getStatusCode() {
        return this.statusCode;
    }

    public long getTvId() {
        return this.tvId;
    }

    public String getTvName() {
        return this.tvName;
    }

    public String getUrl() {
        return this.url;
    }

    public void setAlbumId(long albumId) {
        this.albumId = albumId;
    }

    public void setAlbumName(String albumName) {
        this.albumName = albumName;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public void setTvId(long tvId) {
        this.tvId = tvId;
    }

    public void setTvName(String tvName) {
        this.tvName = tvName;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}

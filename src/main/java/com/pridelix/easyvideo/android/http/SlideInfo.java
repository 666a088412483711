/*
 * Describes one slide entry as a plain bean with no logic: an int id, a long album id, an image
 * address, a name and an integer status. Numbers default to 0 and strings to null.
 */
package com.pridelix.easyvideo.android.http;

public class SlideInfo {
    private long albumid;
    private int id;
    private String imgUrl;
    private String name;
    private int status;

    public long getAlbumid() {
        return this.albumid;
    }

    public int getId() {
        return this.id;
    }

    public String getImgUrl() {
        return this.imgUrl;
    }

    public String getName() {
        return this.name;
    }

    public int getStatus() {
        return this.status;
    }

    public void setAlbumid(long albumid) {
        this.albumid = albumid;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}

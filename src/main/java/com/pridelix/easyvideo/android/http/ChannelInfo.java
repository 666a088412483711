/*
 * Holds one channel entry: name, tip, two image URLs, an image-encoding string, an int id and a
 * rankAlbums list of MovieInfo, with plain accessors and no logic. MainInfo keeps a list of these.
 * channelTotalNumber is text rather than a number. rankAlbums is returned as the stored list
 * itself, so it is null until set and changes made through the getter alter this object.
 */
package com.pridelix.easyvideo.android.http;

import java.util.List;

public class ChannelInfo {

    private String channelImgUrl;
    private String channelName;
    private String channelTip;
    private String channelTotalNumber;
    /**
     * Stored and returned exactly as given; nothing in this class decodes or checks it.
     */
    private String imageEncode;
    private int id;
    private String titleImgUrl;
    private List<MovieInfo> rankAlbums;

    public String getChannelImgUrl() {
        return channelImgUrl;
    }

    public String getChannelName() {
        return channelName;
    }

    public String getChannelTip() {
        return channelTip;
    }

    public String getChannelTotalNumber() {
        return channelTotalNumber;
    }

    public int getId() {
        return id;
    }

    public String getImageEncode() {
        return imageEncode;
    }

    public List<MovieInfo> getRankAlbums() {
        return rankAlbums;
    }

    public String getTitleImgUrl() {
        return titleImgUrl;
    }

    public void setChannelImgUrl(String channelImgUrl) {
        this.channelImgUrl = channelImgUrl;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public void setChannelTip(String channelTip) {
        this.channelTip = channelTip;
    }

    public void setChannelTotalNumber(String channelTotalNumber) {
        this.channelTotalNumber = channelTotalNumber;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setImageEncode(String imageEncode) {
        this.imageEncode = imageEncode;
    }

    public void setRankAlbums(List<MovieInfo> rankAlbums) {
        this.rankAlbums = rankAlbums;
    }

    public void setTitleImgUrl(String titleImgUrl) {
        this.titleImgUrl = titleImgUrl;
    }
}

/*
 * Describes one channel: its name, image URL, total-number text and id, plus a list of
 * CategoryNormals and a FilterInfo that holds a list of SubFiltersInfo. The data nests three
 * levels deep, from channel to category to the MovieInfo list inside each category. Every list and
 * object field is null until set, so code walking the tree has to check each level.
 */
package com.pridelix.easyvideo.android.http;

import java.util.List;

public class ChannelCategoryInfo {


    private List<CategoryNormals> categoryNormals;
    private String channelImgUrl;
    private String channelName;
    private String channelTotalNumber;
    private FilterInfo filter;
    private int id;

    public List<CategoryNormals> getCategoryNormals() {
        return categoryNormals;
    }

    public String getChannelImgUrl() {
        return channelImgUrl;
    }

    public String getChannelName() {
        return channelName;
    }

    public String getChannelTotalNumber() {
        return channelTotalNumber;
    }

    public FilterInfo getFilter() {
        return filter;
    }

    public int getId() {
        return id;
    }

    public void setCategoryNormals(List<CategoryNormals> categoryNormals) {
        this.categoryNormals = categoryNormals;
    }

    public void setChannelImgUrl(String channelImgUrl) {
        this.channelImgUrl = channelImgUrl;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public void setChannelTotalNumber(String channelTotalNumber) {
        this.channelTotalNumber = channelTotalNumber;
    }

    public void setFilter(FilterInfo filter) {
        this.filter = filter;
    }

    public void setId(int id) {
        this.id = id;
    }
}

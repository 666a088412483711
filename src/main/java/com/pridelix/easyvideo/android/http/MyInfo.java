/*
 * Groups one channel's name, image address, total-count text and int id with its list of
 * SubscriptionsInfo entries, as a plain holder with getters and setters.
 */
package com.pridelix.easyvideo.android.http;

import java.util.ArrayList;
import java.util.List;

public class MyInfo {
    private String channelImgUrl;
    private String channelName;
    private String channelTotalNumber;
    private int id;
    private List<SubscriptionsInfo> subscriptions;

    /**
     * Starts subscriptions as an empty list, so a freshly built instance can be iterated without a
     * null check. setSubscriptions can still replace the list with null.
     */
    public MyInfo() {
        this.subscriptions = new ArrayList<>();
    }

    public String getChannelImgUrl() {
        return this.channelImgUrl;
    }

    public String getChannelName() {
        return this.channelName;
    }

    public String getChannelTotalNumber() {
        return this.channelTotalNumber;
    }

    public int getId() {
        return this.id;
    }

    /**
     * Returns the stored list itself, so any change the caller makes to it shows up in this
     * object.
     */
    public List<SubscriptionsInfo> getSubscriptions() {
        return this.subscriptions;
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

    public void setId(int id) {
        this.id = id;
    }

    public void setSubscriptions(List<SubscriptionsInfo> subscriptions) {
        this.subscriptions = subscriptions;
    }
}

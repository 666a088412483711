/*
 * Holds a list of ChannelInfo, a list of SlideInfo and a cache flag. The flag is only stored here
 * and read through the is-style getter isCache. Both lists are null until set.
 */
package com.pridelix.easyvideo.android.http;

import java.util.List;

public class MainInfo {

    private List<ChannelInfo> channelInfo;
    private List<SlideInfo> slideInfo;
    private boolean cache;

    public List<ChannelInfo> getChannelInfo() {
        return channelInfo;
    }

    public List<SlideInfo> getSlideInfo() {
        return slideInfo;
    }

    public boolean isCache() {
        return cache;
    }

    public void setCache(boolean cache) {
        this.cache = cache;
    }

    public void setChannelInfo(List<ChannelInfo> channelInfo) {
        this.channelInfo = channelInfo;
    }

    public void setSlideInfo(List<SlideInfo> slideInfo) {
        this.slideInfo = slideInfo;
    }


}

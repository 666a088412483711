/*
 * Shapes a search result as a list of per-channel RankInfo groups plus two separate RankInfo
 * entries, other and total. Each RankInfo carries a channel name, an id and a movie list.
 */
package com.pridelix.easyvideo.android.http;

import java.util.List;

public class SearchInfo {
    private List<RankInfo> channelList;
    private RankInfo other;
    private RankInfo total;

    public List<RankInfo> getChannelList() {
        return this.channelList;
    }

    public RankInfo getOther() {
        return this.other;
    }

    public RankInfo getTotal() {
        return this.total;
    }

    public void setChannelList(List<RankInfo> channelList) {
        this.channelList = channelList;
    }

    public void setOther(RankInfo other) {
        this.other = other;
    }

    public void setTotal(RankInfo total) {
        this.total = total;
    }
}

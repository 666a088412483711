/*
 * Pairs a channel name and a long id with a list of MovieInfo entries. SearchInfo uses this type
 * both for the items in its channel list and for two single summary entries.
 */
package com.pridelix.easyvideo.android.http;

import java.util.List;

public class RankInfo {
    private List<MovieInfo> albumNormals;
    private String channelName;
    private long id;

    public List<MovieInfo> getAlbumNormals() {
        return this.albumNormals;
    }

    public String getChannelName() {
        return this.channelName;
    }

    public long getId() {
        return this.id;
    }

    /**
     * Narrows the long id with a plain cast. An id within int range passes unchanged, so 7 gives
     * 7, while a larger id keeps only its low 32 bits.
     */
    public int getIntId() {
        return (int) this.id;
    }

    public void setAlbumNormals(List<MovieInfo> albumNormals) {
        this.albumNormals = albumNormals;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public void setId(long id) {
        this.id = id;
    }
}

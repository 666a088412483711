/*
 * Describes one subscription entry with ids, a name, an image address, query settings, a booked
 * flag and a location, which serves as its natural sort key. This is the element type MyInfo keeps
 * in its list.
 */
package com.pridelix.easyvideo.android.http;

public class SubscriptionsInfo implements Comparable {
    private int channelId;
    private boolean hasBook;
    private int id;
    private String imgUrl;
    private int location;
    private String name;
    private int queryId;
    private int queryType;

    /**
     * Subtracts the two locations, so an entry at location 2 compared with one at 5 gives -3 and
     * sorts first.
     */
    public int compareLocation(SubscriptionsInfo subscriptionsInfo) {
        return getLocation() - subscriptionsInfo.getLocation();
    }

    /**
     * Comparable is used raw here, so an argument that is not a SubscriptionsInfo throws
     * ClassCastException at the cast.
     */
    public int compareTo(Object another) {
        return compareLocation((SubscriptionsInfo) another);
    }

    public int getChannelId() {
        return this.channelId;
    }

    public int getId() {
        return this.id;
    }

    public String getImgUrl() {
        return this.imgUrl;
    }

    public int getLocation() {
        return this.location;
    }

    public String getName() {
        return this.name;
    }

    public int getQueryId() {
        return this.queryId;
    }

    public int getQueryType() {
        return this.queryType;
    }

    /**
     * Converts the int id to text, so 42 becomes "42", and an id that was never set gives "0".
     */
    public String getStringId() {
        return String.valueOf(this.id);
    }

    public boolean isHasBook() {
        return this.hasBook;
    }

    public void setChannelId(int channelId) {
        this.channelId = channelId;
    }

    public void setHasBook(boolean hasBook) {
        this.hasBook = hasBook;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setLocation(int location) {
        this.location = location;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setQueryId(int queryId) {
        this.queryId = queryId;
    }

    public void setQueryType(int queryType) {
        this.queryType = queryType;
    }
}

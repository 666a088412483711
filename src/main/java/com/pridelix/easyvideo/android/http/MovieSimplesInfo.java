/*
 * Holds the data for one item that has several stream addresses, an episode number, a position, a
 * recordDate long, a name and a programs string, and lets it travel between Android components as
 * a Parcel. The private Parcel constructor and writeToParcel together define the wire form. Both
 * handle the same thirteen values in the same order, so a field added to one must be added to the
 * other at the matching spot. The public no-arg constructor and the setters build instances in all
 * other cases; any unset string stays null and any unset number stays zero.
 */
package com.pridelix.easyvideo.android.http;

import android.os.Parcel;
import android.os.Parcelable;

public class MovieSimplesInfo implements Parcelable {
    /**
     * Factory that the Android Parcelable machinery finds by the name CREATOR. It rebuilds each
     * instance through the private Parcel constructor and gives typed array reads an array of the
     * requested size.
     */
    public static final Parcelable.Creator<MovieSimplesInfo> CREATOR = new Parcelable.Creator<MovieSimplesInfo>() {
        public MovieSimplesInfo createFromParcel(Parcel parcel) {
            return new MovieSimplesInfo(parcel);
        }

        public MovieSimplesInfo[] newArray(int size) {
            return new MovieSimplesInfo[size];
        }
    };
    private int episode;
    private String html5playurl;
    private long id;
    private String liveUrl;
    private String m3u8Url;
    private String mp4Url;
    private int newflag;
    private String p2pUrl;
    private int position;
    private String programs;
    private long recordDate;
    private int sourcdId;
    private String tvName;

    public MovieSimplesInfo() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them: five strings, four ints, a
     * long, a string, a long and a string. Parcel reads are positional, so swapping, for example,
     * the episode and position reads would silently exchange those two values.
     */
    private MovieSimplesInfo(Parcel parcel) {
        this.html5playurl = parcel.readString();
        this.mp4Url = parcel.readString();
        this.m3u8Url = parcel.readString();
        this.liveUrl = parcel.readString();
        this.p2pUrl = parcel.readString();
        this.sourcdId = parcel.readInt();
        this.episode = parcel.readInt();
        this.position = parcel.readInt();
        this.newflag = parcel.readInt();
        this.recordDate = parcel.readLong();
        this.tvName = parcel.readString();
        this.id = parcel.readLong();
        this.programs = parcel.readString();
    }

    /**
     * Returns 0 because no field is a file descriptor, which is the only special content this
     * value would report.
     */
    public int describeContents() {
        return 0;
    }

    public int getEpisode() {
        return this.episode;
    }

    public String getHtml5playurl() {
        return this.html5playurl;
    }

    public long getId() {
        return this.id;
    }

    public String getLiveUrl() {
        return this.liveUrl;
    }

    public String getM3u8Url() {
        return this.m3u8Url;
    }

    public String getMp4Url() {
        return this.mp4Url;
    }

    public int getNewflag() {
        return this.newflag;
    }

    public String getP2pUrl() {
        return this.p2pUrl;
    }

    public int getPosition() {
        return this.position;
    }

    public String getPrograms() {
        return this.programs;
    }

    public long getRecordDate() {
        return this.recordDate;
    }

    public int getSourcdId() {
        return this.sourcdId;
    }

    public String getTvName() {
        return this.tvName;
    }

    public void setEpisode(int episode) {
        this.episode = episode;
    }

    public void setHtml5playurl(String html5playurl) {
        this.html5playurl = html5playurl;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setLiveUrl(String liveUrl) {
        this.liveUrl = liveUrl;
    }

    public void setM3u8Url(String m3u8Url) {
        this.m3u8Url = m3u8Url;
    }

    public void setMp4Url(String mp4Url) {
        this.mp4Url = mp4Url;
    }

    public void setNewflag(int newflag) {
        this.newflag = newflag;
    }

    public void setP2pUrl(String p2pUrl) {
        this.p2pUrl = p2pUrl;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setPrograms(String programs) {
        this.programs = programs;
    }

    public void setRecordDate(long recordDate) {
        this.recordDate = recordDate;
    }

    public void setSourcdId(int sourcdId) {
        this.sourcdId = sourcdId;
    }

    public void setTvName(String tvName) {
        this.tvName = tvName;
    }

    /**
     * Writes the thirteen values in the fixed order the Parcel constructor expects. Null strings
     * are allowed, because writeString records a null and readString returns it as null.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.html5playurl);
        dest.writeString(this.mp4Url);
        dest.writeString(this.m3u8Url);
        dest.writeString(this.liveUrl);
        dest.writeString(this.p2pUrl);
        dest.writeInt(this.sourcdId);
        dest.writeInt(this.episode);
        dest.writeInt(this.position);
        dest.writeInt(this.newflag);
        dest.writeLong(this.recordDate);
        dest.writeString(this.tvName);
        dest.writeLong(this.id);
        dest.writeString(this.programs);
    }
}

/*
 * Holds one album's fields and implements Parcelable, so an instance can be flattened into a
 * Parcel and rebuilt through CREATOR. writeToParcel writes every field, and the private Parcel
 * constructor reads them back in the same order and with the same types. getFloatScore turns the
 * text score into a float, with 0 as the fallback.
 */
package com.pridelix.easyvideo.android.http;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class MovieInfo implements Parcelable {
    private long albumid;
    private String albumname; //电影名称
    private String albumdesc; //描述
    private String albumsets;
    private String area;
    private String credits; //主演
    private String date; //年代
    private String director; //导演
    private int episode;
    private long id;
    private String picurl; //封面
    private long playcnt; //播放次数
    private long recordDate;
    private String score; //评分
    /**
     * Left null by the public constructor but never null after unparceling, since the Parcel
     * constructor creates an empty list before filling it.
     */
    private List<SourceInfo> sourceInfos;
    private String sourceCode;
    private String showSource;
    private String tags; //标签
    /**
     * A boxed Long, unlike the other numbers. writeToParcel unboxes it through writeLong, so it
     * must be non-null when the object is written; the public constructor starts it at 0L.
     */
    private Long systemcurrenttime;
    private String updateTip; //更新提示
    private int position;
    private int showType = 0;
    private String showTime;
    private long categoryid;

    /**
     * Starts all fourteen String fields at "" rather than null, so text getters on a newly built
     * object return empty text until a setter stores something else.
     */
    public MovieInfo(){
        picurl = "";
        credits = "";
        albumname = "";
        score = "";
        updateTip = "";
        area = "";
        date = "";
        tags = "";
        albumsets = "";
        albumdesc = "";
        showType = 0;
        director = "";
        sourceCode = "";
        showSource = "";
        showTime = "";
        systemcurrenttime = 0L;
    }

    /**
     * Reads fields in exactly the order and types writeToParcel writes them. Adding, removing or
     * reordering a field in one method without the other shifts every later read. A String that
     * was written as null comes back null here, not "".
     */
    private MovieInfo(Parcel in) {
        id = in.readLong();
        albumid = in.readLong();
        categoryid = in.readLong();
        this.picurl = in.readString();
        this.credits = in.readString();
        this.albumname = in.readString();
        this.score = in.readString();
        this.updateTip = in.readString();
        this.playcnt = in.readLong();
        this.area = in.readString();
        this.date = in.readString();
        this.tags = in.readString();
        this.albumsets = in.readString();
        this.albumdesc = in.readString();
        // A fresh list is needed because readList adds the read items into the list it is given.
        this.sourceInfos = new ArrayList<SourceInfo>();
        in.readList(this.sourceInfos, MovieSimplesInfo.class.getClassLoader());
        this.episode = in.readInt();
        this.recordDate = in.readLong();
        this.position = in.readInt();
        this.showType = in.readInt();
        this.director = in.readString();
        this.sourceCode = in.readString();
        this.showSource = in.readString();
        this.showTime = in.readString();
        this.systemcurrenttime = in.readLong();
    }

    /**
     * Android looks up this public static CREATOR field to rebuild MovieInfo objects and arrays
     * from a Parcel.
     */
    public static final Creator<MovieInfo> CREATOR = new Creator<MovieInfo>() {
        public MovieInfo createFromParcel(Parcel in) {
            return new MovieInfo(in);
        }

        public MovieInfo[] newArray(int size) {
            return new MovieInfo[size];
        }
    };

    /**
     * 0 declares that the flattened form holds no special contents such as file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public String getAlbumdesc() {
        return albumdesc;
    }

    public long getAlbumid() {
        return albumid;
    }

    public String getAlbumname() {
        return albumname;
    }

    public String getAlbumsets() {
        return albumsets;
    }

    public String getArea() {
        return area;
    }

    public long getCategoryid() {
        return categoryid;
    }

    public String getCredits() {
        return credits;
    }

    public String getDate() {
        return date;
    }

    public String getDirector() {
        return director;
    }

    public int getEpisode() {
        return episode;
    }

    /**
     * Parses score as a float and returns 0 when parsing fails. "8.5" gives 8.5f, while "" or null
     * make parseFloat throw, which is caught and gives 0.
     */
    public float getFloatScore() {
        float floatScore = 0;
        try {
            floatScore = Float.parseFloat(score);
        } catch (Exception e) {

        }
        return floatScore;
    }

    public long getId() {
        return id;
    }

    public String getPicurl() {
        return picurl;
    }

    public long getPlaycnt() {
        return playcnt;
    }

    public int getPosition() {
        return position;
    }

    public long getRecordDate() {
        return recordDate;
    }

    public String getScore() {
        return score;
    }

    public String getShowSource() {
        return showSource;
    }

    public String getShowTime() {
        return showTime;
    }

    public int getShowType() {
        return showType;
    }

    public String getSourceCode() {
        return sourceCode;
    }

    public List<SourceInfo> getSourceInfos() {
        return sourceInfos;
    }

    /**
     * Gives albumid as decimal text: 12345 becomes "12345", and an unset id gives "0".
     */
    public String getStringAlbumid() {
        return String.valueOf(albumid);
    }

    public Long getSystemcurrenttime() {
        return systemcurrenttime;
    }

    public String getTags() {
        return tags;
    }

    public String getUpdateTip() {
        return updateTip;
    }

    public void setAlbumdesc(String albumdesc) {
        this.albumdesc = albumdesc;
    }

    public void setAlbumid(long albumid) {
        this.albumid = albumid;
    }

    public void setAlbumname(String albumname) {
        this.albumname = albumname;
    }

    public void setAlbumsets(String albumsets) {
        this.albumsets = albumsets;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public void setCategoryid(long categoryid) {
        this.categoryid = categoryid;
    }

    public void setCredits(String credits) {
        this.credits = credits;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setDirector(String director) {
        this.director = director;
    }

    public void setEpisode(int episode) {
        this.episode = episode;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setPicurl(String picurl) {
        this.picurl = picurl;
    }

    public void setPlaycnt(long playcnt) {
        this.playcnt = playcnt;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setRecordDate(long recordDate) {
        this.recordDate = recordDate;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public void setShowSource(String showSource) {
        this.showSource = showSource;
    }

    public void setShowTime(String showTime) {
        this.showTime = showTime;
    }

    public void setShowType(int showType) {
        this.showType = showType;
    }

    public void setSourceCode(String sourceCode) {
        this.sourceCode = sourceCode;
    }

    public void setSourceInfos(List<SourceInfo> sourceInfos) {
        this.sourceInfos = sourceInfos;
    }

    public void setSystemcurrenttime(Long systemcurrenttime) {
        this.systemcurrenttime = systemcurrenttime;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public void setUpdateTip(String updateTip) {
        this.updateTip = updateTip;
    }

    /**
     * The write order is the format the Parcel constructor depends on: three longs (id, albumid,
     * categoryid) come first, then picurl. writeList also needs each SourceInfo element to be a
     * type Parcel can write, such as a Parcelable, or writing fails.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeLong(albumid);
        dest.writeLong(categoryid);
        dest.writeString(this.picurl);
        dest.writeString(this.credits);
        dest.writeString(this.albumname);
        dest.writeString(this.score);
        dest.writeString(this.updateTip);
        dest.writeLong(this.playcnt);
        dest.writeString(this.area);
        dest.writeString(this.date);
        dest.writeString(this.tags);
        dest.writeString(this.albumsets);
        dest.writeString(this.albumdesc);
        dest.writeList(this.sourceInfos);
        dest.writeInt(this.episode);
        dest.writeLong(this.recordDate);
        dest.writeInt(this.position);
        dest.writeInt(this.showType);
        dest.writeString(this.director);
        dest.writeString(this.sourceCode);
        dest.writeString(this.showSource);
        dest.writeString(this.showTime);
        dest.writeLong(this.systemcurrenttime);
    }
}

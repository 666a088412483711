/*
 * Groups a source's id, name, display type and ordinal with its list of MovieSimplesInfo items,
 * and makes the group both Parcelable and sortable by ordinal. The Parcel constructor and
 * writeToParcel must keep the same order: int, string, list, int, int.
 */
package com.pridelix.easyvideo.android.http;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class SourceInfo implements Parcelable, Comparable {
    public static final Creator<SourceInfo> CREATOR = new Creator<SourceInfo>() {
        public SourceInfo[] newArray(int size) {
            return new SourceInfo[size];
        }

        public SourceInfo createFromParcel(Parcel parcel) {
            return new SourceInfo(parcel);
        }
    };
    private int ordinal;
    private int showType;
    private int sourceId;
    private String sourceName;
    private List<MovieSimplesInfo> tvSimples;

    /**
     * Always starts from a new ArrayList and fills it, so an instance rebuilt from a Parcel has a
     * non-null tvSimples. The class loader lets readList rebuild the MovieSimplesInfo elements.
     */
    private SourceInfo(Parcel parcel) {
        this.sourceId = parcel.readInt();
        this.sourceName = parcel.readString();
        this.tvSimples = new ArrayList<>();
        parcel.readList(this.tvSimples, MovieSimplesInfo.class.getClassLoader());
        this.ordinal = parcel.readInt();
        this.showType = parcel.readInt();
    }

    /**
     * Leaves tvSimples null until setTvSimples is called.
     */
    public SourceInfo() {
    }

    /**
     * The result is positive when this ordinal is larger; for example, 3 against 1 gives 2, so
     * sorting puts lower ordinals first.
     */
    public int compareOrdinal(SourceInfo sourceInfo) {
        return getOrdinal() - sourceInfo.getOrdinal();
    }

    /**
     * Comparable is used raw here, so the argument must be a SourceInfo or the cast throws
     * ClassCastException.
     */
    public int compareTo(Object another) {
        return compareOrdinal((SourceInfo) another);
    }

    public int describeContents() {
        return 0;
    }

    public int getOrdinal() {
        return this.ordinal;
    }

    public int getShowType() {
        return this.showType;
    }

    public int getSourceId() {
        return this.sourceId;
    }

    public String getSourceName() {
        return this.sourceName;
    }

    public List<MovieSimplesInfo> getTvSimples() {
        return this.tvSimples;
    }

    public void setOrdinal(int ordinal) {
        this.ordinal = ordinal;
    }

    public void setShowType(int showType) {
        this.showType = showType;
    }

    public void setSourceId(int sourceId) {
        this.sourceId = sourceId;
    }

    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }

    public void setTvSimples(List<MovieSimplesInfo> tvSimples) {
        this.tvSimples = tvSimples;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.sourceId);
        dest.writeString(this.sourceName);
        dest.writeList(this.tvSimples);
        dest.writeInt(this.ordinal);
        dest.writeInt(this.showType);
    }
}

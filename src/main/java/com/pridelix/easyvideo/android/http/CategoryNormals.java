/*
 * Holds one named category with an int id and a list of MovieInfo albums. The list is stored and
 * returned as the same reference, so it is null until set and a caller's edits to it show up here.
 */
package com.pridelix.easyvideo.android.http;

import java.util.List;

public class CategoryNormals {

    private List<MovieInfo> albumList;
    private String categoryName;
    private int id;

    public List<MovieInfo> getAlbumList() {
        return albumList;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public int getId() {
        return id;
    }

    public void setAlbumList(List<MovieInfo> albumList) {
        this.albumList = albumList;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public void setId(int id) {
        this.id = id;
    }

}

/*
 * Pairs an int id with a String name behind plain accessors, with no checks.
 */
package com.pridelix.easyvideo.android.http;

public class FilterTypeInfo {

    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

}

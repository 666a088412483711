/*
 * Pairs a String code with a name behind plain accessors, with no validation or lookup logic.
 */
package com.pridelix.easyvideo.android.http;

public class Isps {
    private String code;
    private String name;

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setName(String name) {
        this.name = name;
    }
}

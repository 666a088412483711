/*
 * Wraps one list of SubFiltersInfo, stored and returned as the same reference and null until set.
 */
package com.pridelix.easyvideo.android.http;

import java.util.List;

public class FilterInfo {


    private List<SubFiltersInfo> subFilters;

    public List<SubFiltersInfo> getSubFilters() {
        return subFilters;
    }

    public void setSubFilters(List<SubFiltersInfo> subFilters) {
        this.subFilters = subFilters;
    }
}

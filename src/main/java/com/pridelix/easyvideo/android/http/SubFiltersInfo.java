/*
 * Pairs a type name with its list of FilterTypeInfo options; it is a plain holder whose list stays
 * null until set.
 */
package com.pridelix.easyvideo.android.http;

import java.util.List;

public class SubFiltersInfo {
    private String typeName;
    private List<FilterTypeInfo> types;

    public String getTypeName() {
        return this.typeName;
    }

    public List<FilterTypeInfo> getTypes() {
        return this.types;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public void setTypes(List<FilterTypeInfo> types) {
        this.types = types;
    }
}

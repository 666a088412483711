/*
 * Groups an array of attribution codes, an IpQueryResult and two String-to-String maps. The
 * setters store the given references and the getters hand back those same references, so a caller
 * that edits a returned map or array changes this object's state.
 */
package com.pridelix.easyvideo.android.http;

import java.util.HashMap;

public class Attribution {
    private String[] attributionCodes;
    private IpQueryResult ipQueryResult;
    /**
     * Declared as HashMap rather than Map, so the setters accept only HashMap instances.
     */
    private HashMap<String, String> isps;
    private HashMap<String, String> provinces;

    public String[] getAttributionCodes() {
        return attributionCodes;
    }

    public IpQueryResult getIpQueryResult() {
        return ipQueryResult;
    }

    public HashMap<String, String> getIsps() {
        return isps;
    }

    public HashMap<String, String> getProvinces() {
        return provinces;
    }

    public void setAttributionCodes(String[] attributionCodes) {
        this.attributionCodes = attributionCodes;
    }

    public void setIpQueryResult(IpQueryResult ipQueryResult) {
        this.ipQueryResult = ipQueryResult;
    }

    public void setIsps(HashMap<String, String> isps) {
        this.isps = isps;
    }

    public void setProvinces(HashMap<String, String> provinces) {
        this.provinces = provinces;
    }

}

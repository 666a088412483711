/*
 * Holds an ISP key, a province key and a result code as Strings with plain accessors; Attribution
 * keeps one of these alongside its isps and provinces maps.
 */
package com.pridelix.easyvideo.android.http;

public class IpQueryResult {

    private String ispKey;
    private String provinceKey;
    private String resultCode;

    public String getIspKey() {
        return ispKey;
    }

    public String getProvinceKey() {
        return provinceKey;
    }

    public String getResultCode() {
        return resultCode;
    }

    public void setIspKey(String ispKey) {
        this.ispKey = ispKey;
    }

    public void setProvinceKey(String provinceKey) {
        this.provinceKey = provinceKey;
    }

    public void setResultCode(String resultCode) {
        this.resultCode = resultCode;
    }

}

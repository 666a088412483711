/*
 * Combines overall 2G/3G and wifi traffic totals, stored as strings, with a list of
 * TrafficDetailItem rows. Nothing here checks that the rows add up to the totals, and the list
 * stays null until setTrafficDetail runs.
 */
package com.pridelix.easyvideo.android.http;

import java.util.List;

public class TrafficInfo {
    private String totalTraffic2G3G;
    private String totalTrafficWifi;
    private List<TrafficDetailItem> trafficDetail;

    public String getTotalTraffic2G3G() {
        return this.totalTraffic2G3G;
    }

    public String getTotalTrafficWifi() {
        return this.totalTrafficWifi;
    }

    public List<TrafficDetailItem> getTrafficDetail() {
        return this.trafficDetail;
    }

    public void setTotalTraffic2G3G(String totalTraffic2G3G) {
        this.totalTraffic2G3G = totalTraffic2G3G;
    }

    public void setTotalTrafficWifi(String totalTrafficWifi) {
        this.totalTrafficWifi = totalTrafficWifi;
    }

    public void setTrafficDetail(List<TrafficDetailItem> trafficDetail) {
        this.trafficDetail = trafficDetail;
    }
}

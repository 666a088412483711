/*
 * Holds one dated row of traffic figures, one for 2G/3G and one for wifi. All values are kept as
 * strings, so this class enforces no unit or numeric format; TrafficInfo keeps a list of these
 * rows.
 */
package com.pridelix.easyvideo.android.http;

public class TrafficDetailItem {
    private String traffic2G3G;
    private String trafficDate;
    private String trafficWifi;

    public String getTraffic2G3G() {
        return this.traffic2G3G;
    }

    public String getTrafficDate() {
        return this.trafficDate;
    }

    public String getTrafficWifi() {
        return this.trafficWifi;
    }

    public void setTraffic2G3G(String traffic2g3g) {
        this.traffic2G3G = traffic2g3g;
    }

    public void setTrafficDate(String trafficDate) {
        this.trafficDate = trafficDate;
    }

    public void setTrafficWifi(String trafficWifi) {
        this.trafficWifi = trafficWifi;
    }
}

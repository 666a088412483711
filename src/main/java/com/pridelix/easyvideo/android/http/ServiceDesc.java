/*
 * Holds description text, close and open tips, and a PracticeConfig, which are the same four
 * values ServiceOrderConfig derives in splitServiceDesc. The fields are public and also exposed
 * through getters and setters, so callers may use either path and will see the same value.
 */
package com.pridelix.easyvideo.android.http;

public class ServiceDesc {
    public String closeTip;
    public PracticeConfig config;
    public String openTip;
    public String serviceDesc;

    public String getCloseTip() {
        return this.closeTip;
    }

    public PracticeConfig getConfig() {
        return this.config;
    }

    public String getOpenTip() {
        return this.openTip;
    }

    public String getServiceDesc() {
        return this.serviceDesc;
    }

    public void setCloseTip(String closeTip) {
        this.closeTip = closeTip;
    }

    public void setConfig(PracticeConfig config) {
        this.config = config;
    }

    public void setOpenTip(String openTip) {
        this.openTip = openTip;
    }

    public void setServiceDesc(String serviceDesc) {
        this.serviceDesc = serviceDesc;
    }
}

/*
 * Holds one program entry as two longs st and et, a String t, a showTime string and a long
 * duration, with plain accessors. duration is stored on its own and is not derived from st and et
 * here, so the three values can disagree if they are set separately.
 */
package com.pridelix.easyvideo.android.http;

public class LiveProgramItem {

    private long st;
    private long et;
    private String t;
    private String showTime;
    private long duration;

    public long getDuration() {
        return duration;
    }

    public long getEt() {
        return et;
    }

    public String getShowTime() {
        return showTime;
    }

    public long getSt() {
        return st;
    }

    public String getT() {
        return t;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setEt(long et) {
        this.et = et;
    }

    public void setShowTime(String showTime) {
        this.showTime = showTime;
    }

    public void setSt(long st) {
        this.st = st;
    }

    public void setT(String t) {
        this.t = t;
    }

}

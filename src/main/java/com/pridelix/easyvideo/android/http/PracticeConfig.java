/*
 * Holds one integer flag, btnCancelFlag, which defaults to 0; ServiceOrderConfig parses an
 * instance of this class from part of its description text.
 */
package com.pridelix.easyvideo.android.http;

public class PracticeConfig {
    private int btnCancelFlag;

    public int getBtnCancelFlag() {
        return this.btnCancelFlag;
    }

    public void setBtnCancelFlag(int btnCancelFlag) {
        this.btnCancelFlag = btnCancelFlag;
    }
}

/*
 * Holds a reply made of content text, an int return code and a message, with plain accessors.
 * returnCode reads 0 until it is set, so an unset code looks the same as a zero code.
 */
package com.pridelix.easyvideo.android.http;

public class BindUnicom {

    private String content;
    private int returnCode;
    private String returnMsg;

    public String getContent() {
        return content;
    }

    public int getReturnCode() {
        return returnCode;
    }

    public String getReturnMsg() {
        return returnMsg;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setReturnCode(int returnCode) {
        this.returnCode = returnCode;
    }

    public void setReturnMsg(String returnMsg) {
        this.returnMsg = returnMsg;
    }

}

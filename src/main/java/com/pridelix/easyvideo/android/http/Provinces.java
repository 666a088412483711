/*
 * Holds only a phone number string behind a getter and a setter, whatever the class name suggests.
 */
package com.pridelix.easyvideo.android.http;

public class Provinces {
    private String phoneNumber;

    public String getPhoneNumber() {
        return this.phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }
}

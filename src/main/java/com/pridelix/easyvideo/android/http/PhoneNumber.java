/*
 * Wraps a single phone number string behind a getter and a setter; until it is set, the value
 * stays null.
 */
package com.pridelix.easyvideo.android.http;

public class PhoneNumber {
    private String phoneNumber;

    public String getPhoneNumber() {
        return this.phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }
}

/*
 * Keeps a service's order settings, namely order and unorder messages, a message number, two web
 * addresses and two type strings. It also holds description text that splitServiceDesc breaks into
 * a description, two tips and a PracticeConfig. saveToPreferences persists only the seven order
 * settings; the description-derived fields stay in memory. splitServiceDesc overwrites serviceDesc
 * with its first part, so call it once, after serviceDesc holds the combined value and before the
 * tip or config getters are read.
 */
package com.pridelix.easyvideo.android.http;

import android.content.Context;
import android.text.TextUtils;

import com.pridelix.easyvideo.android.utils.JsonUtils;
import com.pridelix.easyvideo.android.utils.PrefsUtils;

public class ServiceOrderConfig {
    public String closeTip;
    private String internetOrderUrl;
    private String internetUnOrderUrl;
    private String messageNumber;
    public String openTip;
    private String orderMessage;
    private String orderType;
    private String phoneNumGetType;
    public PracticeConfig practiceConfig;
    public String serviceDesc;
    private String unorderMessage;

    public void splitServiceDesc() {
        // Null or empty text leaves every field as it is.
        if (!TextUtils.isEmpty(this.serviceDesc)) {
            try {
                // Splits on the literal two-character separator. String.split drops trailing empty
                // parts, so "a;;b;;c;;" yields only three pieces.
                String[] dec = this.serviceDesc.split(";;");
                // With four pieces, such as "desc;;close;;open;;{...}", the last piece is parsed
                // into practiceConfig before any other field changes, so if the parse throws, all
                // four fields stay untouched.
                if (dec.length == 4) {
                    this.practiceConfig = JsonUtils.parseObject(dec[3], PracticeConfig.class);
                    this.serviceDesc = dec[0];
                    this.closeTip = dec[1];
                    this.openTip = dec[2];
                    return;
                }
                // Any other count takes the first three pieces and keeps the existing
                // practiceConfig, and any pieces beyond three are ignored. With only two pieces,
                // such as "desc;;close", serviceDesc and closeTip are already set when dec[2]
                // throws. The catch below absorbs that exception, and openTip keeps its old value.
                this.serviceDesc = dec[0];
                this.closeTip = dec[1];
                this.openTip = dec[2];
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Writes the seven order settings under fixed keys; the tips, the description and
     * practiceConfig are not stored.
     */
    public void saveToPreferences(Context context) {
        PrefsUtils.putString("OrderType", this.orderType, context);
        PrefsUtils.putString("PhoneNumGetType", this.phoneNumGetType, context);
        PrefsUtils.putString("OrderMessage", this.orderMessage, context);
        PrefsUtils.putString("UnorderMessage", this.unorderMessage, context);
        PrefsUtils.putString("MessageNumber", this.messageNumber, context);
        PrefsUtils.putString("InternetOrderUrl", this.internetOrderUrl, context);
        PrefsUtils.putString("InternetUnOrderUrl", this.internetUnOrderUrl, context);
    }

    public String getCloseTip() {
        return this.closeTip;
    }

    public String getInternetOrderUrl() {
        return this.internetOrderUrl;
    }

    public String getInternetUnOrderUrl() {
        return this.internetUnOrderUrl;
    }

    public String getMessageNumber() {
        return this.messageNumber;
    }

    public String getOpenTip() {
        return this.openTip;
    }

    public String getOrderMessage() {
        return this.orderMessage;
    }

    public String getOrderType() {
        return this.orderType;
    }

    public String getPhoneNumGetType() {
        return this.phoneNumGetType;
    }

    public PracticeConfig getPracticeConfig() {
        return this.practiceConfig;
    }

    public String getServiceDesc() {
        return this.serviceDesc;
    }

    public String getUnorderMessage() {
        return this.unorderMessage;
    }

    public void setCloseTip(String closeTip) {
        this.closeTip = closeTip;
    }

    public void setInternetOrderUrl(String internetOrderUrl) {
        this.internetOrderUrl = internetOrderUrl;
    }

    public void setInternetUnOrderUrl(String internetUnOrderUrl) {
        this.internetUnOrderUrl = internetUnOrderUrl;
    }

    public void setMessageNumber(String messageNumber) {
        this.messageNumber = messageNumber;
    }

    public void setOpenTip(String openTip) {
        this.openTip = openTip;
    }

    public void setOrderMessage(String orderMessage) {
        this.orderMessage = orderMessage;
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }

    public void setPhoneNumGetType(String phoneNumGetType) {
        this.phoneNumGetType = phoneNumGetType;
    }

    public void setPracticeConfig(PracticeConfig practiceConfig) {
        this.practiceConfig = practiceConfig;
    }

    public void setServiceDesc(String serviceDesc) {
        this.serviceDesc = serviceDesc;
    }

    public void setUnorderMessage(String unorderMessage) {
        this.unorderMessage = unorderMessage;
    }

    @Override
    public String toString() {
        // Lists only the seven order settings, not the tips, the description or the config.
        return "orderType = " + this.orderType + ", internetOrderUrl = " + this.internetOrderUrl + ", internetUnorderUrl = " + this.internetUnOrderUrl + ", orderMessage = " + this.orderMessage + ", messageNumber " + this.messageNumber + ", phoneNumberGetType = " + this.phoneNumGetType + ", unorderMessage" + this.unorderMessage;
    }
}

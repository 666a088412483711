/*
 * Holds app settings as private fields, each behind a plain getter and setter with no logic
 * between them. Fields start at Java defaults (null, 0 or false) except three booleans that are
 * set explicitly. A caller that never calls their setters reads support4gOrderFreeFlow as true and
 * the other two as false. CarrierCheck carries one instance as its config.
 */
package com.pridelix.easyvideo.android.http;

public class AppConfig {

    /**
     * The two parse-source values are plain Strings kept side by side; nothing in this class
     * chooses between them.
     */
    private String lowServerParseSource;
    private String serverParseSource;
    private String proxy;
    private String versionCheckUrl;//新版本检查
    private String defaultLogoCode;
    private String defaultMainTitle;
    private String defaultSkinCode;
    /**
     * The three int flags are stored exactly as given, with no range check, and read 0 until their
     * setters run.
     */
    private int useSkinFlag;
    private int use_sdk;
    private int tmSdkUsed;
    /**
     * The only field here that starts as true, so an object built without calling the setter
     * reports this support as on.
     */
    private boolean support4gOrderFreeFlow = true;
    private String cpMp4;
    private String extraPackagingType;
    private String extraPackagingParams;
    /**
     * Explicitly false, matching the Java default. The accessors are named
     * getIsLiveSupported/setIsLiveSupported, so under bean naming the property is isLiveSupported
     * rather than liveSupported.
     */
    private boolean isLiveSupported = false;
    private boolean showBusinessAds = false;//是否显示赞助商栏目

    public String getCpMp4() {
        return cpMp4;
    }

    public String getDefaultLogoCode() {
        return defaultLogoCode;
    }

    public String getDefaultMainTitle() {
        return defaultMainTitle;
    }

    public String getDefaultSkinCode() {
        return defaultSkinCode;
    }

    public String getExtraPackagingParams() {
        return extraPackagingParams;
    }

    public String getExtraPackagingType() {
        return extraPackagingType;
    }

    public boolean getIsLiveSupported() {
        return isLiveSupported;
    }

    public String getLowServerParseSource() {
        return lowServerParseSource;
    }

    public String getProxy() {
        return proxy;
    }

    public String getServerParseSource() {
        return serverParseSource;
    }

    /**
     * 获取是否显示赞助商栏目
     *
     * @return true为显示，false为不显示
     */
    public boolean getShowBusinessAds() {
        return showBusinessAds;
    }

    /**
     * Returns true until setSupport4gOrderFreeFlow(false) runs, because of the field initializer.
     */
    public boolean getSupport4gOrderFreeFlow() {
        return support4gOrderFreeFlow;
    }

    public int getTmSdkUsed() {
        return tmSdkUsed;
    }

    public int getUseSkinFlag() {
        return useSkinFlag;
    }

    /**
     * The underscore in the name carries into the accessors, so under bean naming the property is
     * use_sdk.
     */
    public int getUse_sdk() {
        return use_sdk;
    }

    public String getVersionCheckUrl() {
        return versionCheckUrl;
    }

    public void setCpMp4(String cpMp4) {
        this.cpMp4 = cpMp4;
    }

    public void setDefaultLogoCode(String defaultLogoCode) {
        this.defaultLogoCode = defaultLogoCode;
    }

    public void setDefaultMainTitle(String defaultMainTitle) {
        this.defaultMainTitle = defaultMainTitle;
    }

    public void setDefaultSkinCode(String defaultSkinCode) {
        this.defaultSkinCode = defaultSkinCode;
    }

    public void setExtraPackagingParams(String extraPackagingParams) {
        this.extraPackagingParams = extraPackagingParams;
    }

    public void setExtraPackagingType(String extraPackagingType) {
        this.extraPackagingType = extraPackagingType;
    }

    public void setIsLiveSupported(boolean isLiveSupported) {
        this.isLiveSupported = isLiveSupported;
    }

    public void setLowServerParseSource(String lowServerParseSource) {
        this.lowServerParseSource = lowServerParseSource;
    }

    public void setProxy(String proxy) {
        this.proxy = proxy;
    }

    public void setServerParseSource(String serverParseSource) {
        this.serverParseSource = serverParseSource;
    }

    /**
     * 设置是否显示赞助商栏目
     *
     * @param showBusinessAds true为显示，false为不显示
     */
    public void setShowBusinessAds(boolean showBusinessAds) {
        this.showBusinessAds = showBusinessAds;
    }

    public void setSupport4gOrderFreeFlow(boolean support4gOrderFreeFlow) {
        this.support4gOrderFreeFlow = support4gOrderFreeFlow;
    }

    public void setTmSdkUsed(int tmSdkUsed) {
        this.tmSdkUsed = tmSdkUsed;
    }

    public void setUseSkinFlag(int useSkinFlag) {
        this.useSkinFlag = useSkinFlag;
    }

    public void setUse_sdk(int use_sdk) {
        this.use_sdk = use_sdk;
    }

    public void setVersionCheckUrl(String versionCheckUrl) {
        this.versionCheckUrl = versionCheckUrl;
    }

    public class PackagingType {
    }
}

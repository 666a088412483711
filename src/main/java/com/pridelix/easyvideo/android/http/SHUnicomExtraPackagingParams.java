/*
 * Carries eight string settings: a base address, an interface name, a key value, portal, product
 * and sp ids, and an sp host and port. It offers plain getters and setters with no checks.
 */
package com.pridelix.easyvideo.android.http;

public class SHUnicomExtraPackagingParams {
    /**
     * No field has a default, so each getter returns null until its setter has run.
     */
    private String baseUrl;
    private String interfaceName;
    private String keyvalue;
    private String portalId;
    private String productId;
    private String spIp;
    /**
     * Stored as text, like spIp; this class does no parsing or range check on it.
     */
    private String spPort;
    private String spid;

    public String getBaseUrl() {
        return this.baseUrl;
    }

    public String getInterfaceName() {
        return this.interfaceName;
    }

    public String getKeyvalue() {
        return this.keyvalue;
    }

    public String getPortalId() {
        return this.portalId;
    }

    public String getProductId() {
        return this.productId;
    }

    public String getSpIp() {
        return this.spIp;
    }

    public String getSpPort() {
        return this.spPort;
    }

    public String getSpid() {
        return this.spid;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public void setInterfaceName(String interfaceName) {
        this.interfaceName = interfaceName;
    }

    public void setKeyvalue(String keyvalue) {
        this.keyvalue = keyvalue;
    }

    public void setPortalId(String portalId) {
        this.portalId = portalId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setSpIp(String spIp) {
        this.spIp = spIp;
    }

    public void setSpPort(String spPort) {
        this.spPort = spPort;
    }

    public void setSpid(String spid) {
        this.spid = spid;
    }
}

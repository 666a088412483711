// Stand-in for the Mato tunnel SDK's protobuf SettingBuilder (native SDK, no registry serves it).
// Values are kept as text and serialized as java.util.Properties instead of protobuf; the
// HttpHandler stand-in reads them back with parse(). Null values are ignored.
package com.mato.android.matoid.service.mtunnel.settings;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * Collects tunnel settings as text properties keyed by field name: each setter stores
 * String.valueOf of its value, and the getters read that text back (getUseWsp parses it as a
 * boolean). Custom headers are stored as header.0, header.1 and so on, in the order they are
 * added. HttpHandler.updateSettings reads them in that order and stops at the first missing index.
 * toByteArray writes the properties, and parse reads them back.
 */
public final class SettingBuilder {
	private final Properties values = new Properties();
	private int headerCount = 0;

	private void set(String key, Object value) {
		if (value != null) {
			values.setProperty(key, String.valueOf(value));
		}
	}

	private String get(String key) {
		return values.getProperty(key);
	}

	public void setServiceType(ServiceType v) { set("serviceType", v); }
	public void setAppName(String v) { set("appName", v); }
	public void setId(String v) { set("id", v); }
	public void setLocalIp(String v) { set("localIp", v); }
	public void setLocalPort(int v) { set("localPort", v); }
	public void setAccessLog(String v) { set("accessLog", v); }
	public void setCompressBody(boolean v) { set("compressBody", v); }
	public void setFilteredUrlRegex(String v) { set("filteredUrlRegex", v); }
	public void setAllowedUrlRegex(String v) { set("allowedUrlRegex", v); }
	public void setSpecialConnectRegex(String v) { set("specialConnectRegex", v); }
	public void setHttpReadTimeout(int v) { set("httpReadTimeout", v); }
	public void setConnectTimeout(int v) { set("connectTimeout", v); }
	public void setMaxConnections(int v) { set("maxConnections", v); }
	public void setSpdyInitWindow(int v) { set("spdyInitWindow", v); }
	public void setLogLevel(LogLevel v) { set("logLevel", v); }
	public void setDebugLogPath(String v) { set("debugLogPath", v); }
	public void setDestHost(String v) { set("destHost", v); }
	public void setDestPort(int v) { set("destPort", v); }
	public void setWorkMode(WorkMode v) { set("workMode", v); }
	public void setBypassRemoteProxy(boolean v) { set("bypassRemoteProxy", v); }
	public void setForceGzip(boolean v) { set("forceGzip", v); }
	public void setUseUdp(boolean v) { set("useUdp", v); }
	public void setUdpPort(int v) { set("udpPort", v); }
	public void setUseWsp(boolean v) { set("useWsp", v); }
	public void setWspVersion(WspVersion v) { set("wspVersion", v); }
	public void setWspTunnelNum(int v) { set("wspTunnelNum", v); }
	public void setUdpHost(String v) { set("udpHost", v); }
	public void setMaxRetries(int v) { set("maxRetries", v); }
	public void setUseWebp(boolean v) { set("useWebp", v); }
	public void setWebpSupport(WebpSupport v) { set("webpSupport", v); }

	public void addCustomHeader(String header) {
		set("header." + headerCount++, header);
	}

	public String getWorkMode() { return get("workMode"); }
	public String getAppName() { return get("appName"); }
	public String getId() { return get("id"); }
	public String getLocalIp() { return get("localIp"); }
	public String getLocalPort() { return get("localPort"); }
	public String getAccessLog() { return get("accessLog"); }
	public String getHttpReadTimeout() { return get("httpReadTimeout"); }
	public String getFilteredUrlRegex() { return get("filteredUrlRegex"); }
	public String getAllowedUrlRegex() { return get("allowedUrlRegex"); }
	public String getSpecialConnectRegex() { return get("specialConnectRegex"); }
	public String getCompressBody() { return get("compressBody"); }
	public int getCustomHeadersCount() { return headerCount; }
	public String getCustomHeaders(int i) { return get("header." + i); }
	public String getDestHost() { return get("destHost"); }
	public String getDestPort() { return get("destPort"); }
	public String getUdpHost() { return get("udpHost"); }
	public String getUdpPort() { return get("udpPort"); }
	public String getCompressionType() { return get("compressionType"); }
	public String getBypassRemoteProxy() { return get("bypassRemoteProxy"); }
	public String getForceGzip() { return get("forceGzip"); }
	public String getUseUdp() { return get("useUdp"); }
	public boolean getUseWsp() { return Boolean.parseBoolean(get("useWsp")); }
	public String getWspVersion() { return get("wspVersion"); }
	public String getWspTunnelNum() { return get("wspTunnelNum"); }
	public String getUseWebp() { return get("useWebp"); }
	public String getSpdyInitWindow() { return get("spdyInitWindow"); }

	public SettingBuilder build() {
		return this;
	}

	public byte[] toByteArray() throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		values.store(out, null);
		return out.toByteArray();
	}

	/** Reads back what toByteArray wrote. */
	public static Properties parse(byte[] bytes) throws IOException {
		Properties p = new Properties();
		p.load(new ByteArrayInputStream(bytes));
		return p;
	}
}

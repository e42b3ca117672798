package com.tq.tencent.android.sdk;

/**
 * Where the SDK's servers are: "scheme://host[:port]" with no trailing slash, the API paths of
 * OpenApiSdk are appended. All point at this machine unless set otherwise (system property
 * tq.sdk.endpoint, or setEndPoint); getProxyIp is the game's proxy ("host" or "host:port",
 * system property tq.sdk.proxy).
 */
public class Domain {

	private static String endPoint = System.getProperty("tq.sdk.endpoint", "http://127.0.0.1:9302");
	private static String proxyIp = System.getProperty("tq.sdk.proxy", "127.0.0.1");

	public static String getEndPoint() {
		return endPoint;
	}

	public static String getQzoneApiEndpoint() {
		return endPoint;
	}

	public static String getQQHallApiEndpoint() {
		return endPoint;
	}

	public static void setEndPoint(String url) {
		endPoint = url;
	}

	public static String getProxyIp() {
		return proxyIp;
	}

	public static void setProxyIp(String ip) {
		proxyIp = ip;
	}
}

package com.Dallavan.common;

/**
 * Names the scheduling SDK uses: the IP file, the fields of the config server's reply (which are
 * also the fields of each line of the IP file), the two list types, and the config server's
 * address.
 */
public class SchedulingConfig {

	private static String serverAddress = "http://127.0.0.1:9304";

	/** The config server, "scheme://host[:port]" with no trailing slash. */
	public static String getServerAddress() {
		return serverAddress;
	}

	public static void setServerAddress(String address) {
		serverAddress = address;
	}

	public static String getIpFileName() {
		return "iplist.cfg";
	}

	/** int: 0 when the server could answer. */
	public static String getParamRet() {
		return "ret";
	}

	/** String: the list type, getJsonTypeSort() or getJsonTypeDisort(). */
	public static String getParamJsonType() {
		return "jsonType";
	}

	/** boolean: whether the lists are the test environment's. */
	public static String getParamStatus() {
		return "isTest";
	}

	/** String: the version of the lists. */
	public static String getParamVersion() {
		return "version";
	}

	/** An object of arrays keyed by jce APN type ("sort"), or one array ("disort"). */
	public static String getParamIPLists() {
		return "iplists";
	}

	/** String: an entry's IP. */
	public static String getParamIp() {
		return "ip";
	}

	/** int: an entry's jce APN type. */
	public static String getParamAPN() {
		return "apn";
	}

	/** int: an entry's port. */
	public static String getParamPort() {
		return "port";
	}

	/** Lists sorted by APN type. */
	public static String getJsonTypeSort() {
		return "sort";
	}

	/** One unsorted list. */
	public static String getJsonTypeDisort() {
		return "disort";
	}
}

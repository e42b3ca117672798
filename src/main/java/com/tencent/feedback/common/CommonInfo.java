/*
 * Holds one process-wide record of user id, gateway IP, product id, server time gap and lazily
 * built device details. createCommonInfo replaces any earlier record, and getCommonInfo returns
 * null until it has run.
 */
package com.tencent.feedback.common;

import android.content.Context;

/**
 * 公共信息单例: 用户id, 产品id, 网关ip, 与服务器的时间差, 设备信息
 */
public class CommonInfo {

	private static CommonInfo instance = null;

	private final Context mContext;
	private final String userid;
	private final String gateIP;
	private String productId = "";
	/**
	 * Server time minus local time in ms; 0 until Analytics' query sets it.
	 */
	private long serverTimeGap = 0;
	private DetailUserInfo detailUserInfo = null;

	private CommonInfo(Context context, String userid, String gateIP) {
		// The application context outlives any activity passed in; a null context stays null.
		this.mContext = context == null ? null : context.getApplicationContext();
		this.userid = userid;
		this.gateIP = gateIP;
	}

	/**
	 * 创建公共信息, 替换之前的
	 * @param context context
	 * @param userid 用户id
	 * @param gateIP 网关ip, 可为null
	 * @return 公共信息
	 */
	public static synchronized CommonInfo createCommonInfo(Context context, String userid, String gateIP) {
		ELog.info("createCommonInfo " + userid);
		instance = new CommonInfo(context, userid, gateIP);
		return instance;
	}

	public static synchronized CommonInfo getCommonInfo() {
		return instance;
	}

	public synchronized void setProductId(String productId) {
		this.productId = productId;
	}

	public synchronized String getProductId() {
		return productId;
	}

	public String getUserid() {
		return userid;
	}

	public String getGateIP() {
		return gateIP;
	}

	public synchronized long getServerTimeGap() {
		return serverTimeGap;
	}

	public synchronized void setServerTimeGap(long serverTimeGap) {
		this.serverTimeGap = serverTimeGap;
	}

	public String getImei() {
		return DeviceInfo.getImei(mContext);
	}

	/**
	 * 设备信息, 第一次使用时采集
	 */
	public synchronized DetailUserInfo getDetailUserInfo() {
		if (detailUserInfo == null) {
			// Built once under this object's lock; later calls return the same object.
			detailUserInfo = new DetailUserInfo(mContext);
		}
		return detailUserInfo;
	}
}

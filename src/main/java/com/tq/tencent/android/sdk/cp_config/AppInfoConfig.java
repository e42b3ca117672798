package com.tq.tencent.android.sdk.cp_config;

import android.content.pm.ActivityInfo;

/**
 * The game's settings for the open platform. The app id must equal the OpenAppId meta-data of
 * AndroidManifest.xml (SplashAppActivity checks it).
 */
public class AppInfoConfig {

	private static String APP_ID = "100000001";
	private static int GOODS_ID = 1;
	private static int LOGIN_SCREEN_ORIATION = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
	private static boolean TEST_ENVIRONMENT = false;
	private static int LONG_CONNECT_TYPE = 0;

	public static String getAppId() {
		return APP_ID;
	}

	public static int getGoodsId() {
		return GOODS_ID;
	}

	public static int getLOGIN_SCREEN_ORIATION() {
		return LOGIN_SCREEN_ORIATION;
	}

	public static boolean isTestEnvironment() {
		return TEST_ENVIRONMENT;
	}

	public static int getLONG_CONNECT_TYPE() {
		return LONG_CONNECT_TYPE;
	}

	public static String createAllAppInfo() {
		return "appid=" + APP_ID + "&goodsid=" + GOODS_ID + "&orientation=" + LOGIN_SCREEN_ORIATION
				+ "&test=" + TEST_ENVIRONMENT + "&gt=" + LONG_CONNECT_TYPE;
	}
}

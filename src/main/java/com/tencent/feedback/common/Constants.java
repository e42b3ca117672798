/*
 * Global switches read at run time by ELog and Analytics, the upload and demo server addresses,
 * and protocol codes for commands, results and speed test types.
 */
package com.tencent.feedback.common;

/**
 * 全局开关与协议常量
 */
public class Constants {

	/** 调试日志 */
	public static boolean IS_DEBUG = false;

	/** 核心调试日志 */
	public static boolean IS_CORE_DEBUG = false;

	public static boolean IS_ZHUANTEST = false;

	/** 使用测试服务器 */
	public static boolean IS_USETESTSERVER = false;

	/** 关闭所有功能 */
	public static boolean IS_ALL_FUNCTION_POWEROFF = false;

	/** 上报服务器地址 */
	public static String UPLOAD_SERVER = "http://127.0.0.1:9303/analytics/upload";

	/** 测试上报服务器地址 */
	public static String TEST_UPLOAD_SERVER = "http://127.0.0.1:9303/test/analytics/upload";

	/** 演示页面WebView的地址 */
	public static String DEMO_WEB_URL = "http://127.0.0.1:9303/";

	/** 请求命令字: 查询, 用户事件, 实时用户事件 */
	public static final int CMD_REQUEST_QUERY = 0;
	/**
	 * Request commands carried in a RequestPackage; Analytics' query sends CMD_REQUEST_QUERY.
	 */
	public static final int CMD_REQUEST_USEREVENT = 1;
	public static final int CMD_REQUEST_REALTIME_USEREVENT = 11;

	/** 响应命令字: 无数据, 测速列表 */
	public static final int CMD_RESPONSE_NODATA = 0;
	public static final int CMD_RESPONSE_SPEED_MONITOR = 9;

	public static final int PLATFORM_ANDROID = 1;

	/**
	 * A ResponsePackage result equal to this is the only one Analytics' query accepts before using
	 * the server time.
	 */
	public static final int RESULT_OK = 0;

	/** 测速类型 */
	public static final int SPEED_MONITOR_TYPE_IP = 1;
	public static final int SPEED_MONITOR_TYPE_DOMAIN = 2;

	/**
	 * When true, enableAnalytics returns false at once.
	 */
	public static boolean isAllFunctionPowerOff() {
		return IS_ALL_FUNCTION_POWEROFF;
	}
}

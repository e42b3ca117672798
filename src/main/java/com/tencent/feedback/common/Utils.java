package com.tencent.feedback.common;

public class Utils {

	/**
	 * 当前时间换算为服务器时间
	 * @param serverTimeGap 服务器时间减本地时间, ms
	 * @return 服务器时间, ms
	 */
	public static long parseCurrentToServerTime(long serverTimeGap) {
		return System.currentTimeMillis() + serverTimeGap;
	}
}

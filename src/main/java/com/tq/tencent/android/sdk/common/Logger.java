package com.tq.tencent.android.sdk.common;

import android.util.Log;

/**
 * The SDK's log, tag "TQSDK" unless one is given.
 */
public class Logger {

	private static final String TAG = "TQSDK";

	public static void debug(String msg) {
		debug(TAG, msg);
	}

	public static void debug(String tag, String msg) {
		Log.d(tag, "" + msg);
	}

	public static void error(String msg) {
		error(TAG, msg);
	}

	public static void error(String tag, String msg) {
		Log.e(tag, "" + msg);
	}
}

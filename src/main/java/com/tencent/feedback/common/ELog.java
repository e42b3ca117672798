/*
 * Wraps android.util.Log under the one tag "eup", each level gated by a Constants debug switch; ""
 * + msg turns a null message into "null" so Log never receives null.
 */
package com.tencent.feedback.common;

import android.util.Log;

/**
 * 日志: info/warn/error 在 IS_DEBUG 时输出, debug 在 IS_CORE_DEBUG 时输出, testinfo 总是输出
 */
public class ELog {
	public static final String TAG = "eup";

	public static void info(String msg) {
		if (Constants.IS_DEBUG) {
			Log.i(TAG, "" + msg);
		}
	}

	public static void debug(String msg) {
		if (Constants.IS_CORE_DEBUG) {
			Log.d(TAG, "" + msg);
		}
	}

	public static void debug(String format, Object... args) {
		if (Constants.IS_CORE_DEBUG) {
			// Formatting happens only when the switch is on.
			Log.d(TAG, String.format(format, args));
		}
	}

	public static void warn(String msg) {
		if (Constants.IS_DEBUG) {
			Log.w(TAG, "" + msg);
		}
	}

	public static void error(String msg) {
		if (Constants.IS_DEBUG) {
			Log.e(TAG, "" + msg);
		}
	}

	public static void testinfo(String msg) {
		Log.i(TAG, "" + msg);
	}
}

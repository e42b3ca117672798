package com.Dallavan.common;

import android.util.Log;

/**
 * The scheduling SDK's log. Messages are often e.getMessage(), which may be null; android.util.Log
 * refuses a null message, so it is logged as "null".
 */
public class LOG {

	public static void d(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}
}

package com.Dallavan.Utils;

import android.content.Context;
import android.widget.Toast;

import java.util.List;

public class CommonUtil {

	public static void showWaningToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/** Whether str is one of the list's strings; a null list holds none. */
	public static boolean strIsInList(String str, List<String> list) {
		return list != null && list.contains(str);
	}
}

/*
 * An app's icon, name and detail text, all set together by the constructor.
 */
package com.tq.tencent.android.sdk.viewutil;

import android.graphics.Bitmap;

public class OpenAppInfo {
	public Bitmap appIcon = null;
	public String appName = null;
	public String appDetail = null;
	
	
	public OpenAppInfo(Bitmap bitmap,String name,String detail)
	{
		 appIcon = bitmap;
		 appName = name;
		 appDetail = detail;
	}
}

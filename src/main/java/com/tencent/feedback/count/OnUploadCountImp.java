/*
 * Records the network traffic of each upload request. onRequest and onResponse add the byte counts
 * to NetConsumeUtil and to the wifi or non-wifi counter.
 */
package com.tencent.feedback.count;

import android.content.Context;

import com.tencent.feedback.UserActionRecord;
import com.tencent.feedback.common.NetConsumeUtil;
import com.tencent.feedback.upload.RequestHandlerAbs;

/**
 * 上报流量统计: 每次请求的发送和接收字节数计入当日流量和 wifi/非wifi 流量计数
 */
public class OnUploadCountImp implements RequestHandlerAbs.RequestLifecycleHandler {

	private final Context mContext;

	/**
	 * Set by onRequest and read by onResponse, so a response is counted under the network of the
	 * most recent request.
	 */
	private boolean isWifi = false;

	public OnUploadCountImp(Context context) {
		mContext = context;
	}

	@Override
	public void onRequest(String url, long dataLen, String apn) {
		// Only an apn of exactly "wifi" counts as wifi.
		isWifi = "wifi".equals(apn);
		NetConsumeUtil.addConsume(mContext, isWifi, dataLen, 0, 1);
		count(dataLen);
	}

	@Override
	public void onResponse(long dataLen) {
		// A response of zero or fewer bytes adds nothing.
		if (dataLen > 0) {
			NetConsumeUtil.addConsume(mContext, isWifi, 0, dataLen, 0);
			count(dataLen);
		}
	}

	private void count(long dataLen) {
		CountProccessAbs process = CountProccessAbs.getInstance(mContext);
		if (process != null) {
			process.count(isWifi ? UserActionRecord.Count_WifiConsumed : UserActionRecord.Count_NotWifiConsumed,
					new long[] { dataLen }, true, true);
		}
	}
}

/*
 * Default uploader. doUpload asks the data for a package, sends it through the given or default
 * RequestHandlerAbs, and reports success to the data with done. A successful response with the
 * speed-monitor command is passed on to the speed-test receiver. getInstance keeps one instance
 * built on the application context, and the two setters supply the default lifecycle callback and
 * the receiver.
 */
package com.tencent.feedback.upload;

import android.content.Context;

import com.tencent.feedback.common.Constants;
import com.tencent.feedback.common.ELog;
import com.tencent.feedback.net.OnSpeedMonitorReceivedImp;

import common.RequestPackage;
import common.ResponsePackage;

/**
 * 默认上传实现: 请求包经 RequestHandlerAbs 发出, 结果交回数据; 响应中的测速列表交给测速接收者
 */
public class UploadHandlerRQDImp implements UploadHandler {

	private static UploadHandlerRQDImp instance = null;

	private final Context mContext;

	private RequestHandlerAbs.RequestLifecycleHandler onUploadConsume = null;

	private OnSpeedMonitorReceivedImp mSpeedMonitorReceived = null;

	protected UploadHandlerRQDImp(Context context) {
		mContext = context;
	}

	public static synchronized UploadHandlerRQDImp getInstance(Context context) {
		if (instance == null && context != null) {
			instance = new UploadHandlerRQDImp(context.getApplicationContext());
		}
		return instance;
	}

	public synchronized void setOnUploadConsume(RequestHandlerAbs.RequestLifecycleHandler onUploadConsume) {
		this.onUploadConsume = onUploadConsume;
	}

	public synchronized void setSpeedMonitorReceived(OnSpeedMonitorReceivedImp speedMonitorReceived) {
		this.mSpeedMonitorReceived = speedMonitorReceived;
	}

	@Override
	public boolean doUpload(AbstractUploadDatas datas, RequestHandlerAbs requestHandler,
			RequestHandlerAbs.RequestLifecycleHandler lifeHandler) {
		ELog.info("UploadHandlerRQDImp.doUpload() start");
		if (datas == null) {
			ELog.error("datas == null, return");
			return false;
		}
		RequestHandlerAbs.RequestLifecycleHandler life;
		OnSpeedMonitorReceivedImp speed;
		// Both handlers are read once under the lock, so a setter called during an upload affects
		// only later uploads.
		synchronized (this) {
			life = lifeHandler != null ? lifeHandler : onUploadConsume;
			speed = mSpeedMonitorReceived;
		}
		ResponsePackage resp = null;
		// One package at a time per datas, so the result reaches the records that were sent.
		synchronized (datas) {
			RequestPackage req = datas.getUploadRequestPackage();
			// With no package there is nothing to send, and done is not called.
			if (req == null) {
				ELog.info("no datas to upload");
				return false;
			}
			try {
				RequestHandlerAbs handler = requestHandler != null ? requestHandler : RequestHandlerAbs.getDefault(mContext);
				resp = handler.request(req, life);
			} catch (Throwable thr) {
				ELog.error("upload error " + thr);
				thr.printStackTrace();
			}
			// Success needs a response whose result is RESULT_OK; anything else, including no
			// response, counts as failure.
			datas.done(resp != null && resp.result == Constants.RESULT_OK);
		}
		if (resp == null || resp.result != Constants.RESULT_OK) {
			ELog.error("upload failure " + (resp == null ? "no response" : "result " + resp.result));
			return false;
		}
		ELog.info("upload success, response cmd " + resp.cmd);
		if (resp.cmd == Constants.CMD_RESPONSE_SPEED_MONITOR && speed != null) {
			// Called outside the data lock, after done has finished with the records.
			speed.onSpeedMonitorReceived(resp.sBuffer);
		}
		return true;
	}
}

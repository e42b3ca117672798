/*
 * Source of one upload. The uploader asks for a request package, sends it, and reports the outcome
 * with done, so a subclass keeps the records of the last package until done deletes or saves them.
 * UploadHandlerRQDImp makes both calls while holding this object's lock, so each instance has one
 * package in flight at a time.
 */
package com.tencent.feedback.upload;

import android.content.Context;

import com.tencent.feedback.common.AnalyticsInfo;
import com.tencent.feedback.common.CommonInfo;
import com.tencent.feedback.common.Constants;
import com.tencent.feedback.ua.RecordBean;

import common.RequestPackage;

import eventrecord.EventRecord;
import eventrecord.EventRecordPackage;

import java.util.ArrayList;
import java.util.List;

/**
 * 待上传数据: 给出请求包, 上传结束后得到结果
 */
public abstract class AbstractUploadDatas {

	protected Context mContext = null;

	private boolean isEnable = false;

	public AbstractUploadDatas(Context context) {
		mContext = context;
	}

	public synchronized boolean isEnable() {
		return isEnable;
	}

	public synchronized void setEnable(boolean isEnable) {
		this.isEnable = isEnable;
	}

	/**
	 * @return 请求包, 没有数据时为null
	 */
	public abstract RequestPackage getUploadRequestPackage();

	/**
	 * 上一次 getUploadRequestPackage 给出的请求包的上传结果
	 * @param isSuccess 服务器是否已接收
	 */
	public abstract void done(boolean isSuccess);

	/**
	 * @return 记录的 EventRecordPackage 编码
	 */
	protected static byte[] encodeRecords(List<RecordBean> list) {
		ArrayList<EventRecord> records = new ArrayList<EventRecord>();
		for (RecordBean bean : list) {
			records.add(bean.toEventRecord());
		}
		// The records are wrapped in one EventRecordPackage in list order, and its bytes become
		// the request body.
		return new EventRecordPackage(records).toByteArray();
	}

	/**
	 * @return 带平台, 产品id和SDK版本的请求包
	 */
	public static RequestPackage createRequestPackage(int cmd, byte[] buffer) {
		CommonInfo info = CommonInfo.getCommonInfo();
		// Without common info the product id is an empty string.
		String productId = info == null ? "" : info.getProductId();
		return new RequestPackage(cmd, Constants.PLATFORM_ANDROID, productId, AnalyticsInfo.getAnalyticsVersion(), buffer);
	}
}

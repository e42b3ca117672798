/*
 * Turns the oldest cached real-time events into an upload request. getRecords removes them from
 * the cache, so on failure done writes them to the database, from where the ordinary upload sends
 * them.
 */
package com.tencent.feedback.ua;

import android.content.Context;

import com.tencent.feedback.common.Constants;
import com.tencent.feedback.common.Setting;
import com.tencent.feedback.upload.AbstractUploadDatas;

import common.RequestPackage;

import java.util.List;

/**
 * 实时上报数据: 实时事件缓存中最早的 MaxNumToUpload 条; 上传失败时存入数据库
 */
public class RealTimeRecordUploadDatas extends AbstractUploadDatas {

	private final RealTimeProcess process;

	private List<RecordBean> uploading = null;

	public RealTimeRecordUploadDatas(Context context, RealTimeProcess process) {
		super(context);
		this.process = process;
	}

	@Override
	public synchronized RequestPackage getUploadRequestPackage() {
		List<RecordBean> list = process.getRecords(Setting.getRealTimeRecordSetting().MaxNumToUpload);
		if (list.size() <= 0) {
			return null;
		}
		uploading = list;
		return createRequestPackage(Constants.CMD_REQUEST_REALTIME_USEREVENT, encodeRecords(list));
	}

	@Override
	public synchronized void done(boolean isSuccess) {
		if (!isSuccess) {
			// On success nothing is left to do, because the records already left the cache;
			// saveRecords ignores a null list.
			process.saveRecords(uploading);
		}
		uploading = null;
	}
}

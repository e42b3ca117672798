/*
 * Builds ordinary upload requests from stored event records and deletes those records only after
 * the server accepts them, so a failed upload leaves them in place for a later try.
 */
package com.tencent.feedback.ua;

import android.content.Context;

import com.tencent.feedback.common.Constants;
import com.tencent.feedback.common.Setting;
import com.tencent.feedback.upload.AbstractUploadDatas;

import common.RequestPackage;

import java.util.List;

/**
 * 普通上报数据: 数据库中最近的记录, 总长度不超过 mMaxSize; 上传成功后删除
 */
public class CommonRecordUploadDatas extends AbstractUploadDatas {

	/**
	 * Starts at the non-wifi size limit; setMaxSize changes it for later packages.
	 */
	private long mMaxSize = Setting.getCommonRecordSetting().MaxSizeToUpload_NotWifi;

	private List<RecordBean> uploading = null;

	public CommonRecordUploadDatas(Context context) {
		super(context);
	}

	public synchronized long getMaxSize() {
		return mMaxSize;
	}

	public synchronized void setMaxSize(long mMaxSize) {
		this.mMaxSize = mMaxSize;
	}

	@Override
	public synchronized RequestPackage getUploadRequestPackage() {
		List<RecordBean> list = RecordDAO.queryRecentRecords(mContext, mMaxSize,
				Setting.getCommonRecordSetting().MaxNumToUpload);
		// queryRecentRecords gives an empty list, not null, when there is nothing or the query
		// fails.
		if (list.size() <= 0) {
			return null;
		}
		// Remembered so that done deletes exactly the records that were sent.
		uploading = list;
		return createRequestPackage(Constants.CMD_REQUEST_USEREVENT, encodeRecords(list));
	}

	@Override
	public synchronized void done(boolean isSuccess) {
		if (isSuccess && uploading != null) {
			RecordDAO.deleteRecordList(mContext, uploading);
		}
		uploading = null;
	}
}

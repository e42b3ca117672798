/*
 * Batches ordinary events for the database. Both a full cache and a timeout call close, which
 * writes all cached records through RecordDAO and leaves them for CommonRecordUploadDatas to
 * upload.
 */
package com.tencent.feedback.ua;

import android.content.Context;

import com.tencent.feedback.common.Setting;

/**
 * 普通事件处理: 先缓存, 满 MaxNumToInsert 条或缓存 TimeOutToInsert 后一次写入数据库
 */
public class CommonProcess extends RecordProcessAbs {

	public CommonProcess(Context context) {
		super(context);
	}

	@Override
	protected int getMaxNum() {
		return Setting.getCommonRecordSetting().MaxNumToInsert;
	}

	@Override
	protected long getTimeOut() {
		return Setting.getCommonRecordSetting().TimeOutToInsert;
	}

	@Override
	protected void onFull() {
		// onFull runs on the thread that added the record, so that thread does the database write.
		close();
	}

	@Override
	protected void onTimeOut() {
		close();
	}
}

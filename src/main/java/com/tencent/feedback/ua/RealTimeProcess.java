/*
 * Feeds real-time events to an immediate upload. A full cache or a timeout makes onTimeOut hand
 * RealTimeRecordUploadDatas to the module's uploader, which pulls the records out of this cache.
 */
package com.tencent.feedback.ua;

import android.content.Context;

import com.tencent.feedback.UserActionRecord;
import com.tencent.feedback.common.AsyncTaskHandlerAbs;
import com.tencent.feedback.common.ELog;
import com.tencent.feedback.common.Setting;
import com.tencent.feedback.upload.AbstractUploadDatas;
import com.tencent.feedback.upload.UploadHandler;

/**
 * 实时事件处理: 先缓存, 满 MaxNumToUpload 条或缓存 TimeOutToUpload 后上传. 上传失败或关闭时,
 * 未上传的记录写入数据库, 随普通上报走
 */
public class RealTimeProcess extends RecordProcessAbs {

	public RealTimeProcess(Context context) {
		super(context);
	}

	@Override
	protected int getMaxNum() {
		return Setting.getRealTimeRecordSetting().MaxNumToUpload;
	}

	@Override
	protected long getTimeOut() {
		return Setting.getRealTimeRecordSetting().TimeOutToUpload;
	}

	@Override
	protected void onFull() {
		// onFull runs on the thread that added the record, so the upload is moved to the task
		// thread.
		AsyncTaskHandlerAbs.getDefault().postANomalTask(new Runnable() {

			@Override
			public void run() {
				onTimeOut();
			}
		});
	}

	/**
	 * 用模块的上传实现上传实时数据; 模块关闭时记录留在缓存
	 */
	@Override
	protected void onTimeOut() {
		UploadHandler uploader = UserActionRecord.getMyUpload();
		AbstractUploadDatas datas = UserActionRecord.getRealTimeDatas();
		if (uploader == null || datas == null) {
			ELog.debug("RealTimeProcess no uploader or datas");
			return;
		}
		// Null handlers make the uploader use its default network handler and its own lifecycle
		// callback.
		uploader.doUpload(datas, null, null);
	}
}

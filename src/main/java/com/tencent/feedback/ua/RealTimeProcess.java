package com.tencent.feedback.ua;

import android.content.Context;

import com.tencent.feedback.UserActionRecord;
import com.tencent.feedback.common.AsyncTaskHandlerAbs;
import com.tencent.feedback.common.ELog;
import com.tencent.feedback.common.Setting;
import com.tencent.feedback.upload.AbstractUploadDatas;
import com.tencent.feedback.upload.UploadHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * 实时事件处理: 先缓存, 满 MaxNumToUpload 条或缓存 TimeOutToUpload 后上传. 上传失败或关闭时,
 * 未上传的记录写入数据库, 随普通上报走
 */
public class RealTimeProcess implements IRecordProcess {

	private final Context mContext;

	private boolean isEnable = false;

	private final List<RecordBean> cache = new ArrayList<RecordBean>();

	private boolean isTimerPosted = false;

	/** Counts the batches, so a timer left from a batch already taken does nothing. */
	private int batch = 0;

	/**
	 * 用模块的上传实现上传实时数据; 模块关闭时记录留在缓存
	 */
	private void upload() {
		UploadHandler uploader = UserActionRecord.getMyUpload();
		AbstractUploadDatas datas = UserActionRecord.getRealTimeDatas();
		if (uploader == null || datas == null) {
			ELog.debug("RealTimeProcess no uploader or datas");
			return;
		}
		uploader.doUpload(datas, null, null);
	}

	public RealTimeProcess(Context context) {
		mContext = context;
	}

	public synchronized void setEnable(boolean isEnable) {
		this.isEnable = isEnable;
	}

	public synchronized boolean isEnable() {
		return isEnable;
	}

	@Override
	public boolean processUA(RecordBean bean) {
		if (bean == null) {
			ELog.error("RealTimeProcess.processUA() bean == null");
			return false;
		}
		synchronized (this) {
			if (!isEnable) {
				ELog.error("RealTimeProcess is not enable");
				return false;
			}
			cache.add(bean);
			Setting.RealTimeRecordSetting setting = Setting.getRealTimeRecordSetting();
			if (cache.size() >= setting.MaxNumToUpload) {
				isTimerPosted = false;
				batch++;
				AsyncTaskHandlerAbs.getDefault().postANomalTask(new Runnable() {

					@Override
					public void run() {
						upload();
					}
				});
			} else if (!isTimerPosted) {
				isTimerPosted = true;
				final int timerBatch = batch;
				AsyncTaskHandlerAbs.getDefault().postANomalTaskDelay(new Runnable() {

					@Override
					public void run() {
						synchronized (RealTimeProcess.this) {
							if (timerBatch != batch) {
								return;
							}
							isTimerPosted = false;
							batch++;
						}
						upload();
					}
				}, setting.TimeOutToUpload);
			}
		}
		return true;
	}

	/**
	 * 取出最早的最多 maxNum 条记录
	 */
	public synchronized List<RecordBean> getRecords(int maxNum) {
		List<RecordBean> head = cache.subList(0, Math.min(maxNum, cache.size()));
		List<RecordBean> list = new ArrayList<RecordBean>(head);
		head.clear();
		return list;
	}

	/**
	 * 未上传的记录写入数据库
	 */
	public void saveRecords(List<RecordBean> list) {
		if (list != null && list.size() > 0) {
			ELog.debug("RealTimeProcess save " + list.size());
			RecordDAO.insert(mContext, list);
		}
	}

	/**
	 * 关闭: 缓存写入数据库
	 */
	public void close() {
		saveRecords(getRecords(Integer.MAX_VALUE));
	}
}

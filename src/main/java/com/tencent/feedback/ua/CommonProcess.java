package com.tencent.feedback.ua;

import android.content.Context;

import com.tencent.feedback.common.AsyncTaskHandlerAbs;
import com.tencent.feedback.common.ELog;
import com.tencent.feedback.common.Setting;

import java.util.ArrayList;
import java.util.List;

/**
 * 普通事件处理: 先缓存, 满 MaxNumToInsert 条或缓存 TimeOutToInsert 后一次写入数据库
 */
public class CommonProcess implements IRecordProcess {

	private final Context mContext;

	private boolean isEnable = false;

	private final List<RecordBean> cache = new ArrayList<RecordBean>();

	private boolean isTimerPosted = false;

	/** Counts the batches, so a timer left from a batch already taken does nothing. */
	private int batch = 0;

	public CommonProcess(Context context) {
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
			ELog.error("CommonProcess.processUA() bean == null");
			return false;
		}
		List<RecordBean> full = null;
		synchronized (this) {
			if (!isEnable) {
				ELog.error("CommonProcess is not enable");
				return false;
			}
			cache.add(bean);
			Setting.CommonRecordSetting setting = Setting.getCommonRecordSetting();
			if (cache.size() >= setting.MaxNumToInsert) {
				full = takeCache();
			} else if (!isTimerPosted) {
				isTimerPosted = true;
				final int timerBatch = batch;
				AsyncTaskHandlerAbs.getDefault().postANomalTaskDelay(new Runnable() {

					@Override
					public void run() {
						List<RecordBean> list;
						synchronized (CommonProcess.this) {
							if (timerBatch != batch) {
								return;
							}
							list = takeCache();
						}
						insert(list);
					}
				}, setting.TimeOutToInsert);
			}
		}
		insert(full);
		return true;
	}

	private List<RecordBean> takeCache() {
		isTimerPosted = false;
		batch++;
		List<RecordBean> list = new ArrayList<RecordBean>(cache);
		cache.clear();
		return list;
	}

	private void insert(List<RecordBean> list) {
		if (list != null && list.size() > 0) {
			ELog.debug("CommonProcess insert " + list.size());
			RecordDAO.insert(mContext, list);
		}
	}

	/**
	 * 关闭: 缓存写入数据库
	 */
	public void close() {
		List<RecordBean> list;
		synchronized (this) {
			list = takeCache();
		}
		insert(list);
	}
}

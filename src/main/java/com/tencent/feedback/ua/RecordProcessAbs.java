/*
 * Buffers incoming events and decides when a subclass acts on them. The first event of a batch
 * posts a delayed timer. Reaching getMaxNum ends the batch and calls onFull. A timer that fires
 * while its batch is still current ends the batch and calls onTimeOut. Subclasses take records
 * with getRecords, and close writes what is left to the database.
 */
package com.tencent.feedback.ua;

import android.content.Context;

import com.tencent.feedback.common.AsyncTaskHandlerAbs;
import com.tencent.feedback.common.ELog;

import java.util.ArrayList;
import java.util.List;

/**
 * 事件缓存处理: 缓存满 getMaxNum() 条时 onFull, 第一条缓存 getTimeOut() 后还没取走时 onTimeOut.
 * 关闭时缓存写入数据库
 */
public abstract class RecordProcessAbs implements IRecordProcess {

	protected final Context mContext;

	private boolean isEnable = false;

	private final List<RecordBean> cache = new ArrayList<RecordBean>();

	private boolean isTimerPosted = false;

	/** Counts the batches, so a timer left from a batch already taken does nothing. */
	private int batch = 0;

	public RecordProcessAbs(Context context) {
		mContext = context;
	}

	public synchronized void setEnable(boolean isEnable) {
		this.isEnable = isEnable;
	}

	public synchronized boolean isEnable() {
		return isEnable;
	}

	/** @return 缓存满的条数 */
	protected abstract int getMaxNum();

	/** @return 缓存最长时间, ms */
	protected abstract long getTimeOut();

	/** 缓存满了, 在调用线程上 */
	protected abstract void onFull();

	/** 缓存到时, 在任务线程上 */
	protected abstract void onTimeOut();

	@Override
	public boolean processUA(RecordBean bean) {
		if (bean == null) {
			ELog.error(getClass().getSimpleName() + ".processUA() bean == null");
			return false;
		}
		synchronized (this) {
			if (!isEnable) {
				ELog.error(getClass().getSimpleName() + " is not enable");
				return false;
			}
			cache.add(bean);
			// The size is checked after adding, so with getMaxNum 3 the third event calls onFull.
			// The cache is not emptied here, so until records are taken every further event calls
			// onFull again.
			if (cache.size() < getMaxNum()) {
				if (!isTimerPosted) {
					isTimerPosted = true;
					final int timerBatch = batch;
					AsyncTaskHandlerAbs.getDefault().postANomalTaskDelay(new Runnable() {

						@Override
						public void run() {
							synchronized (RecordProcessAbs.this) {
								// Example: the timer posted for batch 0 fires after the cache
								// filled and newBatch moved to batch 1, so it returns instead of
								// acting a second time on the same records.
								if (timerBatch != batch) {
									return;
								}
								newBatch();
							}
							onTimeOut();
						}
					}, getTimeOut());
				}
				return true;
			}
			newBatch();
		}
		// Called outside the lock, so other threads can keep adding events while the subclass
		// handles the full cache.
		onFull();
		return true;
	}

	private void newBatch() {
		isTimerPosted = false;
		batch++;
	}

	/**
	 * 取出最早的最多 maxNum 条记录
	 */
	public synchronized List<RecordBean> getRecords(int maxNum) {
		List<RecordBean> head = cache.subList(0, Math.min(maxNum, cache.size()));
		List<RecordBean> list = new ArrayList<RecordBean>(head);
		// Clearing the subList view removes the copied records from the cache itself.
		head.clear();
		return list;
	}

	/**
	 * 记录写入数据库
	 */
	public void saveRecords(List<RecordBean> list) {
		if (list != null && list.size() > 0) {
			ELog.debug(getClass().getSimpleName() + " save " + list.size());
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

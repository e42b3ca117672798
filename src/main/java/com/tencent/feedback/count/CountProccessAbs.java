/*
 * Accumulates named counters in memory and writes them to the count table on stop. getInstance
 * lazily builds the default CountProccessImp, which first loads the stored counts so that new
 * calls add onto them. count merges each call into a CountBean, and stopProcess saves every bean
 * with insert-or-replace. setInstance can put another implementation in place of the default.
 */
package com.tencent.feedback.count;

import android.content.Context;

import com.tencent.feedback.common.ELog;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 计数处理接口
 */
public abstract class CountProccessAbs {

	// default instance
	protected static CountProccessAbs instance = null;

	/**
	 * 获取计数处理; 没有时用 context 创建默认的, context 为 null 时只返回已有的
	 */
	public static synchronized CountProccessAbs getInstance(Context context) {
		// A null context cannot build the default, so callers get null until some call passes a
		// context.
		if (instance == null && context != null) {
			instance = new CountProccessImp(context.getApplicationContext());
		}
		return instance;
	}

	public static synchronized void setInstance(CountProccessAbs process) {
		instance = process;
	}

	/**
	 * 计数
	 * @param countId 计数名
	 * @param values 计数值, 按位累加
	 * @param isSystemCount 是否系统计数
	 * @param isLocalRecord 是否只在本地记录
	 * @return 是否已计数
	 */
	public abstract boolean count(String countId, long[] values, boolean isSystemCount, boolean isLocalRecord);

	/**
	 * 停止: 计数写入数据库
	 */
	public abstract void stopProcess();

	/**
	 * Keeps the counts in memory, starting from what the count table holds, and writes them all
	 * back on stopProcess.
	 */
	public static class CountProccessImp extends CountProccessAbs {

		protected final Context mContext;

		protected final Map<String, CountBean> counts = new LinkedHashMap<String, CountBean>();

		public CountProccessImp(Context context) {
			mContext = context;
			List<CountBean> list = CountDAO.query(context);
			if (list != null) {
				// Rows are keyed by count id, so a later row with the same id replaces an earlier
				// one.
				for (CountBean bean : list) {
					if (bean != null) {
						counts.put(bean.getCountId(), bean);
					}
				}
			}
		}

		@Override
		public synchronized boolean count(String countId, long[] values, boolean isSystemCount, boolean isLocalRecord) {
			if (countId == null) {
				return false;
			}
			long now = System.currentTimeMillis();
			CountBean bean = counts.get(countId);
			// The system and local flags are fixed when a counter is first seen; later calls with
			// other flags leave them unchanged.
			if (bean == null) {
				bean = new CountBean(isSystemCount, countId, isLocalRecord);
				bean.setStartTime(now);
				counts.put(countId, bean);
			}
			long[] old = bean.getCountValue();
			if (values != null) {
				// Sums element by element over the longer array, with the shorter one counting as
				// zeros: stored [5, 2] plus values [3] gives [8, 2].
				long[] sum = new long[Math.max(values.length, old == null ? 0 : old.length)];
				for (int i = 0; i < sum.length; i++) {
					sum[i] = (i < values.length ? values[i] : 0) + (old != null && i < old.length ? old[i] : 0);
				}
				bean.setCountValue(sum);
			}
			bean.setCountTime(bean.getCountTime() + 1);
			bean.setUpdateTime(now);
			ELog.debug("count " + countId + " times " + bean.getCountTime());
			return true;
		}

		@Override
		public synchronized void stopProcess() {
			ELog.info("CountProccessImp.stopProcess() save " + counts.size());
			// The map is not cleared, so a second stop writes the same totals again.
			CountDAO.insert_Or_ReplaceList(mContext, new ArrayList<CountBean>(counts.values()));
		}
	}
}

/*
 * Stores speed-test targets as rows of the shared analytics table. insert turns each
 * MonitorTestBean into an AnalyticsBean, queryMonitorTesSource turns rows back into beans, and
 * deleteSpeedMonitorSources removes rows by time window.
 */
package com.tencent.feedback.net;

import android.content.Context;

import com.tencent.feedback.common.db.AnalyticsBean;
import com.tencent.feedback.common.db.AnalyticsDAO;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * 测速源的存取: 表 ao 中 _type 为 TYPE_SPEED_MONITOR 的行, _datas 为目标, _count 为测速类型
 */
public class MonitorDAO {

	/** ao 表中测速源的类型 */
	public static final int TYPE_SPEED_MONITOR = 2;

	/**
	 * 插入测速源
	 * @return 是否成功
	 */
	public static boolean insert(Context context, List<MonitorTestBean> list) {
		if (list == null) {
			return false;
		}
		// All beans of one call share the same time, so a time window keeps or deletes them
		// together.
		long now = System.currentTimeMillis();
		List<AnalyticsBean> aList = new ArrayList<AnalyticsBean>();
		for (MonitorTestBean bean : list) {
			// The target goes both into the data bytes, which the query decodes back, and into the
			// key; the type rides in the count column.
			byte[] datas = bean.getTarget().getBytes(StandardCharsets.UTF_8);
			AnalyticsBean aBean = new AnalyticsBean();
			aBean.setType(TYPE_SPEED_MONITOR);
			aBean.setTime(now);
			aBean.setDatas(datas);
			aBean.setDataLength(datas.length);
			aBean.setKey(bean.getTarget());
			aBean.setCount(bean.getType());
			aList.add(aBean);
		}
		return AnalyticsDAO.insert(context, aList);
	}

	/**
	 * 查询测速源
	 * @param limit 最多条数
	 * @return 测速源, 失败为null
	 */
	public static List<MonitorTestBean> queryMonitorTesSource(Context context, int limit) {
		List<AnalyticsBean> aList = AnalyticsDAO.queryNumLimit(context, new int[] { TYPE_SPEED_MONITOR },
				AnalyticsDAO.ORDER_NONE, AnalyticsDAO.ORDER_ASC, limit);
		// A null from AnalyticsDAO is passed on as null, which OnSpeedMonitorReceivedImp treats
		// differently from an empty list.
		if (aList == null) {
			return null;
		}
		List<MonitorTestBean> list = new ArrayList<MonitorTestBean>();
		for (AnalyticsBean aBean : aList) {
			// The row cid is copied so a caller can tell which row each bean came from.
			MonitorTestBean bean = new MonitorTestBean(aBean.getCount(), new String(aBean.getDatas(), StandardCharsets.UTF_8));
			bean.setCid(aBean.getCid());
			list.add(bean);
		}
		return list;
	}

	/**
	 * 删除时间窗口内的测速源
	 * @return 删除条数, 失败 -1
	 */
	public static int deleteSpeedMonitorSources(Context context, long timeFrom, long timeEnd) {
		return AnalyticsDAO.delete(context, new int[] { TYPE_SPEED_MONITOR }, timeFrom, timeEnd);
	}
}

/*
 * Stores user events as rows of the shared analytics table. Writes encode each RecordBean as an
 * EventRecord in the data bytes, with the event name as key and the event time as row time. Reads
 * decode those bytes back and attach the row cid, which deleteRecordList later uses to remove
 * exactly the rows that were uploaded.
 */
package com.tencent.feedback.ua;

import android.content.Context;

import com.qq.taf.jce.JceInputStream;
import com.tencent.feedback.common.ELog;
import com.tencent.feedback.common.db.AnalyticsBean;
import com.tencent.feedback.common.db.AnalyticsDAO;

import eventrecord.EventRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户事件记录的存取: 表 ao 中 _type 为 TYPE_UA 的行, _datas 为 JCE 编码的 EventRecord
 */
public class RecordDAO {

	/** ao 表中用户事件的类型 */
	public static final int TYPE_UA = 1;

	/** 记录类型名 */
	public static final String RECORD_TYPE_UA = "UA";

	/**
	 * @param types 记录类型名, null 为全部
	 * @return ao 表中的类型, 没有认识的类型时为空数组
	 */
	protected static int[] getDBTypes(String[] types) {
		// Null means every known type, and UA is the only one.
		if (types == null) {
			return new int[] { TYPE_UA };
		}
		// Any "UA" among the names selects the event rows; unknown names are ignored.
		for (String type : types) {
			if (RECORD_TYPE_UA.equals(type)) {
				return new int[] { TYPE_UA };
			}
		}
		return new int[0];
	}

	protected static AnalyticsBean parseAnalyticsBean(RecordBean bean) {
		byte[] datas = bean.toEventRecord().toByteArray();
		AnalyticsBean aBean = new AnalyticsBean();
		aBean.setCid(bean.getCid());
		aBean.setType(TYPE_UA);
		aBean.setTime(bean.getTime());
		aBean.setDatas(datas);
		aBean.setDataLength(datas.length);
		aBean.setKey(bean.getName());
		// Each row stands for a single event.
		aBean.setCount(1);
		return aBean;
	}

	protected static RecordBean parseRecordBean(AnalyticsBean aBean) {
		EventRecord record = new EventRecord();
		// Throws if the bytes cannot be decoded; queryRecentRecords catches this per row.
		record.readFrom(new JceInputStream(aBean.getDatas()));
		RecordBean bean = RecordBean.parseEventRecord(record);
		bean.setCid(aBean.getCid());
		return bean;
	}

	/**
	 * 插入一条记录
	 * @return 是否成功
	 */
	public static boolean insert(Context context, RecordBean bean) {
		if (context == null || bean == null) {
			ELog.error("RecordDAO.insert() have null args");
			return false;
		}
		List<RecordBean> list = new ArrayList<RecordBean>();
		list.add(bean);
		return insert(context, list);
	}

	/**
	 * 插入记录, 成功后 bean 带上 cid
	 * @return 是否成功
	 */
	public static boolean insert(Context context, List<RecordBean> list) {
		if (context == null || list == null) {
			ELog.error("RecordDAO.insert() have null args");
			return false;
		}
		List<AnalyticsBean> aList = new ArrayList<AnalyticsBean>();
		for (RecordBean bean : list) {
			aList.add(parseAnalyticsBean(bean));
		}
		boolean result = AnalyticsDAO.insert(context, aList);
		// Cids are copied back by position whatever the result, so each bean gets whatever cid its
		// AnalyticsBean holds after the insert.
		for (int i = 0; i < list.size(); i++) {
			list.get(i).setCid(aList.get(i).getCid());
		}
		ELog.info("RecordDAO.insert " + list.size() + " records " + result);
		return result;
	}

	/**
	 * @return 记录条数, 失败 -1
	 */
	public static int countRecordNum(Context context) {
		// The window from -1 to Long.MAX_VALUE covers every event row.
		return AnalyticsDAO.querySum(context, new int[] { TYPE_UA }, -1, Long.MAX_VALUE);
	}

	/**
	 * 删除时间窗口内的记录
	 * @param types 记录类型名, null 为全部
	 * @return 删除条数, 失败 -1
	 */
	public static int deleteRecords(Context context, String[] types, long timeFrom, long timeEnd) {
		int[] dbTypes = getDBTypes(types);
		// Names with no known type delete nothing and report 0 without touching the database.
		if (dbTypes.length == 0) {
			return 0;
		}
		return AnalyticsDAO.delete(context, dbTypes, timeFrom, timeEnd);
	}

	/**
	 * 按 cid 删除记录, 没有 cid 的 bean 跳过
	 * @return 删除条数, 失败 -1
	 */
	public static int deleteRecordList(Context context, List<RecordBean> list) {
		if (list == null) {
			return 0;
		}
		List<Long> cids = new ArrayList<Long>();
		for (RecordBean bean : list) {
			// Beans with no positive cid, such as real-time events that were never stored, have no
			// row to delete and are left out.
			if (bean != null && bean.getCid() > 0) {
				cids.add(bean.getCid());
			}
		}
		return AnalyticsDAO.deleteList(context, cids.toArray(new Long[0]));
	}

	/**
	 * 取最近的记录, 总长度不超过 maxSize, 条数不超过 maxNum
	 * @return 记录, 失败或没有时为空
	 */
	public static List<RecordBean> queryRecentRecords(Context context, long maxSize, int maxNum) {
		List<RecordBean> list = new ArrayList<RecordBean>();
		List<AnalyticsBean> aList = AnalyticsDAO.query(context, new int[] { TYPE_UA }, AnalyticsDAO.ORDER_NONE,
				AnalyticsDAO.ORDER_DESC, maxSize, maxNum, null, AnalyticsDAO.ORDER_NONE, AnalyticsDAO.ORDER_NONE,
				AnalyticsDAO.ORDER_NONE, AnalyticsDAO.ORDER_NONE);
		if (aList != null) {
			for (AnalyticsBean aBean : aList) {
				// A row that fails to decode is logged and skipped, so the list can be shorter
				// than the rows read, and that row is not among the records an upload later
				// deletes.
				try {
					list.add(parseRecordBean(aBean));
				} catch (Throwable thr) {
					ELog.error("parse record " + aBean.getCid() + " error " + thr);
				}
			}
		}
		return list;
	}
}

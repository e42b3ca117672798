/*
 * Handles the speed-test list that a server response carries. It decodes the JCE payload into ip
 * and domain targets and compares them with the stored list. When they differ, it replaces the
 * stored targets and, if speed recording is on, runs the speed tests. UploadHandlerRQDImp calls it
 * after a successful upload whose response has the speed-monitor command.
 */
package com.tencent.feedback.net;

import android.content.Context;

import com.qq.taf.jce.JceInputStream;
import com.tencent.feedback.Analytics;
import com.tencent.feedback.UserActionRecord;
import com.tencent.feedback.common.Constants;
import com.tencent.feedback.common.ELog;

import java.util.ArrayList;
import java.util.List;

/**
 * 接收服务器下发的测速列表(JCE: 0 ip:port 列表, 1 url 列表): 替换存储的测速源, 测速开关打开时测速
 */
public class OnSpeedMonitorReceivedImp {

	private final Context mContext;

	public OnSpeedMonitorReceivedImp(Context context) {
		mContext = context;
	}

	@SuppressWarnings("unchecked")
	public void onSpeedMonitorReceived(byte[] datas) {
		ELog.info("onSpeedMonitorReceived start");
		if (datas == null) {
			return;
		}
		// The single empty string tells the JCE reader to read each field as a list of strings.
		List<String> proto = new ArrayList<String>();
		proto.add("");
		List<String> ips = new ArrayList<String>();
		List<String> domains = new ArrayList<String>();
		try {
			JceInputStream is = new JceInputStream(datas);
			// Both fields are optional, so a missing one leaves its list empty.
			Object read = is.read(proto, 0, false);
			if (read != null) {
				ips = (List<String>) read;
			}
			read = is.read(proto, 1, false);
			if (read != null) {
				domains = (List<String>) read;
			}
		} catch (Throwable thr) {
			// A payload that fails to decode changes nothing: the stored targets stay and no test
			// runs.
			ELog.error("speed monitor list error " + thr);
			return;
		}

		List<MonitorTestBean> beans = new ArrayList<MonitorTestBean>();
		for (String ip : ips) {
			beans.add(new MonitorTestBean(Constants.SPEED_MONITOR_TYPE_IP, ip));
		}
		for (String domain : domains) {
			beans.add(new MonitorTestBean(Constants.SPEED_MONITOR_TYPE_DOMAIN, domain));
		}
		// The same list again (each real-time answer may carry it) is neither stored nor measured again.
		List<MonitorTestBean> stored = MonitorDAO.queryMonitorTesSource(mContext, Integer.MAX_VALUE);
		// A failed query (null) counts as a change, so the new list is written.
		if (stored != null && sameTargets(stored, beans)) {
			ELog.info("speed monitor sources unchanged");
			return;
		}
		// The window from -1 to Long.MAX_VALUE clears every stored target before the new ones go
		// in.
		MonitorDAO.deleteSpeedMonitorSources(mContext, -1, Long.MAX_VALUE);
		MonitorDAO.insert(mContext, beans);
		ELog.info("speed monitor sources " + beans.size());

		if (Analytics.isSpeedRecordOpen()) {
			UserActionRecord.testSpeedIp(ips);
			UserActionRecord.testSpeedDomain(domains);
		}
	}

	/**
	 * Compares position by position, type and target, so the same targets in another order count
	 * as a change.
	 */
	private static boolean sameTargets(List<MonitorTestBean> a, List<MonitorTestBean> b) {
		if (a.size() != b.size()) {
			return false;
		}
		for (int i = 0; i < a.size(); i++) {
			if (a.get(i).getType() != b.get(i).getType() || !a.get(i).getTarget().equals(b.get(i).getTarget())) {
				return false;
			}
		}
		return true;
	}
}

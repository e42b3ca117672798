/*
 * Keeps today's upload traffic totals in SharedPreferences beside an eight-digit day stamp.
 * getTodayConsume returns zeros when the stored stamp is not today, and addConsume adds to those
 * totals and writes every field back with today's stamp, so the first write of a new day starts
 * from zero. Both methods lock the class, so a read and its write back are not interleaved with
 * another addConsume.
 */
package com.tencent.feedback.common;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 当日上报流量统计, 存于 SharedPreferences, 日期变化后从零开始
 */
public class NetConsumeUtil {

	private static final String PREF = "rqd_netconsume";

	/**
	 * 当日流量
	 */
	public static class NetConsumeBean {
		/** wifi下收发字节数 */
		public long wifiConsume;
		/** 非wifi下收发字节数 */
		public long notWifiConsume;
		/** 接收字节数 */
		public long downConsume;
		/** 发送字节数 */
		public long uploadConsume;
		/** 上报次数 */
		public long uploadTimes;
	}

	private static String today() {
		// Day stamp in local time, year, month and day as eight digits, compared as text against
		// the stored one.
		return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
	}

	/**
	 * 获取当日流量
	 * @param context context
	 * @return 当日流量, context为null时返回null
	 */
	public static synchronized NetConsumeBean getTodayConsume(Context context) {
		if (context == null) {
			return null;
		}
		SharedPreferences sp = context.getSharedPreferences(PREF, Context.MODE_PRIVATE);
		NetConsumeBean bean = new NetConsumeBean();
		if (today().equals(sp.getString("date", ""))) {
			bean.wifiConsume = sp.getLong("wifi", 0);
			bean.notWifiConsume = sp.getLong("notwifi", 0);
			bean.downConsume = sp.getLong("down", 0);
			bean.uploadConsume = sp.getLong("up", 0);
			bean.uploadTimes = sp.getLong("times", 0);
		}
		return bean;
	}

	/**
	 * 累加当日流量
	 * @param context context
	 * @param isWifi 是否wifi
	 * @param upload 发送字节数
	 * @param down 接收字节数
	 * @param times 上报次数
	 */
	public static synchronized void addConsume(Context context, boolean isWifi, long upload, long down, long times) {
		NetConsumeBean bean = getTodayConsume(context);
		if (bean == null) {
			return;
		}
		if (isWifi) {
			// The wifi and non-wifi totals count both directions, e.g. upload 300 and down 700 on
			// wifi add 1000 to wifiConsume, while down and up below keep each direction apart.
			bean.wifiConsume += upload + down;
		} else {
			bean.notWifiConsume += upload + down;
		}
		// All five values are rewritten together, so a past day's fields are overwritten rather
		// than kept; commit writes before returning.
		context.getSharedPreferences(PREF, Context.MODE_PRIVATE).edit()
				.putString("date", today())
				.putLong("wifi", bean.wifiConsume)
				.putLong("notwifi", bean.notWifiConsume)
				.putLong("down", bean.downConsume + down)
				.putLong("up", bean.uploadConsume + upload)
				.putLong("times", bean.uploadTimes + times)
				.commit();
	}
}

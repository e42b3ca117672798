/*
 * Starts the analytics SDK: enableAnalytics creates the shared CommonInfo if none exists, gets the
 * UserActionRecord module, feeds it the current upload strategy, reports the launch and any change
 * of app version, then queues a server query on the background task thread. When that query ends,
 * with or without an answer, the module gets onInitByQuery, and a good answer's server time sets
 * CommonInfo's time gap. The crash and speed switches are static flags guarded by the class lock,
 * and enableUserActionRecord only works once the module exists.
 */
package com.tencent.feedback;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.feedback.common.AsyncTaskHandlerAbs;
import com.tencent.feedback.common.CommonInfo;
import com.tencent.feedback.common.Constants;
import com.tencent.feedback.common.ELog;
import com.tencent.feedback.common.strategy.StrategyHolder;
import com.tencent.feedback.upload.AbstractUploadDatas;
import com.tencent.feedback.upload.RequestHandlerAbs;
import com.tencent.feedback.upload.UploadHandler;

import common.RequestPackage;
import common.ResponsePackage;

/**
 * SDK入口: 启动用户事件模块和各开关
 */
public class Analytics {

	private static final String PREF = "rqd_analytics";

	private static boolean isCrashRecordOpen = false;

	private static boolean isSpeedRecordOpen = false;

	/**
	 * 启动SDK: 创建公共信息(还没有时)和用户事件模块, 按当前策略打开模块, 发出启动事件, 本地版本变化时
	 * 通知模块, 然后异步向服务器查询, 查询结束后(无论成败)模块 onInitByQuery
	 * @param context context
	 * @param userId 用户id
	 * @param isStartAfterQuery 是否查询结束后才开始记录
	 * @param uploadHandler 上传实现
	 * @return 是否启动
	 */
	public static boolean enableAnalytics(final Context context, String userId, boolean isStartAfterQuery,
			UploadHandler uploadHandler) {
		ELog.info("Analytics.enableAnalytics() start");
		if (Constants.isAllFunctionPowerOff() || context == null) {
			ELog.error("power off or context == null, return");
			return false;
		}
		// An existing CommonInfo is kept, so a later call with another userId does not change the
		// stored user id.
		if (CommonInfo.getCommonInfo() == null) {
			CommonInfo.createCommonInfo(context, userId, null);
		}
		final UserActionRecord module = UserActionRecord.getInstance(context, userId, isStartAfterQuery, uploadHandler);
		module.onUploadStrategyChange(StrategyHolder.getStrategyHolder(context).getUploadStrategy(context));
		module.onAppLauched(context);

		String newVersion = getAppVersion(context);
		SharedPreferences sp = context.getSharedPreferences(PREF, Context.MODE_PRIVATE);
		// null on the first run, so no change is reported then; later, "1.0" stored and "1.1" now
		// calls onLocalVersionChanged("1.0", "1.1").
		String oldVersion = sp.getString("version", null);
		if (oldVersion != null && !oldVersion.equals(newVersion)) {
			module.onLocalVersionChanged(oldVersion, newVersion);
		}
		// Written on every start so the next start compares against this version; commit writes
		// before returning.
		sp.edit().putString("version", newVersion).commit();

		AsyncTaskHandlerAbs.getDefault().postANomalTask(new Runnable() {

			@Override
			public void run() {
				query(context);
				// Always reached after query, because query catches its own request errors.
				module.onInitByQuery();
			}
		});
		ELog.info("Analytics.enableAnalytics() end");
		return true;
	}

	private static String getAppVersion(Context context) {
		try {
			// "" + turns a null versionName into the text "null".
			return "" + context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Throwable thr) {
			ELog.error("get version error " + thr);
			return "";
		}
	}

	/**
	 * 查询服务器, 以服务器时间校正公共信息的时间差
	 */
	private static void query(Context context) {
		RequestPackage req = AbstractUploadDatas.createRequestPackage(Constants.CMD_REQUEST_QUERY, null);
		ResponsePackage resp = null;
		try {
			resp = RequestHandlerAbs.getDefault(context).request(req, null);
		} catch (Throwable thr) {
			ELog.error("query error " + thr);
		}
		CommonInfo info = CommonInfo.getCommonInfo();
		if (resp != null && resp.result == Constants.RESULT_OK && resp.serverTime > 0 && info != null) {
			// Gap is server time minus local time, e.g. server 1,000,500 and local 1,000,000 give
			// 500 ms, which Utils.parseCurrentToServerTime adds back to the local clock.
			info.setServerTimeGap(resp.serverTime - System.currentTimeMillis());
		}
		ELog.info("query end " + (resp != null));
	}

	/**
	 * @return 缺省的上传实现
	 */
	public static UploadHandler getDefaultUpload(Context context) {
		return UserActionRecord.getDefaultUpload(context);
	}

	public static synchronized void enableCrashRecord(boolean isOpen) {
		ELog.info("enableCrashRecord " + isOpen);
		isCrashRecordOpen = isOpen;
	}

	/**
	 * 测速开关: 打开时收到测速列表后测速
	 */
	public static synchronized void enableSpeedRecord(boolean isOpen) {
		ELog.info("enableSpeedRecord " + isOpen);
		isSpeedRecordOpen = isOpen;
	}

	public static synchronized boolean isSpeedRecordOpen() {
		return isSpeedRecordOpen;
	}

	/**
	 * 用户事件开关, 需在 enableAnalytics 后调用
	 */
	public static void enableUserActionRecord(boolean isOpen) {
		UserActionRecord module;
		// Only the read of the instance is under the UserActionRecord class lock;
		// setIsUserActionOpen below runs outside it.
		synchronized (UserActionRecord.class) {
			module = UserActionRecord.instance;
		}
		if (module == null) {
			ELog.error("enableUserActionRecord before enableAnalytics, return");
			return;
		}
		module.setIsUserActionOpen(isOpen);
	}
}

/*
 * Base for SDK modules: it holds the user id, upload handler and the enabled and query-finished
 * flags, each read and set under the object's lock, plus default lifecycle callbacks that only
 * log. Analytics calls onUploadStrategyChange, onAppLauched, onLocalVersionChanged and
 * onInitByQuery on the user action module in that order.
 */
package com.tencent.feedback.common;

import android.content.Context;

import com.tencent.feedback.common.strategy.StrategyHolder;
import com.tencent.feedback.common.strategy.UploadStrategyBean;
import com.tencent.feedback.upload.UploadHandler;

/**
 * SDK模块基类: 开关, 查询状态, 上传实现和生命周期回调.
 * The constructor registers the module with the StrategyHolder, which hands strategy changes on to
 * onUploadStrategyChange; closeSDKModule takes it off again. The module starts disabled.
 */
public abstract class SDKModule {

	protected Context mContext = null;

	private final String userId;

	private final boolean isStartAfterQuery;

	private UploadHandler uploadHandler;

	private boolean isEnableModule = false;

	/**
	 * Starts false and changes only through setQueryFinish.
	 */
	private boolean isQueryFinish = false;

	/**
	 * 构造方法
	 * @param context context
	 * @param userId 用户id
	 * @param isStartAfterQuery 是否查询结束后才开始记录
	 * @param uploadHandler 上传实现
	 */
	public SDKModule(Context context, String userId, boolean isStartAfterQuery, UploadHandler uploadHandler) {
		// Stores the application context; with a null context the module is never registered with
		// StrategyHolder and closeSDKModule skips removal.
		this.mContext = context == null ? null : context.getApplicationContext();
		this.userId = userId;
		this.isStartAfterQuery = isStartAfterQuery;
		this.uploadHandler = uploadHandler;
		if (mContext != null) {
			StrategyHolder.getStrategyHolder(mContext).addModule(this);
		}
	}

	public Context getContext() {
		return mContext;
	}

	public String getUserId() {
		return userId;
	}

	public synchronized boolean isEnableModule() {
		return isEnableModule;
	}

	public synchronized void setEnableModule(boolean isEnableModule) {
		this.isEnableModule = isEnableModule;
	}

	public boolean isStartAfterQuery() {
		return isStartAfterQuery;
	}

	public synchronized boolean isQueryFinish() {
		return isQueryFinish;
	}

	public synchronized void setQueryFinish(boolean isQueryFinish) {
		this.isQueryFinish = isQueryFinish;
	}

	public synchronized UploadHandler getUploadHandler() {
		return uploadHandler;
	}

	public synchronized void setUploadHandler(UploadHandler uploadHandler) {
		this.uploadHandler = uploadHandler;
	}

	/**
	 * 关闭模块: 只清基类开关并停止接收策略, 不调用子类的回调
	 */
	public void closeSDKModule() {
		ELog.info("closeSDKModule " + this);
		// Only the flag write is locked; removeModule runs outside this object's lock.
		synchronized (this) {
			isEnableModule = false;
		}
		if (mContext != null) {
			StrategyHolder.getStrategyHolder(mContext).removeModule(this);
		}
	}

	/**
	 * The default only logs, so a subclass that needs the strategy must override this.
	 */
	public void onUploadStrategyChange(UploadStrategyBean bean) {
		ELog.debug("SDKModule.onUploadStrategyChange " + bean);
	}

	public void onInitByQuery() {
		ELog.debug("SDKModule.onInitByQuery");
	}

	public void onLocalVersionChanged(String oldVersion, String newVersion) {
		ELog.debug("SDKModule.onLocalVersionChanged " + oldVersion + " " + newVersion);
	}

	public void onAppLauched(Context context) {
		ELog.debug("SDKModule.onAppLauched");
	}

	public void onAppExited(Context context) {
		ELog.debug("SDKModule.onAppExited");
	}
}

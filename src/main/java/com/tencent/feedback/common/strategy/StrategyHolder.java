/*
 * Holds one shared upload strategy and a list of modules to tell when it changes.
 * getStrategyHolder creates the single holder on its first call, whatever the context.
 * updateUploadStrategyBean swaps the strategy and then calls each registered module's
 * onUploadStrategyChange with the new bean.
 */
package com.tencent.feedback.common.strategy;

import android.content.Context;

import com.tencent.feedback.common.ELog;
import com.tencent.feedback.common.SDKModule;

import java.util.ArrayList;
import java.util.List;

/**
 * 策略持有者: 保存当前上报策略, 策略更新时同步通知已注册的模块
 */
public class StrategyHolder {

	private static StrategyHolder holder = null;

	/**
	 * Starts as a default bean, so getUploadStrategy returns a usable strategy before the first
	 * update.
	 */
	private UploadStrategyBean uploadStrategy = new UploadStrategyBean();

	private final List<SDKModule> modules = new ArrayList<SDKModule>();

	public static synchronized StrategyHolder getStrategyHolder(Context context) {
		if (holder == null) {
			holder = new StrategyHolder();
		}
		return holder;
	}

	public synchronized UploadStrategyBean getUploadStrategy(Context context) {
		return uploadStrategy;
	}

	/**
	 * 更新上报策略, 并在调用线程上通知各模块
	 * @param context context
	 * @param bean 新策略, null不更新
	 */
	public void updateUploadStrategyBean(Context context, UploadStrategyBean bean) {
		if (bean == null) {
			return;
		}
		List<SDKModule> targets;
		// The list is copied under the lock and the modules are called outside it, so a module
		// added or removed during notification does not change this round.
		synchronized (this) {
			uploadStrategy = bean;
			targets = new ArrayList<SDKModule>(modules);
		}
		ELog.info("updateUploadStrategyBean " + bean);
		for (SDKModule module : targets) {
			module.onUploadStrategyChange(bean);
		}
	}

	public synchronized void addModule(SDKModule module) {
		if (!modules.contains(module)) {
			modules.add(module);
		}
	}

	public synchronized void removeModule(SDKModule module) {
		modules.remove(module);
	}
}

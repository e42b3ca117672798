package com.tencent.feedback.common;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * 异步任务处理接口
 */
public abstract class AsyncTaskHandlerAbs {

	// default instance
	protected static AsyncTaskHandlerAbs instance = null;

	/**
	 * 获取默认对象
	 */
	public static synchronized AsyncTaskHandlerAbs getDefault() {
		if (instance == null) {
			instance = new AsyncTaskHandlerImp();
		}
		return instance;
	}

	/**
	 * 执行一般任务
	 * @param task 任务
	 * @return 是否已提交
	 */
	public abstract boolean postANomalTask(Runnable task);

	/**
	 * 延时执行一般任务
	 * @param task 任务
	 * @param delay 延时, ms
	 * @return 是否已提交
	 */
	public abstract boolean postANomalTaskDelay(Runnable task, long delay);

	/**
	 * Runs the tasks one after another on one background thread, in the order they fall due.
	 */
	public static class AsyncTaskHandlerImp extends AsyncTaskHandlerAbs {

		protected final ScheduledExecutorService executor = new ScheduledThreadPoolExecutor(1, new ThreadFactory() {

			@Override
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "rqd_task");
				t.setDaemon(true);
				return t;
			}
		});

		@Override
		public boolean postANomalTask(Runnable task) {
			return postANomalTaskDelay(task, 0);
		}

		@Override
		public boolean postANomalTaskDelay(final Runnable task, long delay) {
			if (task == null) {
				return false;
			}
			executor.schedule(new Runnable() {

				@Override
				public void run() {
					try {
						task.run();
					} catch (Throwable thr) {
						ELog.error("task error " + thr);
						thr.printStackTrace();
					}
				}
			}, delay, TimeUnit.MILLISECONDS);
			return true;
		}
	}
}

package com.tencent.feedback;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import com.tencent.feedback.common.AsyncTaskHandlerAbs;
import com.tencent.feedback.common.CommonInfo;
import com.tencent.feedback.common.Constants;
import com.tencent.feedback.common.NetStateUtil;
import com.tencent.feedback.common.Setting;
import com.tencent.feedback.common.strategy.StrategyHolder;
import com.tencent.feedback.count.CountProccessAbs;
import com.tencent.feedback.upload.RequestHandlerAbs;
import com.tencent.feedback.upload.UploadHandlerRQDImp;
import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import stubs.UploadServer;

/** Each test gets a fresh SDK state, an active wifi network and its own upload server. */
public abstract class FeedbackTestSupport {
	/** The SDK posts the launch and display events this long after the start or the version change. */
	protected static final long EVENT_DELAY = 5000;

	protected Context ctx;
	protected UploadServer server;

	@Before
	public void setUpSdk() throws Exception {
		stopTaskThread();
		ctx = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		UserActionRecord.setInstance(null);
		UserActionRecord.setOpenUpload(false);
		for (Class<?> c : new Class<?>[] {UploadHandlerRQDImp.class, StrategyHolder.class, CommonInfo.class}) {
			for (String f : new String[] {"instance", "holder"}) {
				try {
					java.lang.reflect.Field field = c.getDeclaredField(f);
					field.setAccessible(true);
					field.set(null, null);
				} catch (NoSuchFieldException e) {
					// the class keeps its singleton under the other name
				}
			}
		}
		java.lang.reflect.Field cmanagerField = NetStateUtil.class.getDeclaredField("cmanager");
		cmanagerField.setAccessible(true);
		cmanagerField.set(null, null);
		RequestHandlerAbs.setRequestServer(null);
		CountProccessAbs.setInstance(null);
		Analytics.enableSpeedRecord(false);
		Setting.Update(new Setting.CommonRecordSetting(50, 60000, 30000, 12, 30000, 2097152));
		Setting.Update(new Setting.RealTimeRecordSetting(12, 60000));
		server = UploadServer.open(0);
		Constants.UPLOAD_SERVER = server.url();
		Constants.TEST_UPLOAD_SERVER = server.url();
		Constants.IS_USETESTSERVER = false;
	}

	@After
	public void tearDownSdk() throws Exception {
		UserActionRecord.setInstance(null);
		stopTaskThread();
		server.stop();
	}

	/**
	 * Stops the SDK's task thread with what is still queued on it (launch and display events due
	 * later, cache timers), so none of it runs into the next test; the next post starts a new one.
	 */
	private static void stopTaskThread() throws Exception {
		Field field = AsyncTaskHandlerAbs.class.getDeclaredField("instance");
		field.setAccessible(true);
		Object handler;
		synchronized (AsyncTaskHandlerAbs.class) {
			handler = field.get(null);
			field.set(null, null);
		}
		if (handler instanceof AsyncTaskHandlerAbs.AsyncTaskHandlerImp) {
			Field f = AsyncTaskHandlerAbs.AsyncTaskHandlerImp.class.getDeclaredField("executor");
			f.setAccessible(true);
			ExecutorService executor = (ExecutorService) f.get(handler);
			executor.shutdownNow();
			if (!executor.awaitTermination(30, TimeUnit.SECONDS)) {
				throw new AssertionError("task thread did not stop");
			}
		}
	}

	/** Starts the SDK as the demos do, and waits for its startup query to end. */
	protected UserActionRecord start() throws Exception {
		Constants.IS_DEBUG = true;
		Constants.IS_CORE_DEBUG = true;
		Analytics.enableAnalytics(ctx, "u1", false, Analytics.getDefaultUpload(ctx));
		UserActionRecord ua = UserActionRecord.getInstance(ctx, null, false, null);
		waitFor(ua::isQueryFinish);
		idle();
		return ua;
	}

	/** Waits until the SDK's task thread has run what was posted so far (and what that posted). */
	protected static void idle() throws InterruptedException {
		for (int i = 0; i < 3; i++) {
			CountDownLatch done = new CountDownLatch(1);
			AsyncTaskHandlerAbs.getDefault().postANomalTask(done::countDown);
			done.await();
		}
	}

	/**
	 * Waits until the task thread has run the launch (and display) event posted EVENT_DELAY on by a
	 * start before now, and what that posted: tasks due at the same time run in the order posted.
	 */
	protected static void launched() throws InterruptedException {
		CountDownLatch done = new CountDownLatch(1);
		AsyncTaskHandlerAbs.getDefault().postANomalTaskDelay(done::countDown, EVENT_DELAY);
		if (!done.await(EVENT_DELAY + 15000, TimeUnit.MILLISECONDS)) {
			throw new AssertionError("timed out");
		}
		idle();
	}

	protected static void waitFor(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(20);
		}
	}
}

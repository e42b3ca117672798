package com.tencent.feedback;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import com.tencent.feedback.common.CommonInfo;
import com.tencent.feedback.common.Constants;
import com.tencent.feedback.common.NetStateUtil;
import com.tencent.feedback.common.Setting;
import com.tencent.feedback.common.strategy.StrategyHolder;
import com.tencent.feedback.count.CountProccessAbs;
import com.tencent.feedback.upload.RequestHandlerAbs;
import com.tencent.feedback.upload.UploadHandlerRQDImp;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import stubs.UploadServer;

/** Each test gets a fresh SDK state, an active wifi network and its own upload server. */
public abstract class FeedbackTestSupport {
	protected Context ctx;
	protected UploadServer server;

	@Before
	public void setUpSdk() throws Exception {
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
		java.lang.reflect.Field cm0 = NetStateUtil.class.getDeclaredField("cmanager");
		cm0.setAccessible(true);
		cm0.set(null, null);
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
	public void tearDownSdk() {
		UserActionRecord.setInstance(null);
		server.stop();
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
			java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
			com.tencent.feedback.common.AsyncTaskHandlerAbs.getDefault().postANomalTask(done::countDown);
			done.await();
		}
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

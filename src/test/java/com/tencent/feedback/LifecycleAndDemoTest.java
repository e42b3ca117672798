package com.tencent.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.tencent.feedback.common.Constants;
import com.tencent.feedback.common.Setting;
import com.tencent.feedback.count.CountDAO;
import com.tencent.feedback.count.CountProccessAbs;
import com.tencent.feedback.ua.RecordBean;
import com.tencent.feedback.ua.RecordDAO;
import eventrecord.EventRecord;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LifecycleAndDemoTest extends FeedbackTestSupport {

	private boolean arrived(int cmd, String name) {
		for (EventRecord r : server.records(cmd)) {
			if (r.name.equals(name)) {
				return true;
			}
		}
		return false;
	}

	/** J36: a version change seen at the start wipes the old records and counts and adds the display event;
	 * the launch event goes out in real time; the exit event is stored. */
	@Test
	public void lifecycleHooks() throws Exception {
		Setting.Update(new Setting.CommonRecordSetting(50, 60000, 30000, 1, 30000, 2097152));
		Setting.Update(new Setting.RealTimeRecordSetting(1, 60000));
		ctx.getSharedPreferences("rqd_analytics", 0).edit().putString("version", "0.9").commit();
		UserActionRecord.onUserAction("lost", true, 1, 2, null, false);
		// What the older version left in the tables and in the cached count process.
		RecordBean kept = new RecordBean();
		kept.setName("kept");
		kept.setTime(System.currentTimeMillis());
		RecordDAO.insert(ctx, kept);
		CountProccessAbs.getInstance(ctx).count("c", new long[] {1}, false, false);
		CountProccessAbs.getInstance(null).stopProcess();

		Analytics.enableAnalytics(ctx, "u1", false, Analytics.getDefaultUpload(ctx));
		UserActionRecord ua = UserActionRecord.getInstance(ctx, null, false, null);
		assertEquals(0, RecordDAO.countRecordNum(ctx));
		assertEquals(0, CountDAO.query(ctx).size());
		waitFor(ua::isQueryFinish);
		launched();
		assertTrue(arrived(Constants.CMD_REQUEST_REALTIME_USEREVENT, UserActionRecord.AppLaunchedEvent));
		assertEquals(UserActionRecord.DisplayEvent, RecordDAO.queryRecentRecords(ctx, -1, 10).get(0).getName());
		assertEquals(1, RecordDAO.countRecordNum(ctx));

		ua.onAppExited(ctx);
		assertNull(UserActionRecord.instance);
		UserActionRecord.doUploadRecentCommonData();
		assertEquals(2, RecordDAO.countRecordNum(ctx));
		List<?> names = RecordDAO.queryRecentRecords(ctx, -1, 10).stream().map(r -> r.getName()).toList();
		assertTrue(names.toString(), names.contains(UserActionRecord.DisplayEvent) && names.contains(UserActionRecord.AppExited));
		List<?> counts = CountDAO.query(ctx).stream().map(c -> c.getCountId()).toList();
		assertEquals(List.of(UserActionRecord.Count_WifiConsumed), counts);
	}

	/** J37: MainActivity's buttons start the SDK, fill the common cache, upload it and upload in real time. */
	@Test
	public void mainActivityButtons() throws Exception {
		Setting.Update(new Setting.RealTimeRecordSetting(12, 100));
		MainActivity a = Robolectric.setupActivity(MainActivity.class);
		a.findViewById(R.id.initrqd).performClick();
		assertTrue(Constants.IS_USETESTSERVER);
		waitFor(() -> UserActionRecord.instance.isQueryFinish());
		idle();

		a.findViewById(R.id.maxinsert).performClick();
		assertEquals(12, RecordDAO.countRecordNum(ctx));
		a.findViewById(R.id.comupload).performClick();
		assertEquals(12, server.records(Constants.CMD_REQUEST_USEREVENT).size());
		assertEquals(0, RecordDAO.countRecordNum(ctx));
		// The launch event, due five seconds after the start, and the speed tests its answer asks for
		// leave on the short timer before the button fills a batch of its own.
		waitFor(() -> arrived(Constants.CMD_REQUEST_REALTIME_USEREVENT, UserActionRecord.AppLaunchedEvent)
				&& server.records(Constants.CMD_REQUEST_REALTIME_USEREVENT).stream().filter(r -> r.name.equals(UserActionRecord.TestIpSpeed)).count() == 2);
		idle();
		Setting.Update(new Setting.RealTimeRecordSetting(12, 60000));
		a.findViewById(R.id.realtimeupload).performClick();
		waitFor(() -> server.records(Constants.CMD_REQUEST_REALTIME_USEREVENT).stream().filter(r -> r.name.equals("test")).count() == 12);
	}

	/** J37: TestSMUAActivity's common-event (reported once the event is written) and delete-list buttons; EmptyActivity's debug switches. */
	@Test
	public void testAndEmptyActivities() throws Exception {
		Setting.Update(new Setting.CommonRecordSetting(50, 60000, 30000, 12, 100, 2097152));
		TestSMUAActivity t = Robolectric.setupActivity(TestSMUAActivity.class);
		assertTrue(!UserActionRecord.instance.isEnableModule());
		t.findViewById(R.id.comua).performClick();
		assertTrue(UserActionRecord.instance.isEnableModule());
		waitFor(() -> RecordDAO.countRecordNum(ctx) == 1);
		ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
		assertTrue("the cached event is counted once written", ShadowToast.showedToast("数值变化，应该成功了！"));
		t.findViewById(R.id.deletelist).performClick();
		assertEquals(1, RecordDAO.countRecordNum(ctx));

		Constants.IS_DEBUG = false;
		Robolectric.setupActivity(EmptyActivity.class);
		assertTrue(Constants.IS_DEBUG && Constants.IS_CORE_DEBUG);
	}

	/** J37: TestSMUAActivity's real-time, speed and close-all buttons return at once and report after their wait. */
	@Test
	public void waitingButtonsReportAfterTheirWait() {
		TestSMUAActivity t = Robolectric.setupActivity(TestSMUAActivity.class);
		long start = System.currentTimeMillis();
		t.findViewById(R.id.realua).performClick();
		t.findViewById(R.id.speed).performClick();
		t.findViewById(R.id.closeall).performClick();
		assertTrue("the taps return at once", System.currentTimeMillis() - start < 60000);
		int shown = ShadowToast.shownToastCount();
		ShadowLooper.idleMainLooper(4, TimeUnit.MINUTES);
		assertEquals("each reports its count and result", shown + 6, ShadowToast.shownToastCount());
	}
}

/*
 * Robolectric tests of the feedback SDK's recording and upload rules, run against the UploadServer
 * stub and fresh state that FeedbackTestSupport sets up. Most tests lower the common setting's
 * fourth value from the support class's 12 to 1, record actions through onUserAction and trigger
 * uploads. They then count table rows and the requests the stub received.
 */
package com.tencent.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import com.tencent.feedback.common.Constants;
import com.tencent.feedback.common.Setting;
import com.tencent.feedback.ua.RecordBean;
import com.tencent.feedback.ua.RecordDAO;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class RulesTest extends FeedbackTestSupport {

	/** An answer that is not 200, or no network at all: common rows stay, real-time records fall back to the table. */
	@Test
	public void failedUploadsKeepTheRecords() throws Exception {
		Setting.Update(new Setting.CommonRecordSetting(50, 60000, 30000, 1, 30000, 2097152));
		Setting.Update(new Setting.RealTimeRecordSetting(1, 60000));
		start();
		launched();
		// This counts the requests seen after the start and the launch event, so later checks
		// count only what follows.
		int sent = server.requests().size();
		server.status = 500;
		UserActionRecord.onUserAction("a", true, 1, 2, null, false);
		UserActionRecord.doUploadRecentCommonData();
		assertEquals(1, RecordDAO.countRecordNum(ctx));
		UserActionRecord.onUserAction("r", true, 1, 2, null, true);
		// The real-time record is sent off the test thread, so the test polls until its failed
		// send leaves it in the table beside the common one.
		waitFor(() -> RecordDAO.countRecordNum(ctx) == 2);
		assertEquals(sent + 4, server.requests().size());

		server.status = 200;
		// With no active network the upload makes no request at all, so both the row count and the
		// request count stay where they were.
		shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		UserActionRecord.doUploadRecentCommonData();
		assertEquals(2, RecordDAO.countRecordNum(ctx));
		assertEquals(sent + 4, server.requests().size());
	}

	/** On a mobile "cmwap" network with no proxy set, stored actions still reach the server and leave the table. */
	@Test
	public void wapNetworkWithoutProxyUploads() throws Exception {
		Setting.Update(new Setting.CommonRecordSetting(50, 60000, 30000, 1, 30000, 2097152));
		start();
		NetworkInfo wap = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
		// The mobile connection is given the extra info "cmwap", and the test environment
		// configures no proxy.
		shadowOf(wap).setExtraInfo("cmwap");
		shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wap);
		UserActionRecord.onUserAction("w", true, 1, 2, null, false);
		assertEquals(1, RecordDAO.countRecordNum(ctx));
		UserActionRecord.doUploadRecentCommonData();
		assertEquals(1, server.records(Constants.CMD_REQUEST_USEREVENT).size());
		assertEquals(0, RecordDAO.countRecordNum(ctx));
	}

	/** Actions are dropped while the user switch is off, all functions are off, or the startup query runs;
	 * the query's end removes records older than seven days. */
	@Test
	public void switchesAndQueryGateRecording() throws Exception {
		Setting.Update(new Setting.CommonRecordSetting(50, 60000, 30000, 1, 30000, 2097152));
		// The instance exists but its startup query has not ended, so the "early" action below is
		// dropped.
		UserActionRecord ua = UserActionRecord.getInstance(ctx, "u1", true, Analytics.getDefaultUpload(ctx));
		Analytics.enableUserActionRecord(true);
		com.tencent.feedback.common.CommonInfo.createCommonInfo(ctx, "u1", null);
		UserActionRecord.onUserAction("early", true, 1, 2, null, false);
		assertEquals(0, RecordDAO.countRecordNum(ctx));

		RecordBean old = new RecordBean();
		old.setName("old");
		// The record is eight days old, one day past the seven-day limit applied when the query
		// ends.
		old.setTime(System.currentTimeMillis() - 8L * 24 * 3600 * 1000);
		RecordDAO.insert(ctx, old);
		ua.onInitByQuery();
		// idle waits for any work the query's end left on the task thread to run before the rows
		// are counted.
		idle();
		assertEquals(0, RecordDAO.countRecordNum(ctx));

		UserActionRecord.onUserAction("on", true, 1, 2, null, false);
		Analytics.enableUserActionRecord(false);
		UserActionRecord.onUserAction("off", true, 1, 2, null, false);
		Analytics.enableUserActionRecord(true);
		Constants.IS_ALL_FUNCTION_POWEROFF = true;
		UserActionRecord.onUserAction("poweroff", true, 1, 2, null, false);
		Constants.IS_ALL_FUNCTION_POWEROFF = false;
		// Of the three actions only "on" was recorded; the user switch and the power-off flag are
		// restored between them.
		assertEquals(1, RecordDAO.countRecordNum(ctx));
		assertTrue(RecordDAO.queryRecentRecords(ctx, -1, 10).get(0).getName().equals("on"));
	}

	/** J34: users that meet on a new eup_db make it once, and each one's count is kept. */
	@Test
	public void firstUsersMakeTheDatabaseOnce() throws Exception {
		// The race between two first users may not show up in a single try, so this runs ten
		// rounds; each round deletes eup_db so both threads meet a new database.
		for (int round = 0; round < 10; round++) {
			ctx.deleteDatabase("eup_db");
			// The barrier releases both threads together so that their inserts overlap as far as
			// possible.
			java.util.concurrent.CyclicBarrier start = new java.util.concurrent.CyclicBarrier(2);
			boolean[] kept = new boolean[2];
			Thread[] users = new Thread[2];
			for (int i = 0; i < 2; i++) {
				final int user = i;
				users[i] = new Thread(() -> {
					try {
						start.await();
					} catch (Exception e) {
						return;
					}
					kept[user] = com.tencent.feedback.count.CountDAO.insert_Or_Replace(ctx,
							new com.tencent.feedback.count.CountBean(false, "c" + user, true));
				});
				users[i].start();
			}
			for (Thread t : users) {
				t.join();
			}
			assertTrue("round " + round, kept[0] && kept[1]);
			// Both rows, c0 and c1, are present, so neither insert was lost.
			assertEquals(2, com.tencent.feedback.count.CountDAO.query(ctx).size());
		}
	}
}

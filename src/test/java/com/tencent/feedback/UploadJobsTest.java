package com.tencent.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tencent.feedback.common.CommonInfo;
import com.tencent.feedback.common.Constants;
import com.tencent.feedback.common.NetConsumeUtil;
import com.tencent.feedback.common.Setting;
import com.tencent.feedback.count.CountBean;
import com.tencent.feedback.count.CountDAO;
import com.tencent.feedback.count.CountProccessAbs;
import com.tencent.feedback.net.MonitorDAO;
import com.tencent.feedback.ua.RecordDAO;
import eventrecord.EventRecord;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UploadJobsTest extends FeedbackTestSupport {

	/**
	 * Re-reads the server's list on every call, so a waitFor condition built on it sees events as
	 * they arrive; the tests read the list by index in arrival order.
	 */
	private List<EventRecord> realTime() {
		return server.records(Constants.CMD_REQUEST_REALTIME_USEREVENT);
	}

	/**
	 * Linear search for the first record with exactly this name; null means none has arrived yet,
	 * which waitFor conditions rely on.
	 */
	private static EventRecord named(List<EventRecord> list, String name) {
		for (EventRecord r : list) {
			if (r.name.equals(name)) {
				return r;
			}
		}
		return null;
	}

	/** J29: enableAnalytics creates the common info and an enabled module, and queries the server. */
	@Test
	public void enableAnalyticsStartsTheModule() throws Exception {
		UserActionRecord ua = start();
		assertTrue(ua.isEnableModule());
		assertEquals("u1", CommonInfo.getCommonInfo().getUserid());
		// The query is the first request the server records, so it precedes any upload.
		assertEquals(Constants.CMD_REQUEST_QUERY, server.requests().get(0).cmd);
	}

	/** J30: common actions reach eup_db once MaxNumToInsert of them are there, or after TimeOutToInsert. */
	@Test
	public void userActionsAreStoredInBatches() throws Exception {
		start();
		// Eleven actions leave the table empty. The twelfth makes the count jump from 0 to 12, so
		// the whole batch is written at once when the default batch size is reached.
		for (int i = 0; i < 11; i++) {
			UserActionRecord.onUserAction("a", true, 1, 2, null, false);
		}
		assertEquals(0, RecordDAO.countRecordNum(ctx));
		UserActionRecord.onUserAction("a", true, 1, 2, null, false);
		assertEquals(12, RecordDAO.countRecordNum(ctx));

		// The batch size stays at 12 while the fifth value drops from 30000 to 100, so the lone
		// action "b" can only reach the table through the time-out; that is why waitFor is used
		// here instead of an immediate assert.
		Setting.Update(new Setting.CommonRecordSetting(50, 60000, 30000, 12, 100, 2097152));
		UserActionRecord.onUserAction("b", false, 3, 4, null, false);
		waitFor(() -> RecordDAO.countRecordNum(ctx) == 13);
	}

	/** J31: stored rows go to the server in one packet and leave the table once it took them. */
	@Test
	public void commonUploadSendsStoredRowsAndDeletesThem() throws Exception {
		// A batch size of 2 puts both actions in the table before the upload, and the long
		// time-out keeps the timer out of the way.
		Setting.Update(new Setting.CommonRecordSetting(50, 60000, 30000, 2, 30000, 2097152));
		start();
		UserActionRecord.onUserAction("a", true, 1, 2, null, false);
		UserActionRecord.onUserAction("b", true, 1, 2, null, false);
		assertEquals(2, RecordDAO.countRecordNum(ctx));

		// Nothing is awaited after this call; the asserts expect the server to have the packet and
		// the table to be empty when it returns.
		UserActionRecord.doUploadRecentCommonData();

		List<EventRecord> got = server.records(Constants.CMD_REQUEST_USEREVENT);
		assertEquals(2, got.size());
		// Each uploaded record carries the user id set by start() under "A1", and an empty "A2".
		assertEquals("u1", got.get(0).valueMap.get("A1"));
		assertEquals("", got.get(0).valueMap.get("A2"));
		assertEquals(0, RecordDAO.countRecordNum(ctx));
	}

	/** J32: MaxNumToUpload real-time actions go to the server at once, without touching the table. */
	@Test
	public void realTimeActionsAreUploaded() throws Exception {
		// With an upload size of 1 the launch event goes out alone. At 2, "r1" waits for "r2", and
		// the total of 3 below is launch + r1 + r2.
		Setting.Update(new Setting.RealTimeRecordSetting(1, 60000));
		start();
		launched();
		assertEquals(UserActionRecord.AppLaunchedEvent, realTime().get(0).name);
		assertEquals("", realTime().get(0).valueMap.get("A4"));
		Setting.Update(new Setting.RealTimeRecordSetting(2, 60000));
		UserActionRecord.onUserAction("r1", true, 1, 2, null, true);
		UserActionRecord.onUserAction("r2", true, 1, 2, null, true);
		waitFor(() -> realTime().size() == 3);
		assertEquals("r2", realTime().get(2).name);
		assertEquals(0, RecordDAO.countRecordNum(ctx));
	}

	/** J33: once the day's upload bytes pass MaxDailyConsume, actions and uploads stop and the server is told. */
	@Test
	public void dailyLimitStopsUploadsAndReportsIt() throws Exception {
		// Batch size 1 with a daily limit of 100 bytes: one upload of "a" is enough to reach the
		// limit, as the wifi counter check confirms.
		Setting.Update(new Setting.CommonRecordSetting(50, 60000, 30000, 1, 30000, 100));
		Setting.Update(new Setting.RealTimeRecordSetting(1, 60000));
		start();
		UserActionRecord.onUserAction("a", true, 1, 2, null, false);
		UserActionRecord.doUploadRecentCommonData();
		assertTrue(NetConsumeUtil.getTodayConsume(ctx).wifiConsume >= 100);
		// The request count is taken once the limit is reached, so the single extra request
		// asserted below can only be the over-limit report.
		int sent = server.requests().size();

		UserActionRecord.onUserAction("b", true, 1, 2, null, false);
		UserActionRecord.doUploadRecentCommonData();

		waitFor(() -> named(realTime(), UserActionRecord.Today_ConsumedTooMuch) != null);
		assertEquals(sent + 1, server.requests().size());
		// Action "b" is neither uploaded nor left in the table.
		assertEquals(0, RecordDAO.countRecordNum(ctx));
	}

	/** J34: counts of one name add up value by value and are saved when counting stops. */
	@Test
	public void countsAddUpAndAreSaved() throws Exception {
		start();
		assertTrue(UserActionRecord.onCountUserAction("c", new long[] {1, 2}));
		assertTrue(UserActionRecord.onCountUserAction("c", new long[] {3, 4}));
		// A name made only of a space is refused and adds nothing to the counts.
		assertFalse(UserActionRecord.onCountUserAction(" ", new long[] {1}));
		// Counts are read from the database only after counting stops, which is what writes them
		// there.
		CountProccessAbs.getInstance(null).stopProcess();

		CountBean c = null;
		for (CountBean b : CountDAO.query(ctx)) {
			if ("c".equals(b.getCountId())) {
				c = b;
			}
		}
		// Two calls give a count of 2, and the values add position by position: 1+3 = 4 and 2+4 =
		// 6.
		assertEquals(2, c.getCountTime());
		assertEquals(4, c.getCountValue()[0]);
		assertEquals(6, c.getCountValue()[1]);
	}

	/** J35: the speed list the server sends (its own loopback address) is stored and measured. */
	@Test
	public void speedMonitorMeasuresTheLocalTargetsItGets() throws Exception {
		Setting.Update(new Setting.RealTimeRecordSetting(1, 60000));
		// Speed recording is switched on before start(), and the real-time "login" action below is
		// what leads the server to send its target list.
		Analytics.enableSpeedRecord(true);
		start();
		UserActionRecord.onUserAction("login", true, 1, 2, null, true);

		String ip = "127.0.0.1:" + server.port();
		String url = "http://127.0.0.1:" + server.port() + "/speed";
		waitFor(() -> realTime().stream().filter(r -> r.name.equals(UserActionRecord.TestIpSpeed)).count() >= 2);
		// Both targets, the bare address and the URL, are stored as sources.
		assertEquals(2, DBUtils.getSMSourceNum(ctx));
		for (EventRecord r : realTime()) {
			if (r.name.equals(UserActionRecord.TestIpSpeed)) {
				String dest = r.valueMap.get(UserActionRecord.IpSpeed_Dest);
				assertTrue(dest, dest.equals(ip) || dest.equals(url));
			}
		}
		// Deleting over the widest range removes exactly 2 rows, so no other sources were stored.
		assertEquals(2, MonitorDAO.deleteSpeedMonitorSources(ctx, -1, Long.MAX_VALUE));
	}
}

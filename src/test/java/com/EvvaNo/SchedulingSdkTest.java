/*
 * Robolectric tests of the scheduling SDK's IP-list cache: setUp points SchedulingConfig at a
 * local ConfigServer stub, registers one app with it and initialises the EvvaNo singleton with the
 * same type, id and key. Tests load lists into the stub, trigger refreshIpList and wait for the
 * handlers to finish. They then inspect the IP file directly or through FileService and the
 * ipListUtil lookups. The file keeps its lines between refreshes within a test, so later steps
 * build on earlier ones, and the refresh helper sends whatever app values EvvaNo currently holds.
 */
package com.EvvaNo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.Dallavan.Utils.Pair;
import com.Dallavan.Utils.StrBinaryTurn;
import com.Dallavan.common.FileService;
import com.Dallavan.common.SchedulingConfig;
import com.Dallavan.communication.ScheAPNUtil;
import com.Dallavan.generateConfigFile;
import com.Dallavan.generateConfigHandler;
import com.Dallavan.refreshIpHandler;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.ConfigServer;

@RunWith(RobolectricTestRunner.class)
public class SchedulingSdkTest {
	private Context ctx;
	private File ipFile;

	@Before
	public void setUp() {
		ctx = RuntimeEnvironment.getApplication();
		// The port the stub returns becomes part of the address, so every SDK request in these
		// tests goes to it.
		SchedulingConfig.setServerAddress("http://127.0.0.1:" + ConfigServer.start(0));
		ConfigServer.addApp("game", "1001", "k1001");
		EvvaNo.init(ctx, "game", "1001", "k1001", false);
		// This is where the refresh handlers write the IP file; tests poll for its existence and
		// read its raw bytes.
		ipFile = new File(ctx.getFilesDir(), "com.tencent.Scheluding/" + SchedulingConfig.getIpFileName());
	}

	/** J39: a refresh fetches the server's lists and the handlers write them to the IP file. */
	@Test
	public void refreshWritesServerListsToIpFile() throws Exception {
		ConfigServer.putIpLists("sort", false, sortLists("127.0.0.1"));
		// With a null handler there is no callback to wait on, so the test waits for the file to
		// appear.
		EvvaNo.getInstance().refreshIpList("game", "1001", "k1001", "sort", null);
		await(() -> ipFile.exists());

		String raw = read();
		// The stored text is the StrBinaryTurn encoding, so the plain IP must not appear until
		// BinstrToStr decodes it.
		assertFalse(raw.contains("127.0.0.1"));
		JSONObject line = new JSONObject(StrBinaryTurn.BinstrToStr(raw));
		assertEquals("sort", line.getString("jsonType"));
		assertFalse(line.getBoolean("isTest"));
		assertEquals("127.0.0.1", line.getJSONObject("iplists").getJSONArray("11").getJSONObject(0).getString("ip"));

		// generateConfigHandler puts the new line in front of the file's lines
		ConfigServer.putIpLists("disort", false, "[{\"ip\":\"127.0.0.2\",\"apn\":3,\"port\":9000}]");
		refresh("disort", new generateConfigHandler(ctx, "disort", false));
		// readIpFile gives decoded lines, which parse as JSON directly, unlike the raw text read
		// above.
		List<String> lines = FileService.readIpFile();
		assertEquals(2, lines.size());
		assertEquals("disort", new JSONObject(lines.get(0)).getString("jsonType"));
		assertEquals("sort", new JSONObject(lines.get(1)).getString("jsonType"));
	}

	/** refreshIpHandler replaces only the entry of the same type and status. */
	@Test
	public void refreshReplacesOnlySameTypeAndStatus() throws Exception {
		ConfigServer.putIpLists("sort", false, sortLists("127.0.0.1"));
		ConfigServer.putIpLists("disort", false, "[{\"ip\":\"127.0.0.2\",\"apn\":3,\"port\":9000}]");
		refresh("sort", new refreshIpHandler(ctx, "sort", false));
		refresh("disort", new refreshIpHandler(ctx, "disort", false));
		ConfigServer.putIpLists("sort", false, sortLists("127.0.0.3"));
		refresh("sort", new refreshIpHandler(ctx, "sort", false));

		// There are two lines, not three: the second sort refresh replaced the first sort entry in
		// place with the new IP and kept it ahead of disort.
		List<String> lines = FileService.readIpFile();
		assertEquals(2, lines.size());
		JSONObject sort = new JSONObject(lines.get(0));
		assertEquals("127.0.0.3", sort.getJSONObject("iplists").getJSONArray("0").getJSONObject(0).getString("ip"));
		assertEquals("disort", new JSONObject(lines.get(1)).getString("jsonType"));
	}

	/** ret != 0, an empty APN list or no server leave the IP file as it was. */
	@Test
	public void badRepliesLeaveIpFileUntouched() throws Exception {
		ConfigServer.putIpLists("sort", false, sortLists("127.0.0.1"));
		refresh("sort", new refreshIpHandler(ctx, "sort", false));
		String before = read();

		// The refresh helper sends EvvaNo's current key, so after this re-init both handler kinds
		// get the stub's answer to a key it was not registered with.
		EvvaNo.init(ctx, "game", "1001", "wrong", false);
		refresh("sort", new refreshIpHandler(ctx, "sort", false));
		refresh("sort", new generateConfigHandler(ctx, "sort", false));
		assertEquals(before, read());

		EvvaNo.init(ctx, "game", "1001", "k1001", false);
		JSONObject holed = new JSONObject(sortLists("127.0.0.4"));
		// Empties one APN's list in an otherwise full reply; that single empty list must keep the
		// whole reply out of the file.
		holed.put(String.valueOf(ScheAPNUtil.NormalapnTypeTojceApnType(5)), new JSONArray());
		ConfigServer.putIpLists("sort", false, holed.toString());
		refresh("sort", new refreshIpHandler(ctx, "sort", false));
		assertEquals(before, read());

		// Nothing is expected to answer on port 1, so the request fails and onFailure shows a
		// toast carrying the I/O error code.
		SchedulingConfig.setServerAddress("http://127.0.0.1:1");
		refresh("sort", new refreshIpHandler(ctx, "sort", false));
		assertEquals(before, read());
		assertTrue(ShadowToast.getTextOfLatestToast().contains("" + ScheSdkCallException.ERR_INTERNAL_IO));
	}

	/** J40: a lookup miss asks for a refresh; then the entry of that type and status is found. */
	@Test
	public void lookupMissRefreshesThenFindsEntry() throws Exception {
		ConfigServer.putIpLists("sort", false, sortLists("127.0.0.1"));
		StringBuffer lists = new StringBuffer();
		// With no IP file yet, the lookup misses with -1 and starts a refresh in the background,
		// which the await lets finish.
		assertEquals(-1, ipListUtil.getInstance().getIpListByType(lists, "sort", false));
		await(() -> ipFile.exists());

		assertEquals(0, ipListUtil.getInstance().getIpListByType(lists, "sort", false));
		// There are twelve keys, one for each normal APN type from 1 to 12 that sortLists wrote.
		assertEquals(12, new JSONObject(lists.toString()).length());
		int jceApn = ScheAPNUtil.NormalapnTypeTojceApnType(1);
		Pair<String, String> ipPort = new Pair<String, String>(null, null);
		assertEquals(0, ipListUtil.getInstance().getIpPortBySortType(ipPort, null, jceApn, false));
		assertEquals("127.0.0.1", ipPort.first);
		// sortLists set each port to 8000 plus the jce APN, so a jce APN of 3 would give "8003".
		assertEquals(String.valueOf(8000 + jceApn), ipPort.second);
		// Only the isTest=false entry was stored, so asking for the test entry finds nothing.
		assertNull(ipListUtil.getInstance().getJsonObjByTypeAndStatus("sort", true));
	}

	/** Denied IPs are passed over; an unknown type gives -2; no type falls back to the unsorted list. */
	@Test
	public void lookupRules() throws Exception {
		// EvvaNo gets no app values here; these lookups read only the line written straight into
		// the file below.
		EvvaNo.init(ctx, null, null, null, false);
		generateConfigFile.writeIpFileData(StrBinaryTurn.StrToBinstr("{\"jsonType\":\"disort\",\"isTest\":true,\"iplists\":["
				+ "{\"ip\":\"127.0.0.5\",\"apn\":2,\"port\":1},{\"ip\":\"127.0.0.6\",\"apn\":2,\"port\":2}]}"));
		Pair<String, String> ipPort = new Pair<String, String>(null, null);
		// The deny list holds the first IP, so the second is picked; when both are denied no
		// candidate is left and the result is -1.
		assertEquals(0, ipListUtil.getInstance().getIpPortByDisortType(ipPort, Arrays.asList("127.0.0.5"), 2, true));
		assertEquals("127.0.0.6", ipPort.first);
		assertEquals(-1, ipListUtil.getInstance().getIpPortByDisortType(ipPort, Arrays.asList("127.0.0.5", "127.0.0.6"), 2, true));

		StringBuffer lists = new StringBuffer();
		assertEquals(-2, ipListUtil.getInstance().getIpListByType(lists, "other", true));
		// A null type falls back to the disort line, whose iplists is a two-entry array rather
		// than a per-APN object.
		assertEquals(0, ipListUtil.getInstance().getIpListByType(lists, null, true));
		assertEquals(2, new JSONArray(lists.toString()).length());
	}

	/** A stored IP line without a type field is kept, not erased, when a refresh runs. */
	@Test
	public void refreshKeepsIpFileWithUntypedLine() throws Exception {
		String stored = StrBinaryTurn.StrToBinstr("{\"isTest\":false,\"iplists\":[]}");
		generateConfigFile.writeIpFileData(stored);
		ConfigServer.putIpLists("sort", false, sortLists("127.0.0.1"));
		refresh("sort", new refreshIpHandler(ctx, "sort", false));
		// The file matches byte for byte after the refresh, so the line without a jsonType was
		// neither erased nor rewritten.
		assertEquals(stored, read());
	}

	/** On a fresh install with no IP file, asking for an APN's IPs gives an empty list. */
	@Test
	public void ipListByApnWithoutIpFileIsEmpty() {
		assertFalse(ipFile.exists());
		int jceApn = ScheAPNUtil.NormalapnTypeTojceApnType(1);
		assertTrue(ipListUtil.getInstance().getIpListByAPN(jceApn, false, Arrays.asList("127.0.0.1")).isEmpty());
	}

	/**
	 * Builds a reply object keyed by the jce APN number of normal APN types 1 to 12, each key
	 * holding one entry with the given ip, that APN and port 8000 plus it.
	 */
	private static String sortLists(String ip) throws Exception {
		JSONObject lists = new JSONObject();
		for (int i = 1; i <= 12; i++) {
			int apn = ScheAPNUtil.NormalapnTypeTojceApnType(i);
			lists.put(String.valueOf(apn), new JSONArray().put(
					new JSONObject().put("ip", ip).put("apn", apn).put("port", 8000 + apn)));
		}
		return lists.toString();
	}

	/** Refreshes through EvvaNo with handler and waits until the handler has run. */
	private void refresh(String jsonType, final ScheSdkHandler handler) {
		// The flag is a one-element array so the anonymous handler can set it; it is set after the
		// wrapped handler runs, on success or failure alike.
		final boolean[] done = { false };
		EvvaNo.getInstance().refreshIpList(EvvaNo.getAppType(), EvvaNo.getAppId(), EvvaNo.getAppKey(), jsonType,
				new ScheSdkHandler() {
					public void onSuccess(String rspContent, int statusCode) {
						handler.onSuccess(rspContent, statusCode);
						done[0] = true;
					}

					public void onFailure(ScheSdkCallException exp) {
						handler.onFailure(exp);
						done[0] = true;
					}
				});
		await(() -> done[0]);
	}

	/**
	 * Idles the main looper each round so callbacks posted there run on the test thread, then
	 * checks the condition; it fails with "timed out" after ten seconds and polls every 10 ms.
	 */
	private static void await(BooleanSupplier cond) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	private String read() throws Exception {
		return new String(Files.readAllBytes(ipFile.toPath()), "UTF-8");
	}
}

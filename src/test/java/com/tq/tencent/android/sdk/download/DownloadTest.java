/*
 * Runs StreamDownLoad and FileDownLoad against the stub OpenApiServer and records every listener
 * callback in a list. await then polls until the expected number of entries has arrived. The
 * reference bytes are fetched straight from the same URL first, so the downloaded data can be
 * compared with them. In each part one URL exists and one does not, which covers both success and
 * error reporting.
 */
package com.tq.tencent.android.sdk.download;

import static com.tq.tencent.android.sdk.SdkTestSupport.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.OpenApiServer;

/**
 * J26: StreamDownLoad hands the bytes, FileDownLoad the written file, to their listener; a
 * missing file is reported as an error, with or without a tag.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	@Test
	public void streamAndFileDownloadsFromTheServer() throws Exception {
		// The returned base URL is the prefix of every download URL below.
		String base = OpenApiServer.startAt(0);
		byte[] icon;
		try (InputStream in = new URL(base + "/icon/F03.png").openStream()) {
			// The expected icon bytes, read directly, to compare against what each downloader
			// produces.
			icon = in.readAllBytes();
		}

		// A copy-on-write list, because the callbacks can run on download threads while the test
		// thread reads the list.
		List<Object> stream = new CopyOnWriteArrayList<Object>();
		StreamDownLoad s = new StreamDownLoad();
		s.setDownLoadListener(new StreamDownLoad.StreamDownLoadListener() {
			public void downloadFinnish(byte[] data, StreamDownLoad.SDownLoadItem item) {
				// The tag passed to addDownload comes back to the listener as item.listener.
				stream.add(item.listener);
				stream.add(data);
			}

			public void downloadUpdate(long size, long max, StreamDownLoad.SDownLoadItem item) {
			}

			public void downloadError(String msg, StreamDownLoad.SDownLoadItem item) {
				stream.add("error " + item.filesURL);
			}

			public void downloadStart(long size, StreamDownLoad.SDownLoadItem item) {
			}
		});
		s.addDownload(base + "/icon/F03.png", "tag3");
		// The missing file has a null tag, and its error is still reported with its URL.
		s.addDownload(base + "/nothing.png", null);
		await(() -> stream.size() == 3);
		// The list's text is the failure message, so a timeout shows which callbacks did arrive.
		assertEquals(stream.toString(), 3, stream.size());
		// The asserted order, tag, then bytes, then error, means the first download's finish
		// callback comes before the second download's error.
		assertEquals("tag3", stream.get(0));
		assertArrayEquals(icon, (byte[]) stream.get(1));
		assertEquals("error " + base + "/nothing.png", stream.get(2));
		s.stop();

		List<String> files = new CopyOnWriteArrayList<String>();
		FileDownLoad f = new FileDownLoad();
		f.setDownLoadListener(new FileDownLoad.FileDownLoadListener() {
			public void fileDownloadFinnish(FileDownLoad.FDownLoadItem item) {
				files.add("done " + item.listenObject);
			}

			public void fileDownloadUpdate(long size, long max, FileDownLoad.FDownLoadItem item) {
			}

			public void fileDownloadError(String msg, FileDownLoad.FDownLoadItem item) {
				files.add("error " + item.listenObject);
			}

			public void fileDownloadStart(long size, FileDownLoad.FDownLoadItem item) {
			}
		});
		// The "u" folder does not exist beforehand; the later read succeeds only if the download
		// creates it.
		File good = new File(dir.getRoot(), "u/F03.png");
		File bad = new File(dir.getRoot(), "u/none.png");
		f.addDownload(base + "/icon/F03.png", good.getPath(), "F03");
		f.addDownload(base + "/nothing.png", bad.getPath(), "none");
		// Unlike the stream part, the order of the two results is not asserted, only that both
		// arrive.
		assertTrue(await(() -> files.size() == 2));
		assertTrue(files.contains("done F03"));
		assertTrue(files.contains("error none"));
		assertArrayEquals(icon, Files.readAllBytes(good.toPath()));
		// A failed download leaves no file at its target path.
		assertFalse(bad.exists());
		// A finished URL is no longer reported as queued.
		assertFalse(f.isUrlExist(base + "/icon/F03.png"));
		f.stop();
	}
}

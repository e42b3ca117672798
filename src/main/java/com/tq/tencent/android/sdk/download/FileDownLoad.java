/*
 * Queues file downloads and runs them one at a time on a single low-priority worker thread,
 * telling an optional listener how each goes. addDownload appends an item unless its URL is
 * queued, starts the worker if none is alive and wakes it. The worker takes the head item,
 * downloads it outside the lock and only then removes it, so a URL being downloaded still counts
 * as queued and cannot be added twice. stop sets a flag the worker checks between items.
 */
package com.tq.tencent.android.sdk.download;

import com.tq.tencent.android.sdk.common.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.Vector;

/**
 * Downloads files one after another on a worker thread, like StreamDownLoad, and writes each to
 * its file (through a ".tmp" file, so a broken download leaves no half file).
 */
public class FileDownLoad implements Runnable {

	/**
	 * The size of each read, so fileDownloadUpdate comes at most once per 4096 bytes.
	 */
	private int dataBlockLength = 4096;
	private Vector objArr = new Vector();
	private FileDownLoadListener dListener = null;
	private boolean bStop = false;
	private Thread thread;

	/**
	 * Matches by exact string, so URLs differing only in case or encoding count as different.
	 */
	public synchronized boolean isUrlExist(String url) {
		for (int i = 0; i < objArr.size(); i++) {
			if (((FDownLoadItem) objArr.elementAt(i)).filesURL.equals(url)) {
				return true;
			}
		}
		return false;
	}

	public synchronized void addDownload(String filesURL, String fileName, Object listenObject) {
		if (filesURL == null || filesURL.length() == 0 || isUrlExist(filesURL)) {
			return;
		}
		objArr.add(new FDownLoadItem(filesURL, fileName, listenObject));
		if (thread == null || !thread.isAlive()) {
			thread = new Thread(this);
			thread.setPriority(Thread.MIN_PRIORITY);
			thread.start();
		}
		// Wakes the worker if it is waiting in run for an empty queue to fill.
		notify();
	}

	public void setDownLoadListener(FileDownLoadListener l) {
		dListener = l;
	}

	public synchronized void stop() {
		// A download in progress is not cut short; the worker sees the flag after that item.
		bStop = true;
		notify();
	}

	public void run() {
		while (!bStop) {
			FDownLoadItem item;
			synchronized (this) {
				// A loop and not an if, so a wakeup with nothing queued just waits again.
				while (objArr.size() <= 0 && !bStop) {
					try {
						wait();
					} catch (InterruptedException e) {
						// An interrupt ends the worker but leaves the queue, and the next
						// addDownload starts a new worker if none is alive.
						return;
					}
				}
				if (bStop) {
					break;
				}
				// The item is read but not removed, so isUrlExist still finds it during its
				// download.
				item = (FDownLoadItem) objArr.get(0);
			}
			download(item);
			synchronized (this) {
				objArr.remove(item);
			}
		}
	}

	private void download(FDownLoadItem item) {
		Logger.debug("DOWNLOAD", "--FileDownLoad-- " + item.filesURL + " -> " + item.fileName);
		// GET with redirects followed, 60 s connect and read timeouts and no proxy. Null means no
		// connection or a status outside 2xx.
		HttpURLConnection connection = Http.getHttpConnection(item.filesURL, true, true, 60000, 60000, null, true);
		if (connection == null) {
			if (dListener != null) {
				dListener.fileDownloadError("connect error", item);
			}
			return;
		}
		File file = new File(item.fileName);
		File tmp = new File(item.fileName + ".tmp");
		try {
			// Is -1 when the server sends no length, so listeners may get max = -1.
			long max = connection.getContentLength();
			if (dListener != null) {
				dListener.fileDownloadStart(max, item);
			}
			if (file.getParentFile() != null) {
				file.getParentFile().mkdirs();
			}
			InputStream is = connection.getInputStream();
			FileOutputStream os = new FileOutputStream(tmp);
			byte[] buf = new byte[dataBlockLength];
			long size = 0;
			int n;
			try {
				while ((n = is.read(buf)) != -1) {
					os.write(buf, 0, n);
					size += n;
					if (dListener != null) {
						dListener.fileDownloadUpdate(size, max, item);
					}
				}
			} finally {
				os.close();
				is.close();
			}
			// Only a finished read is renamed to fileName. If the rename fails, the catch below
			// deletes the temporary file and reports an error.
			if (!tmp.renameTo(file)) {
				throw new java.io.IOException("cannot write " + file);
			}
			if (dListener != null) {
				dListener.fileDownloadFinnish(item);
			}
		} catch (Exception e) {
			Logger.error("DOWNLOAD", "" + e);
			// Every failure, whether in reading, writing or renaming, removes the ".tmp" file so
			// the next try starts clean.
			tmp.delete();
			if (dListener != null) {
				dListener.fileDownloadError(e.toString(), item);
			}
		} finally {
			connection.disconnect();
		}
	}

	/**
	 * One file download of FileDownLoad: from filesURL to fileName, with the caller's own object.
	 */
	public static class FDownLoadItem {
		public String filesURL;
		public String fileName;
		/**
		 * Carried untouched to the listener's callbacks.
		 */
		public Object listenObject;

		public FDownLoadItem(String filesURL, String fileName, Object listenObject) {
			this.filesURL = filesURL;
			this.fileName = fileName;
			this.listenObject = listenObject;
		}
	}

	/**
	 * Told by FileDownLoad's worker thread how each download goes.
	 */
	public interface FileDownLoadListener {

		public void fileDownloadFinnish(FDownLoadItem item);

		public void fileDownloadUpdate(long size, long max, FDownLoadItem item);

		public void fileDownloadError(String s, FDownLoadItem item);

		public void fileDownloadStart(long size, FDownLoadItem item);
	}
}

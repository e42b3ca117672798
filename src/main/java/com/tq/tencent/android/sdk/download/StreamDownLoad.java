/*
 * Queues URLs and downloads them one at a time on one low-priority background thread, reporting
 * each result to the single listener set with setDownLoadListener. addDownload appends an item
 * unless its URL is already queued, starts a worker thread if none is alive, and notifies it under
 * the object's monitor. run waits on that monitor while the queue is empty, fetches the head item
 * through Http, calls the listener, and only then removes the item. stop sets a flag and wakes the
 * worker so its loop can end.
 */
package com.tq.tencent.android.sdk.download;

import com.tq.tencent.android.sdk.common.Logger;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.Vector;

public class StreamDownLoad
	implements Runnable {
	
	/**
	 * Pairs a URL with the caller's object; the item itself is passed to every listener callback,
	 * so the caller gets that object back there.
	 */
	public static class SDownLoadItem {
		public String filesURL;
		public Object listener;
		
		public SDownLoadItem(String filesURL, Object listener) {
			this.filesURL = filesURL;
			this.listener = listener;
		}
	}
	
	private ByteArrayOutputStream buff = null;
	private String userAgent = null;
	private int dataBlockLength = 4096;
	private Vector objArr = new Vector();
	
	private StreamDownLoadListener dListener = null;
	private boolean bStop = false;
	private Thread thread;
	
	/**
	 * Null or empty URLs are dropped. The duplicate check covers every queued item, including the
	 * head being downloaded, because run removes it only after its callback, so re-adding a URL
	 * during its download is ignored.
	 */
	public synchronized void addDownload(String filesURL, Object listener) {
		if (filesURL == null || filesURL.length() == 0) {
			return;
		}
		if (objArr == null) {
			objArr = new Vector();
		}
		for (int i = 0; i < objArr.size(); i++) {
			SDownLoadItem item = (SDownLoadItem) objArr.elementAt(i);
			if (item.filesURL.equals(filesURL)) {
				return;
			}
		}
		objArr.add(new SDownLoadItem(filesURL, listener));
		
		// A worker is started only when none exists or the previous one has ended; interrupting a
		// dead thread has no effect, and the reference is then replaced.
		if (thread == null || !thread.isAlive()) {
			if (thread != null) {
				thread.interrupt();
				thread = null;
			}
			thread = new Thread(this);
			thread.setPriority(Thread.MIN_PRIORITY);
			thread.start();
		}
		// Wakes the worker if it is waiting in run on an empty queue; notify needs the monitor,
		// which this synchronized method holds.
		notify();
	}
	
	public int getDownloadCount() {
		if (objArr != null) {
			return objArr.size();
		}
		return 0;
	}
	
	public void run() {
		InputStream is = null;
		while (!bStop) {
			long startTime = System.currentTimeMillis();
			String filesURL = "";
			synchronized (this) {
				// The condition is re-checked after each wake-up, since a notify may come from
				// stop rather than from a new item.
				while (objArr.size() <= 0 && !bStop) {
					Logger.debug("DOWNLOAD", "--StreamDownLoad-- length less than 0 wait");
					try {
						wait();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
			// An empty queue here means the wait ended because stop set bStop, so the worker
			// returns.
			if (objArr.size() <= 0) {
				break;
			}
			// The head is read but not removed; each branch below removes it after reporting.
			SDownLoadItem downItem = (SDownLoadItem) objArr.get(0);
			HttpURLConnection connection = null;
			try {
				if (downItem == null) {
					Logger.debug("DOWNLOAD", "--StreamDownLoad--(downItem is null)--, go to next");
					if (!objArr.isEmpty()) {
						objArr.remove(0);
					}
					continue;
				}
				filesURL = downItem.filesURL;
				Logger.debug("DOWNLOAD", "--StreamDownLoad-- start to downUrl = " + filesURL);
				// A null connection is reported as "connect error", and the item is dropped before
				// moving on.
				connection = Http.getHttpConnection(downItem.filesURL, true, true, 60000, 60000, null, true);
				if (connection == null) {
					if (dListener != null) {
						dListener.downloadError("connect error", downItem);
					}
					if (!objArr.isEmpty()) {
						objArr.remove(0);
					}
					continue;
				}
				byte trunkBuffer[] = Http.getByte(connection);
				if (dListener != null) {
					dListener.downloadFinnish(trunkBuffer, downItem);
				}
				if (!objArr.isEmpty()) {
					objArr.remove(0);
				}
			} catch (Throwable e) {
				Logger.error("DOWNLOAD", e.getMessage());
				if (!objArr.isEmpty()) {
					objArr.remove(0);
				}
				if (dListener != null) {
					dListener.downloadError(e.toString(), downItem);
				}
			} finally {
				long contentSize = 0L;
				try {
					if (is != null) {
						is.close();
					}
				} catch (Exception e) {
				}
				if (connection != null) {
					connection.disconnect();
				}
				long spend = System.currentTimeMillis() - startTime;
				contentSize /= 1024L;
				Logger.debug("DOWNLOAD", "--StreamDownLoad-- total spend time : " + spend + "ms" + " file size : "
						+ contentSize + "k" + " download url : " + filesURL);
			}
		}
	}
	
	public void setDownLoadListener(StreamDownLoadListener l) {
		dListener = l;
	}
	
	void setUA(String ua) {
		userAgent = ua;
	}
	
	/**
	 * The worker finishes its current item before it sees the flag.
	 */
	public synchronized void stop() {
		bStop = true;
		notify();
	}
	
	/**
	 * Of these methods, run calls only downloadFinnish and downloadError.
	 */
	public interface StreamDownLoadListener {
		
		public void downloadFinnish(byte trunkBuffer[], SDownLoadItem downItem);
		
		public void downloadUpdate(long size, long max, SDownLoadItem downItem);
		
		public void downloadError(String s, SDownLoadItem downItem);
		
		public void downloadStart(long size, SDownLoadItem downItem);
	}
}

/*
 * Holds the scheduling SDK's app settings in static fields set by init, and sends list refresh
 * requests to the config server. refreshIpList builds a form body from the given app values plus
 * the stored test flag, posts it to the server's /iplist path on a new thread, and hands the
 * status and body, or a ScheSdkCallException, to a handler through the main looper. init should
 * run before refreshIpList, since the default handler and the isTest field read the stored context
 * and flag.
 */
package com.EvvaNo;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.Dallavan.common.LOG;
import com.Dallavan.common.SchedulingConfig;
import com.Dallavan.refreshIpHandler;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * The scheduling SDK's entry: the app's context, its type, id and key at the config server, and
 * whether it runs against the test environment.
 */
public class EvvaNo {
	private static final String TAG = "EvvaNo";
	/**
	 * Milliseconds, used as both the connect and the read timeout, so a request can wait 15 s to
	 * connect and then up to 15 s for each read.
	 */
	private static final int TIMEOUT = 15000;

	private static EvvaNo instance = null;
	private static Context mContext = null;
	private static String mAppType = null;
	private static String mAppId = null;
	private static String mAppKey = null;
	/**
	 * Sent as the isTest field of every refresh and passed on to the default refreshIpHandler.
	 */
	private static boolean mIsTest = false;

	public static void init(Context context, String appType, String appId, String appKey, boolean isTest) {
		mContext = context;
		mAppType = appType;
		mAppId = appId;
		mAppKey = appKey;
		mIsTest = isTest;
	}

	public static EvvaNo getInstance() {
		if (null == instance) {
			instance = new EvvaNo();
		}
		return instance;
	}

	public static Context getContext() {
		return mContext;
	}

	public static String getAppType() {
		return mAppType;
	}

	public static String getAppId() {
		return mAppId;
	}

	public static String getAppKey() {
		return mAppKey;
	}

	/**
	 * Asks the config server for the lists of jsonType in this app's environment, on a worker
	 * thread. The answer goes to handler on the main thread; with a null handler a refreshIpHandler
	 * stores it in the IP file.
	 */
	public void refreshIpList(String appType, String appId, String appKey, String jsonType, ScheSdkHandler handler) {
		// Final so that both the worker runnable and the main-thread runnables can capture it.
		final ScheSdkHandler h = handler != null ? handler : new refreshIpHandler(mContext, jsonType, mIsTest);
		final String body = "appType=" + encode(appType) + "&appId=" + encode(appId) + "&appKey=" + encode(appKey)
				+ "&" + SchedulingConfig.getParamJsonType() + "=" + encode(jsonType)
				+ "&" + SchedulingConfig.getParamStatus() + "=" + mIsTest;
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			public void run() {
				try {
					// rsp[0] is the status as text, turned back by parseInt below; HTTP error
					// statuses still reach onSuccess, because post reads the error stream instead
					// of throwing.
					final String[] rsp = post(SchedulingConfig.getServerAddress() + "/iplist", body);
					mainHandler.post(new Runnable() {
						public void run() {
							h.onSuccess(rsp[1], Integer.parseInt(rsp[0]));
						}
					});
				} catch (Exception e) {
					LOG.e(TAG, e.toString());
					// Every exception becomes ERR_NETWORK; a timeout is told apart from other
					// failures only by the internal code.
					final ScheSdkCallException exp = new ScheSdkCallException(ScheSdkCallException.ERR_NETWORK,
							e instanceof SocketTimeoutException ? ScheSdkCallException.ERR_INTERNAL_TIMEOUT
									: ScheSdkCallException.ERR_INTERNAL_IO, e.toString());
					mainHandler.post(new Runnable() {
						public void run() {
							h.onFailure(exp);
						}
					});
				}
			}
		}, "EvvaNo-refresh").start();
	}

	private static String encode(String value) {
		// A null value is sent as an empty field, e.g. a null appKey gives "appKey=".
		return value == null ? "" : URLEncoder.encode(value, StandardCharsets.UTF_8);
	}

	/** Returns { status, body }. */
	private static String[] post(String url, String body) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = conn.getOutputStream();
			out.write(body.getBytes(StandardCharsets.UTF_8));
			out.close();
			int status = conn.getResponseCode();
			// From 400 up the body is in the error stream, and getErrorStream can return null,
			// hence the check below.
			InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			if (in != null) {
				byte[] buf = new byte[4096];
				int n;
				while ((n = in.read(buf)) > 0) {
					bytes.write(buf, 0, n);
				}
				in.close();
			}
			// The body is decoded as UTF-8 whatever charset the server names.
			return new String[] { String.valueOf(status), bytes.toString(StandardCharsets.UTF_8) };
		} finally {
			// Runs even when writing or reading throws, so the connection is always released.
			conn.disconnect();
		}
	}
}

/*
 * Posts a form body on a new thread, with the SDK's timeouts and user agent. The outcome goes to
 * the caller's Handler as one message, so the answer is handled on that handler's thread. post
 * stores url and body in fields and then starts the thread, and run reads them from there.
 */
package com.tq.tencent.android.sdk.communicator;

import android.os.Handler;
import android.os.Message;

import com.tq.tencent.android.sdk.Tencent;
import com.tq.tencent.android.sdk.common.Logger;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends one request on its own thread and reports to the handler: what 1 when it could not be
 * sent, what 2 with String[]{status, body} for a 2xx answer, what 3 with String[]{status, body}
 * for an HTTP error.
 */
public class AsyncHttpConnection implements Runnable {

	private final Handler handler;
	private String url;
	private String body;

	public AsyncHttpConnection(Handler handler) {
		this.handler = handler;
	}

	public void post(String url, String formBody) {
		this.url = url;
		this.body = formBody;
		new Thread(this).start();
	}

	public void run() {
		Message msg;
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(Tencent.getTimeoutForHTTPConnection());
			conn.setReadTimeout(Tencent.getTimeoutForHTTPConnection());
			conn.setRequestProperty("User-Agent", Tencent.getHTTPUAString());
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			int status;
			String text;
			try {
				OutputStream os = conn.getOutputStream();
				// A null body sends an empty form.
				os.write(body == null ? new byte[0] : body.getBytes("UTF-8"));
				os.close();
				status = conn.getResponseCode();
				// At 400 or above the body comes from the error stream, so what 3 still carries
				// the server's error text.
				InputStream is = status < 400 ? conn.getInputStream() : conn.getErrorStream();
				text = readAll(is);
			} finally {
				conn.disconnect();
			}
			// 204 gives what 2 with {"204", ""}. 404 gives what 3 with {"404", error body}.
			msg = Message.obtain(handler, status >= 200 && status < 300 ? 2 : 3,
					new String[] { "" + status, text });
		} catch (Exception e) {
			Logger.error("AsyncHttpConnection " + url + " failed: " + e);
			msg = Message.obtain(handler, 1);
		}
		handler.sendMessage(msg);
	}

	private static String readAll(InputStream is) throws java.io.IOException {
		// getErrorStream may give null when the answer has no body, which reads as "".
		if (is == null) {
			return "";
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		try {
			while ((n = is.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
		} finally {
			is.close();
		}
		return out.toString("UTF-8");
	}
}

/*
 * Package-private helpers for the download classes. getHttpConnection sends the request and gives
 * back the connection only when the status was 2xx, so its callers can start reading at once.
 * getByte reads a whole body into memory.
 */
package com.tq.tencent.android.sdk.download;

import com.tq.tencent.android.sdk.common.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;

/**
 * The downloaders' HTTP: opens a connection and reads its body.
 */
class Http {

	/**
	 * Opens url (through proxy when given) and gives the connection once it answered 2xx, else
	 * null.
	 */
	static HttpURLConnection getHttpConnection(String url, boolean doInput, boolean followRedirects,
			int connectTimeout, int readTimeout, Proxy proxy, boolean useGet) {
		HttpURLConnection conn = null;
		try {
			URL u = new URL(url);
			conn = (HttpURLConnection) (proxy == null ? u.openConnection() : u.openConnection(proxy));
			conn.setDoInput(doInput);
			conn.setInstanceFollowRedirects(followRedirects);
			conn.setConnectTimeout(connectTimeout);
			conn.setReadTimeout(readTimeout);
			conn.setRequestMethod(useGet ? "GET" : "POST");
			// Sends the request and waits for the status, within the given timeouts.
			int status = conn.getResponseCode();
			if (status >= 200 && status < 300) {
				return conn;
			}
			Logger.error("DOWNLOAD", url + " answered " + status);
		} catch (IOException e) {
			Logger.error("DOWNLOAD", url + " failed: " + e);
		}
		// A non-2xx status or an IOException both end here, so the connection is released and the
		// caller only sees null.
		if (conn != null) {
			conn.disconnect();
		}
		return null;
	}

	static byte[] getByte(HttpURLConnection conn) throws IOException {
		InputStream is = conn.getInputStream();
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = is.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		} finally {
			// Closes the input stream only; disconnecting the connection stays with the caller.
			is.close();
		}
	}
}

/*
 * Sends upload data to a server over HTTP POST and converts between protocol packets and raw
 * bytes. A shared handler is kept in a static field: getDefault creates a RequestHandlerImp on
 * first use, and setRequestServer swaps in any other implementation. The packet-level request
 * wraps a RequestPackage in a UniPacket and posts it through the byte-level request. That
 * byte-level request handles retries, manual redirects and WAP proxying, and reports each attempt
 * to an optional lifecycle callback. It then decodes the reply into a ResponsePackage, and most
 * failures come back as a null return.
 */
package com.tencent.feedback.upload;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;

import com.qq.jce.wup.UniPacket;
import com.tencent.feedback.common.ELog;
import com.tencent.feedback.common.strategy.StrategyHolder;

import common.RequestPackage;
import common.ResponsePackage;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.ExecutionContext;
import org.apache.http.protocol.HttpContext;

/**
 * @Title: RequestHandlerAbs
 * @Description: 上传网络处理接口
 */
public abstract class RequestHandlerAbs {

	// default instance
	protected static RequestHandlerAbs instance = null;

	/**
	 * Callback hooks that fire once per attempt, not once per call, so retries and redirect
	 * follow-ups each produce an onRequest/onResponse pair; onResponse gets 0 when execute threw,
	 * -1 when the body length is unknown or zero, and the content length otherwise.
	 */
	public static interface RequestLifecycleHandler {

		/*
		 * do when start request
		 */
		public void onRequest(String url, long dataLen, String apn);

		/**
		 * do when get response
		 * 
		 * @param dataLen
		 *            ==-1:no response data
		 */
		public void onResponse(long dataLen);

	}

	/**
	 * 发送网络请求数据
	 * 
	 * @param destUrl
	 *            目标url
	 * @param datas
	 *            上传数据
	 * @param activityApn
	 *            使用的apn名称; null为无网络
	 * @return 响应数据, null 表示网络异常
	 */
	public abstract byte[] request(String destUrl, byte[] datas, String activityApn, RequestLifecycleHandler lifeHandler);

	/**
	 * 发送网络请求数据
	 * 
	 * @param req
	 *            请求数据包体
	 * @return ResponsePackage返回数据包体, 如果响应数据不正确或网络异常返回null
	 */
	public abstract ResponsePackage request(RequestPackage req, RequestLifecycleHandler lifeHandler);

	/**
	 * 获取默认对象
	 */
	public static synchronized RequestHandlerAbs getDefault(Context context) {
		// Lazy creation under the class lock; the application context is used so the shared
		// instance never pins a short-lived context.
		if (instance == null) {
			instance = new RequestHandlerImp(context.getApplicationContext());
		}
		return instance;
	}

	public static synchronized void setRequestServer(RequestHandlerAbs requestFunction) {
		// Later getDefault calls return this object; setting null makes the next getDefault build
		// a fresh RequestHandlerImp.
		instance = requestFunction;
	}

	/* protected function */
	/**
	 * 判断redirect代码
	 * 
	 * @param rescode
	 *            http code
	 * 
	 * @return is redirect
	 */
	protected boolean isRedirect(int rescode) {
		// Accepts 301, 302, 303 and 307 only; any other non-200 code goes down the plain retry
		// path in request.
		if (rescode == HttpStatus.SC_MOVED_PERMANENTLY || rescode == HttpStatus.SC_MOVED_TEMPORARILY || rescode == HttpStatus.SC_SEE_OTHER || rescode == HttpStatus.SC_TEMPORARY_REDIRECT) {
			return true;
		}
		return false;
	}

	/*
	 * request packet implement
	 */
	public static class RequestHandlerImp extends RequestHandlerAbs {

		/**
		 * Timeouts are in milliseconds (10 s read, 30 s connect); the buffer size is in bytes.
		 */
		protected final int ReadTimeOut = 10 * 1000;
		protected final int ConnectTimeOut = 30 * 1000;
		protected final int SocketBufferSize = 2000;
		/**
		 * Both limits bound the single attempt loop in request, which stops as soon as either is
		 * reached.
		 */
		protected final int MaxRetryTimes = 2;
		protected final int MaxRedirectTimes = 2;

		protected Context mContext = null;
		protected ConnectivityManager mCnnManager = null;

		public RequestHandlerImp(Context context) {
			mContext = context.getApplicationContext();
			mCnnManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		}

		@Override
		public byte[] request(String destUrl, byte[] datas, String activityApn, RequestLifecycleHandler lifeHandler) {

			ELog.debug("do request start " + destUrl);

			// A null payload counts as length 0 for the callback and is posted as an empty body.
			long datalen = datas == null ? 0 : datas.length;
			ELog.debug("send bytes[] length:" + datalen);

			InputStream in = null;
			HttpPost post = null;
			byte[] res = null;

			try {
				ByteArrayEntity myEntity;
				if (datas != null) {
					myEntity = new ByteArrayEntity(datas);
				} else {
					myEntity = new ByteArrayEntity("".getBytes());
				}

				// Create and initialize HTTP parameters
				HttpParams my_httpParams = new BasicHttpParams();
				// Set the timeout in milliseconds until a connection is
				// established.
				HttpConnectionParams.setConnectionTimeout(my_httpParams, ConnectTimeOut);
				// Set the default socket timeout (SO_TIMEOUT)
				// in milliseconds which is the timeout for waiting for data.
				HttpConnectionParams.setSoTimeout(my_httpParams, ReadTimeOut);
				HttpConnectionParams.setSocketBufferSize(my_httpParams, SocketBufferSize);
				// set avoid redirect
				my_httpParams.setBooleanParameter("http.protocol.handle-redirects", false);

				DefaultHttpClient myClient = new DefaultHttpClient(my_httpParams);
				// HttpClient's own retries are turned off so every retry is counted by the loop
				// below.
				myClient.setHttpRequestRetryHandler(new HttpRequestRetryHandler() {

					@Override
					public boolean retryRequest(IOException exception, int executionCount, HttpContext context) {
						return false;
					}
				});

				// set proxy
				if (activityApn != null && activityApn.toLowerCase().contains("wap")) {
					ELog.info("use proxy " + activityApn);
					String strProxyHost = Proxy.getDefaultHost();
					int proxyport = Proxy.getDefaultPort();
					if (strProxyHost != null) {
						HttpHost proxy = new HttpHost(strProxyHost, proxyport);
						myClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
					}
				}

				post = new HttpPost(destUrl);
				post.setEntity(myEntity);

				int rescode = 0;
				HttpResponse response = null;
				HttpEntity entity = null;
				int time = 0;
				int redirectCount = 0;
				// Trace: attempt 1 gets a 302 with Location, so redirectCount becomes 1 and time
				// resets to 0; if the new URL also answers 302, redirectCount reaches 2 and the
				// loop ends with rescode 302, giving null. Two thrown executes in a row also end
				// the loop.
				while (time < MaxRetryTimes && redirectCount < MaxRedirectTimes) {
					ELog.debug("try time " + time);
					time++;

					if (lifeHandler != null) {
						lifeHandler.onRequest(post.getURI().toString(), datalen, activityApn);
					}
					HttpContext localContext = new BasicHttpContext();
					try {
						response = myClient.execute(post, localContext);
					} catch (Throwable e) {
						e.printStackTrace();
						if (lifeHandler != null) {
							lifeHandler.onResponse(0);
						}
						continue;
					}

					// The executed request is read back from the per-attempt context only to log
					// its request line.
					HttpRequest request = (HttpRequest) localContext.getAttribute(ExecutionContext.HTTP_REQUEST);
					ELog.debug("execute request:\n " + request.getRequestLine().toString());

					rescode = response.getStatusLine().getStatusCode();
					entity = response.getEntity();

					if (lifeHandler != null) {
						if (entity != null && entity.getContentLength() > 0) {
							lifeHandler.onResponse(entity.getContentLength());
						} else {
							lifeHandler.onResponse(-1);
						}
					}

					if (isRedirect(rescode)) {
						redirectCount++;
						Header loc = response.getFirstHeader("Location");
						if (loc != null) {
							String rde = loc.getValue();
							ELog.debug("redirect code:" + rescode + " Location" + rde);
							// Resetting time gives the redirect target a full retry budget.
							time = 0;
							// Aborting releases the previous connection before a new post is built
							// for the next attempt.
							post.abort();
							post = new HttpPost(rde);
							post.setEntity(myEntity);
							continue;
						} else {
							ELog.error("redirect code:" + rescode + " Location is null! return");
							break;
						}

					} else if (rescode != HttpStatus.SC_OK) {
						post.abort();
						// A non-redirect failure retries the original destUrl, even if an earlier
						// redirect had moved the post elsewhere.
						post = new HttpPost(destUrl);
						post.setEntity(myEntity);
						continue;
					}
					ELog.info("request success!");
					break;

				}

				// Reached after the loop ran out of attempts or broke on a redirect without
				// Location; if no attempt ever got a response, the exception raised here is caught
				// below and the result stays null.
				if (rescode != HttpStatus.SC_OK) {
					StatusLine line = response.getStatusLine();
					ELog.error("request failure!" + rescode + "\n" + (line != null ? line.toString() : "StatusLine == null"));
					return null;
				}

				// get response body
				if ((entity == null)) {
					ELog.error("no response datas!");
					return null;
				} else {
					ELog.info("get response and read!");
					in = new DataInputStream(entity.getContent());
					// The whole body is copied byte by byte into memory before returning.
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					int ch;
					while ((ch = in.read()) != -1) {
						baos.write(ch);
					}
					baos.flush();
					res = baos.toByteArray();
					ELog.info("read end!");
				}

			} catch (Throwable e) {
				// Any Throwable from setup, execution or reading leaves res null, so callers see
				// null instead of an exception.
				e.printStackTrace();
				ELog.error(e.getMessage());
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (Throwable e) {
						e.printStackTrace();
						ELog.error(e.getMessage());
					}
				}
				if (post != null) {
					try {
						// Aborting in finally releases the connection on every path, including
						// success after the body has been read.
						post.abort();
					} catch (Throwable e) {
						e.printStackTrace();
						ELog.error(e.getMessage());
					}
				}
			}

			ELog.debug("do request end");

			datalen = res == null ? 0 : res.length;
			ELog.debug("received bytes[] length:" + datalen);

			return res;
		}

		@Override
		public ResponsePackage request(RequestPackage req, RequestLifecycleHandler lifeHandler) {

			ELog.debug("do request");
			// to be send pack and receive pack
			ResponsePackage resp = null;

			// check request
			if (req == null) {
				ELog.error("RequestPackage should not null !");
				return null;
			}

			// server address
			String serverAddress = StrategyHolder.getStrategyHolder(mContext).getUploadStrategy(mContext).getUploadServer();
			// The server address is read from the upload strategy on each call, so a changed
			// strategy applies to the next request.
			if (serverAddress == null || serverAddress.trim().length() <= 0) {
				ELog.error("mServerAddress should not null !");
				return null;
			}

			// network
			String netName = getNetworkName();
			// The network name doubles as the APN argument, which decides whether the WAP proxy is
			// used.
			if (netName == null) {
				ELog.error("no activity network, return !");
				return null;
			}

			ELog.debug("RequestPacket:\n" + req.toString());

			UniPacket upk = new UniPacket();

			// Fixed request id, servant and function names; the payload goes under "detail", and
			// the reply is read back from that same key.
			upk.setRequestId(1);
			upk.setServantName("servanname");
			upk.setFuncName("funcName");
			upk.put("detail", req);
			byte[] response = request(serverAddress, upk.encode(), netName, lifeHandler);

			if (response == null) {
				ELog.error("response datas is null");
				return null;
			}

			UniPacket upk2 = new UniPacket();
			Object obj;
			try {
				upk2.decode(response);
				obj = upk2.get("detail");
			} catch (Throwable e) {
				e.printStackTrace();
				ELog.error("decode response datas failed: " + e.getMessage());
				return null;
			}

			// isInstance is false for null, so a reply without a "detail" entry also returns null.
			if (ResponsePackage.class.isInstance(obj)) {
				ELog.debug("covert to ResponsePackage");
				resp = (ResponsePackage) obj;
			} else {
				ELog.error("received response is not ResponsePackage !");
				return null;
			}

			return resp;

		}

		/**
		 * 获取当前的网络名称
		 * 
		 * @return 如果没有网络则返回null
		 */
		public String getNetworkName() {

			// A null result here means no active network.
			final NetworkInfo activeNetworkInfo = mCnnManager.getActiveNetworkInfo();

			if (activeNetworkInfo == null) {
				return null;
			}

			if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
				// is wifi
				return "wifi";
			} else {
				// Non-wifi networks report their extra info; concatenating with an empty string
				// turns null into the text "null", so this branch never returns null.
				return "" + activeNetworkInfo.getExtraInfo();
			}
		}

	}
}

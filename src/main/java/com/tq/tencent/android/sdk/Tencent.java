package com.tq.tencent.android.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tencent.sdk.snsjar.OauthKey;
import com.tencent.sdk.snsjar.Sdk2OpenSns;
import com.tq.tencent.android.sdk.common.CommConfig;
import com.tq.tencent.android.sdk.common.CommonUtil;
import com.tq.tencent.android.sdk.common.Logger;
import com.tq.tencent.android.sdk.cp_config.AppInfoConfig;
import com.tq.tencent.android.sdk.receiver.ReceiverGameHallHandler;
import com.tq.tencent.android.sdk.receiver.ReceiverManager;
import com.tq.tencent.android.sdk.receiver.ResultFromMiddleJar;
import com.tq.tencent.android.sdk.view.PayProxyActivity;
import com.tq.tencent.android.sdk.viewutil.FeedListener;
import com.tq.tencent.android.sdk.viewutil.FriendsProvider;

import java.util.ArrayList;
import java.util.HashMap;

import velsavan.etol.tencent.R;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * The open platform as the game sees it: the signed-in user (openid, openkey), the login through
 * the login app (platform 1002) or the game hall (platform 1003), the open API requests, and the
 * pay page. One instance, made again by reset() when the app starts.
 */
public class Tencent {

	private static final String VERSION = "2.0";
	private static final int HTTP_TIMEOUT = 15000;
	/** Where the pay page returns to; PayProxyActivity closes on the cbtt=snscband marker. */
	private static final String PAY_RETURN_URL = CommConfig.PAPAM_VALUE_GURL_RETURN + "?cbtt=snscband";

	private static Tencent mInstance = null;
	private static Context mContext = null;

	/** Set when the user was sent to install the login app; ListenApkBroadcast then resumes. */
	public static boolean mStartInstallLoginer = false;
	/** Set once the signed-in user's friend groups were fetched. */
	public static boolean mIsGetFriendsList = false;

	public OauthKey mOauth;
	/** The intent the app was started with (kept by SplashAppActivity). */
	public Intent dataIntent = null;

	private String mOpenId = "";
	private String mOpenKey = "";
	private FriendsProvider mFriendsProvider = null;
	private String mFriendsProviderOwner = null;
	private ArrayList mCheckedList = new ArrayList();
	private FeedListener mFeedListener = null;
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());

	private Tencent() {
		mOauth = new OauthKey();
		mOauth.setAppId(AppInfoConfig.getAppId());
		mOauth.setPlatformId("1002");
	}

	public static synchronized Tencent getInstance() {
		if (mInstance == null) {
			mInstance = new Tencent();
		}
		return mInstance;
	}

	public static synchronized void reset() {
		mInstance = new Tencent();
	}

	public static Context getContext() {
		return mContext;
	}

	public static void setContext(Context context) {
		mContext = context;
	}

	public static String getVersion() {
		return VERSION;
	}

	public static int getTimeoutForHTTPConnection() {
		return HTTP_TIMEOUT;
	}

	public static String getHTTPUAString() {
		return "TQ." + VERSION + " (Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
	}

	public String getOpenId() {
		return mOpenId;
	}

	public String getOpenKey() {
		return mOpenKey;
	}

	public void setOpenId(String openId) {
		mOpenId = openId;
	}

	public void setOpenKeyAndOpenId(String openKey, String openId) {
		mOpenKey = openKey;
		mOpenId = openId;
	}

	/**
	 * Ends a login: keeps the user, reports the sign-in to the platform and tells the caller.
	 */
	public void setOpenKeyAndOpenId(String openKey, String openId, SdkCallbackHandler handler) {
		setOpenKeyAndOpenId(openKey, openId);
		// the friend list is the new user's, fetched again once
		mIsGetFriendsList = false;
		OpenApiSdk.getInstance().repostInfoToServer();
		if (handler != null) {
			handler.onSuccess(openId, 200);
		}
	}

	public String getProxyIp() {
		return Domain.getProxyIp();
	}

	public String getCommonChId() {
		return mContext.getSharedPreferences(CommConfig.SHAREDPREFERENCES_NAME, Context.MODE_PRIVATE)
				.getString(CommConfig.PREFER_STORAGE_COMMON_CHANNELID, "0");
	}

	public String getAppPackageName() {
		return mContext.getPackageName();
	}

	/**
	 * Signs the user in and ends in handler.onSuccess or onFailure. Reads the start extras from the
	 * intent the app was started with (dataIntent), else from the given one: an open key and id
	 * handed over directly, a login string of the login app, or the hall's start flag.
	 */
	public void doRequestLogin(SdkCallbackHandler handler, Intent intent) {
		Intent data = dataIntent != null ? dataIntent : intent;
		OpenApiSdk.setPlatformFromIntent(data);
		if (data != null) {
			String okey = data.getStringExtra(CommConfig.OPEN_KEY);
			String oid = data.getStringExtra(CommConfig.OPEN_ID);
			if (okey != null && oid != null) {
				setOpenKeyAndOpenId(okey, oid, handler);
				return;
			}
			String baseLoginStr = data.getStringExtra(CommConfig.BASE_LOGINSTR);
			if (!TextUtils.isEmpty(baseLoginStr)) {
				mOauth.setBaseLoginString(baseLoginStr);
				new ResultFromMiddleJar(handler).sendEmptyMessage(Sdk2OpenSns.SUCC_GET_BASE_LOGINSTR_SUCCEED);
				return;
			}
		}
		if (OpenApiSdk.isQzone()) {
			OpenApiSdk.getInstance().doLoginFromLogger(handler);
		} else {
			ReceiverManager.getInstance().registerQQHallResultReceiver();
			ReceiverManager.getInstance().setResultHandler(new ReceiverGameHallHandler(handler));
			OpenApiSdk.getInstance().doStartAppInGameHall();
		}
	}

	/**
	 * Opens the platform's pay page for the order; the page's own links end it.
	 */
	public void showPayproxyActivity(final Activity activity, String order) {
		OpenApiSdk.getInstance().doPayProxy(new SdkCallbackHandler() {
			public void onSuccess(String html, int status) {
				Intent intent = new Intent(activity, PayProxyActivity.class);
				intent.putExtra("htmlcontent", html);
				activity.startActivity(intent);
			}

			public void onFailure(SdkCallException e) {
				CommonUtil.showWaningToast(activity, activity.getString(R.string.sdk_openapi_error_tips));
			}
		}, PAY_RETURN_URL, order);
	}

	/**
	 * Sends an open API request on its own thread: "get" as a query string, "post" as a form,
	 * "post_json" as a JSON object; the user's appid, openid and openkey go along. The handler
	 * (may be null) gets the body of a 200 answer on the main thread, or the error.
	 */
	public boolean httpAsynSend(final String endpoint, final String apiPath, final String method,
			final HashMap<String, String> params, final SdkCallbackHandler handler) {
		if (endpoint == null || apiPath == null || params == null) {
			return false;
		}
		putIfAbsent(params, CommConfig.HTTP_PARAM_APPID, AppInfoConfig.getAppId());
		putIfAbsent(params, CommConfig.HTTP_PARAM_OPENID, mOpenId);
		putIfAbsent(params, CommConfig.HTTP_PARAM_OPENKEY, mOpenKey);
		new Thread() {
			public void run() {
				int status = -1;
				String body = null;
				DefaultHttpClient client = null;
				try {
					String url = endpoint + apiPath;
					HttpUriRequest request;
					if ("get".equals(method)) {
						request = new HttpGet(url + "?" + CommonUtil.generateQueryString(params));
					} else {
						HttpPost post = new HttpPost(url);
						StringEntity entity;
						if ("post_json".equals(method)) {
							entity = new StringEntity(new JSONObject(params).toString(), "UTF-8");
							entity.setContentType("application/json");
						} else {
							entity = new StringEntity(CommonUtil.generateQueryString(params), "UTF-8");
							entity.setContentType("application/x-www-form-urlencoded");
						}
						post.setEntity(entity);
						request = post;
					}
					client = new DefaultHttpClient();
					HttpConnectionParams.setConnectionTimeout(client.getParams(), HTTP_TIMEOUT);
					HttpConnectionParams.setSoTimeout(client.getParams(), HTTP_TIMEOUT);
					checkProxySetting(client);
					client.getParams().setParameter(CoreProtocolPNames.USER_AGENT, getHTTPUAString());
					HttpResponse response = client.execute(request);
					status = response.getStatusLine().getStatusCode();
					body = response.getEntity() == null ? "" : EntityUtils.toString(response.getEntity(), "UTF-8");
				} catch (Exception e) {
					Logger.error("httpAsynSend " + apiPath + " failed: " + e);
				} finally {
					if (client != null) {
						client.getConnectionManager().shutdown();
					}
				}
				if (handler == null) {
					return;
				}
				final int fStatus = status;
				final String fBody = body;
				mMainHandler.post(new Runnable() {
					public void run() {
						if (fStatus == 200) {
							handler.onSuccess(fBody, fStatus);
						} else if (fBody == null) {
							handler.onFailure(new SdkCallException(-1, -1, "请求异常"));
						} else {
							handler.onFailure(CommonUtil.parseErrRsp(fStatus, fBody));
						}
					}
				});
			}
		}.start();
		return true;
	}

	private static void putIfAbsent(HashMap<String, String> params, String key, String value) {
		if (!params.containsKey(key) && value != null) {
			params.put(key, value);
		}
	}

	/**
	 * Sends the client's requests through the system's HTTP proxy when one is set.
	 */
	public void checkProxySetting(DefaultHttpClient client) {
		String host = android.net.Proxy.getDefaultHost();
		int port = android.net.Proxy.getDefaultPort();
		if (host != null && port > 0) {
			client.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, new HttpHost(host, port));
		}
	}

	/**
	 * The cached friend groups of the signed-in user.
	 */
	public FriendsProvider getFriendsProvider() {
		if (mFriendsProvider == null || !TextUtils.equals(mOpenId, mFriendsProviderOwner)) {
			mFriendsProvider = new FriendsProvider(mContext, null, mOpenId);
			mFriendsProviderOwner = mOpenId;
		}
		return mFriendsProvider;
	}

	public ArrayList getCheckedList() {
		return mCheckedList;
	}

	public void setCheckedList(ArrayList list) {
		mCheckedList = list;
	}

	public FeedListener getFeedListener() {
		return mFeedListener;
	}

	public void setFeedListener(FeedListener listener) {
		mFeedListener = listener;
	}
}

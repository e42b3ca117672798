/*
 * Shows payment HTML from the launching intent's htmlcontent extra in a portrait, full-screen
 * WebView. initWebView must run before loading: it enables JavaScript, DOM storage and the app
 * cache, and registers the JavaScript bridge. It also installs payWebViewClient, which closes this
 * activity once navigation reaches a URL containing callBackUriParam.
 */
package com.tq.tencent.android.sdk.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;

@SuppressLint("SetJavaScriptEnabled")
public class PayProxyActivity extends Activity {

	private static final int FROMWEB = 1;

	
	private WebView mWebView;
	/**
	 * payWebViewClient checks every URL for this marker; a match ends the payment page.
	 */
	static String callBackUriParam = "cbtt=snscband";
	private static String callbackUrl = "http://www.qq.com?cbtt=snscband";
	private static String formData = " ";
	private static String callback;
	private static String failCallback;
	private static String channel;

	public void initWebView() {
		mWebView = new WebView(this);

		WebSettings webSetting = mWebView.getSettings();
		webSetting.setJavaScriptEnabled(true);
		webSetting.setDomStorageEnabled(true);
		webSetting.setCacheMode(WebSettings.LOAD_DEFAULT);
		webSetting.setAppCacheMaxSize(8 * 1024 * 1024);
		String appCachePath = this.getApplicationContext().getCacheDir().getAbsolutePath();
		webSetting.setAppCachePath(appCachePath);
		webSetting.setAllowFileAccess(true);
		webSetting.setAppCacheEnabled(true);

		mWebView.setScrollBarStyle(0);
		mWebView.addJavascriptInterface(new InJavaScriptLocalObj(this),
				"local_obj");
		mWebView.addJavascriptInterface(new InJavaScriptLocalObj(this),
				"local_newobj");
		mWebView.setWebViewClient(new payWebViewClient(this));

		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReachedMaxAppCacheSize(
					long spaceNeeded, long totalUsedQuota,WebStorage.QuotaUpdater quotaUpdater) {
				// When the cache quota is reached, this grants twice the space the page asked for;
				// for example, 3 MB needed gives a 6 MB quota.
				quotaUpdater.updateQuota(spaceNeeded * 2);
			}
		 });
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getIntent().getExtras();
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		initWebView();
		Log.e("HTML","real");
		// The launching intent must carry extras with htmlcontent; getExtras() returns null
		// otherwise and this call would throw.
		mWebView.loadDataWithBaseURL(null, bundle.getString("htmlcontent"), "text/html", "UTF-8",
                null);  
		setContentView(mWebView);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		mWebView.saveState(outState);
	}

}

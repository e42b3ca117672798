/*
 * Bridge object exposed to page JavaScript in PayProxyActivity's WebView under two names;
 * printHtml writes the given HTML to the debug log.
 */
package com.tq.tencent.android.sdk.view;

import android.util.Log;
import android.webkit.JavascriptInterface;

final class InJavaScriptLocalObj {
	final PayProxyActivity activity;

	InJavaScriptLocalObj(final PayProxyActivity activity) {
		this.activity = activity;
	}

	@JavascriptInterface
	public void printHtml(final String html) {
		Log.d("HTML", html);
	}

	@JavascriptInterface
	public void processFormData(String actionURL, String amt, String transID,
								String productName, String productDesc, String mobile) {
	}

}

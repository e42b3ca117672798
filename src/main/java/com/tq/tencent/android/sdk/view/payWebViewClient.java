/*
 * Intercepts navigation in PayProxyActivity's WebView. A URL containing the callback marker closes
 * the activity. A decoded URL starting with sms in any case goes to the system's SMS handling. Any
 * other URL is decoded and loaded into the same WebView.
 */
package com.tq.tencent.android.sdk.view;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.net.URLDecoder;

class payWebViewClient extends WebViewClient {
	final PayProxyActivity activity;
	
	payWebViewClient(final PayProxyActivity activity){
		this.activity = activity;
	}

	/*
	 * 定义WebViewClient来处理URL跳转的拦截事件：如果url包含回调参数就关闭页面，
	 * 短信链接交给系统短信应用，否则在当前WebView中加载解码后的url
	 */
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		if (url.contains(PayProxyActivity.callBackUriParam)) {
			activity.finish();
			return true;
		} else {
			String urlString = URLDecoder.decode(url);
			if (urlString.regionMatches(true, 0, "sms", 0, 3)) {
				// For sms:12345?body=hello, part 0 is sms:12345 and the text after = becomes
				// sms_body; a URL without exactly one ? opens nothing but is still consumed.
				String smsParts[] = urlString.split("\\?");// smsParts[0]为短信地址，smsParts[1]为短信内容参数
				if (smsParts.length == 2) {
					Log.e("HTML", urlString+":"+smsParts[0]);
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(smsParts[0]));
					String bodyParam[] = smsParts[1].split("=");// bodyParam[0]为参数名，bodyParam[1]为短信内容
					intent.putExtra("sms_body", bodyParam.length > 1 ? bodyParam[1] : "");
					activity.startActivity(intent);
				}
				return true;
			} else {
				view.loadUrl(urlString);
				return false;
			}
		}

	}
}

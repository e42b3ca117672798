/*
 * Opens the pay page the way a game does and tests it in three ways: its HTML, its link handling
 * and its JavaScript bridge. openPayPage signs in, asks for the pay page for an order, waits for
 * the started intent, and then builds PayProxyActivity from that intent. Robolectric's WebView
 * runs no script and follows no links, so the tests read the last HTML passed to
 * loadDataWithBaseURL and call the WebViewClient's shouldOverrideUrlLoading themselves. A return
 * of false means the URL was loaded in the page; true means it was handled some other way.
 */
package com.tq.tencent.android.sdk.view;

import static com.tq.tencent.android.sdk.SdkTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.tq.tencent.android.sdk.SdkTestSupport;
import com.tq.tencent.android.sdk.Tencent;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

/**
 * J24: the game's pay call opens the platform's pay page, which never pays and whose link back
 * closes it. J27: the page's JavaScript reaches InJavaScriptLocalObj under both names.
 */
@RunWith(RobolectricTestRunner.class)
public class PayProxyActivityTest {

	private PayProxyActivity openPayPage(Activity game) throws Exception {
		SdkTestSupport.signIn(game, "50001");
		Tencent.getInstance().showPayproxyActivity(game, "order-77");
		Intent[] started = new Intent[1];
		// getNextStartedActivity removes the intent it returns, so the poll that sees it must keep
		// it in the one-slot array the lambda writes to.
		assertTrue(await(() -> (started[0] = shadowOf(game).getNextStartedActivity()) != null));
		assertEquals(PayProxyActivity.class.getName(), started[0].getComponent().getClassName());
		// The pay activity is built from the exact intent the game started, as the system would
		// start it.
		return Robolectric.buildActivity(PayProxyActivity.class, started[0]).setup().get();
	}

	@Test
	public void payPageIsShownNeverPaysAndItsBackLinkClosesIt() throws Exception {
		Activity game = Robolectric.setupActivity(Activity.class);
		PayProxyActivity pay = openPayPage(game);
		// The WebView is the first child of the content frame, which makes it the activity's
		// content view.
		WebView web = (WebView) ((android.view.ViewGroup) pay.findViewById(android.R.id.content)).getChildAt(0);
		String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
		assertTrue(html.contains("order-77"));
		// The page shows the order number and its unpaid text.
		assertTrue(html.contains("未支付"));

		// The first href in the page is taken as the link back to the game.
		Matcher back = Pattern.compile("href=\"([^\"]*)\"").matcher(html);
		assertTrue(back.find());
		ShadowWebView shadow = shadowOf(web);
		// another link is followed inside the page
		assertFalse(shadow.getWebViewClient().shouldOverrideUrlLoading(web, "http%3A%2F%2F127.0.0.1%2Fhelp"));
		assertEquals("http://127.0.0.1/help", shadow.getLastLoadedUrl());
		assertFalse(pay.isFinishing());
		// the link back to the game ends the page
		assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(web, back.group(1).replace("&amp;", "&")));
		assertTrue(pay.isFinishing());
	}

	@Test
	public void javaScriptBridgeIsRegisteredUnderBothNames() throws Exception {
		Activity game = Robolectric.setupActivity(Activity.class);
		PayProxyActivity pay = openPayPage(game);
		WebView web = (WebView) ((android.view.ViewGroup) pay.findViewById(android.R.id.content)).getChildAt(0);
		// Both names must be registered, and each must expose the two methods below with the
		// annotation WebView needs.
		for (String name : new String[] { "local_obj", "local_newobj" }) {
			Object bridge = shadowOf(web).getJavascriptInterface(name);
			assertNotNull(bridge);
			// only annotated methods are reachable from the page
			assertNotNull(bridge.getClass().getMethod("printHtml", String.class).getAnnotation(JavascriptInterface.class));
			assertNotNull(bridge.getClass().getMethod("processFormData", String.class, String.class, String.class,
					String.class, String.class, String.class).getAnnotation(JavascriptInterface.class));
		}
		// Robolectric's WebView runs no script: the pay page's script hands the page to the bridge
		String page = shadowOf(web).getLastLoadDataWithBaseURL().data;
		assertTrue(page.contains("local_obj.printHtml("));
		InJavaScriptLocalObj bridge = (InJavaScriptLocalObj) shadowOf(web).getJavascriptInterface("local_obj");
		// The bridge is called directly in place of the page's script, and it logs the whole page
		// at debug level under the tag "HTML".
		bridge.printHtml(page);
		assertTrue(ShadowLog.getLogsForTag("HTML").stream().anyMatch(l -> l.type == Log.DEBUG && l.msg.equals(page)));
		// Only checks that a form submission with an empty last field returns without an
		// exception.
		bridge.processFormData("http://127.0.0.1/pay", "6", "t1", "金币", "60金币", "");
	}

	/** A pay link with "sms" in its path opens in the page; a real sms: link goes to the messaging app. */
	@Test
	public void onlySmsLinksGoToTheMessagingApp() throws Exception {
		Activity game = Robolectric.setupActivity(Activity.class);
		PayProxyActivity pay = openPayPage(game);
		WebView web = (WebView) ((android.view.ViewGroup) pay.findViewById(android.R.id.content)).getChildAt(0);
		ShadowWebView shadow = shadowOf(web);
		// "sms" inside an http path does not count as an sms link: the encoded URL is decoded,
		// loaded in the page, and no activity starts.
		assertFalse(shadow.getWebViewClient().shouldOverrideUrlLoading(web, "http%3A%2F%2F127.0.0.1%2Fsmspay%3Fx%3D1"));
		assertEquals("http://127.0.0.1/smspay?x=1", shadow.getLastLoadedUrl());
		assertNull(shadowOf(pay).getNextStartedActivity());

		// Only the sms: scheme leaves the page. The query "?body=hi" is split off, so the data
		// becomes "sms:10086" and "hi" goes into the sms_body extra.
		assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(web, "sms:10086?body=hi"));
		Intent sms = shadowOf(pay).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, sms.getAction());
		assertEquals("sms:10086", sms.getDataString());
		assertEquals("hi", sms.getStringExtra("sms_body"));
	}
}

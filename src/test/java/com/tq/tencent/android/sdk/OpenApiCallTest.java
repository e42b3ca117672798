package com.tq.tencent.android.sdk;

import static com.tq.tencent.android.sdk.SdkTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.tq.tencent.android.sdk.SdkTestSupport.Result;
import com.tq.tencent.android.sdk.viewutil.UserInfo;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.OpenApiServer;

/** J21: OpenApiSdk's calls go through Tencent.httpAsynSend to the open API and back. */
@RunWith(RobolectricTestRunner.class)
public class OpenApiCallTest {
	private Activity host;

	@Before
	public void setUp() throws Exception {
		host = Robolectric.setupActivity(Activity.class);
		SdkTestSupport.signIn(host, "20001");
	}

	private JSONObject call(java.util.function.Consumer<Result> send) throws Exception {
		Result r = new Result();
		send.accept(r);
		assertTrue(await(() -> r.done));
		if (r.error != null) {
			throw r.error;
		}
		return new JSONObject(r.data);
	}

	@Test
	public void callsReachTheServerAndTheCallbackGetsItsData() throws Exception {
		JSONObject app = call(r -> OpenApiSdk.getInstance().getGameInfo(r));
		assertEquals(0, app.getInt("ret"));
		assertEquals("天下", app.getString("title"));

		JSONObject groups = call(r -> OpenApiSdk.getInstance().getGroupFriends(r, true));
		assertEquals(2, groups.getJSONArray("entry").length());
		assertEquals("F01", groups.getJSONArray("entry").getJSONObject(0).getJSONArray("data").getJSONObject(0).getString("id"));

		ArrayList<UserInfo> friends = new ArrayList<UserInfo>();
		UserInfo f = new UserInfo();
		f.sOpenId = "F02";
		friends.add(f);
		JSONObject info = call(r -> OpenApiSdk.getInstance().getFriendInfo(r, friends));
		assertTrue(info.getJSONArray("items").getJSONObject(0).getString("figureurl").endsWith("/icon/F02.png"));

		// the ad report has no callback; the server gets it as JSON
		assertTrue(OpenApiSdk.getInstance().doSmartReportInfoAsync("ad1"));
		assertTrue(await(() -> !OpenApiServer.adReports.isEmpty()));
	}

	@Test
	public void refusedCallsComeBackWithTheirRetOrAsFailure() throws Exception {
		// inviting someone who is no friend
		JSONObject invite = call(r -> OpenApiSdk.getInstance().doQZoneInviteFriends(r, "F01,nobody", "t", "m", null, null, "install"));
		assertEquals(OpenApiServer.RET_NOT_FRIEND, invite.getInt("ret"));
		// after signing out the API refuses
		Tencent.getInstance().setOpenKeyAndOpenId("", "");
		assertEquals(OpenApiServer.RET_NOT_SIGNED_IN, call(r -> OpenApiSdk.getInstance().getGroupFriends(r, true)).getInt("ret"));
		// a server that is not there: onFailure
		Domain.setEndPoint("http://127.0.0.1:1");
		Result down = new Result();
		OpenApiSdk.getInstance().getGameInfo(down);
		assertTrue(await(() -> down.done));
		assertNotNull(down.error);
		// a missing handler is refused at once
		try {
			OpenApiSdk.getInstance().doQQHallShareApplication(null, "x");
			assertFalse(true);
		} catch (SdkCallException e) {
			assertEquals(SdkCallException.ERR_MSG_PARAMATER, e.getMessage());
		}
	}
}

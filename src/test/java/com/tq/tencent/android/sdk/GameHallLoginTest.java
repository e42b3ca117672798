package com.tq.tencent.android.sdk;

import static com.tq.tencent.android.sdk.SdkTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.tq.tencent.android.sdk.SdkTestSupport.Result;
import com.tq.tencent.android.sdk.common.CommonUtil;
import com.tq.tencent.android.sdk.view.SplashAppActivity;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.GameHallStandIn;
import stubs.OpenApiServer;

/**
 * J25: started from the game hall, the login goes through the hall's start broadcasts: the hall's
 * verdict and sign-in data, then getkey with the a8 info; a refused verdict ends the login.
 */
@RunWith(RobolectricTestRunner.class)
public class GameHallLoginTest {
	private Activity game;
	private final Intent fromHall = new Intent().putExtra("KEY_START_FROM_HALL", true);

	@Before
	public void setUp() {
		Domain.setEndPoint(OpenApiServer.startAt(0));
		game = Robolectric.setupActivity(Activity.class);
		Tencent.reset();
		Tencent.setContext(game);
	}

	@Test
	public void hallStartSignsInTheHallsUser() throws Exception {
		GameHallStandIn.install(game.getApplication(), "60001");
		// the hall starts the app's launcher; the game asks for the login with its own intent
		Robolectric.buildActivity(SplashAppActivity.class, fromHall).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Tencent.setContext(game);
		Result r = new Result();
		Tencent.getInstance().doRequestLogin(r, new Intent());
		assertTrue(await(() -> r.done));
		assertNull(r.error);
		assertEquals("60001", Tencent.getInstance().getOpenId());
		assertEquals("1003", Tencent.getInstance().mOauth.getPlatformId());
		// the hall's sign-in data kept as "1#st#a8" in hex
		assertEquals("1#" + CommonUtil.bytes2HexString("st-60001".getBytes()) + "#"
				+ CommonUtil.bytes2HexString("a8-60001".getBytes()), OpenApiSdk.getInstance().getA8Info());
	}

	@Test
	public void refusedVerdictFailsTheLoginAndARetryGetsOneResult() throws Exception {
		GameHallStandIn.install(game.getApplication(), "60002");
		GameHallStandIn.games.clear();
		Result refused = new Result();
		Tencent.getInstance().doRequestLogin(refused, fromHall);
		assertTrue(await(() -> refused.done));
		assertNotNull(refused.error);
		assertEquals("游戏ID错误(2)", ShadowToast.getTextOfLatestToast());
		assertEquals("", Tencent.getInstance().getOpenKey());

		GameHallStandIn.games.add(100000001);
		final int[] successes = new int[1];
		Result again = new Result() {
			@Override
			public void onSuccess(String data, int flag) {
				successes[0]++;
				super.onSuccess(data, flag);
			}
		};
		Tencent.getInstance().doRequestLogin(again, fromHall);
		assertTrue(await(() -> again.done));
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, successes[0]);
		assertEquals("60002", Tencent.getInstance().getOpenId());
	}

	/** The hall answers without a signed-in user: the game's login gets a failure instead of waiting. */
	@Test
	public void hallAnswerWithoutUserFailsTheLogin() throws Exception {
		GameHallStandIn.install(game.getApplication(), "");
		Result r = new Result();
		Tencent.getInstance().doRequestLogin(r, fromHall);
		assertTrue(await(() -> r.done));
		assertNotNull(r.error);
	}
}

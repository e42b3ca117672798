package com.tq.tencent.android.sdk;

import static com.tq.tencent.android.sdk.SdkTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.tq.tencent.android.sdk.common.CommonUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.LoginAppStandIn;
import stubs.OpenApiServer;

/**
 * J20: the game's login (TencentPlatform.login) calls Tencent.doRequestLogin with a callback like
 * its LoginCallback: the login app signs the user in, getkey gives the openkey, the callback gets
 * the openid, openkey and proxy; a failed sign-in shows the retry dialog, whose 确定 logs in again.
 */
@RunWith(RobolectricTestRunner.class)
public class PlatformLoginTest {
	private Application app;
	private Activity game;
	private int successes;

	@Before
	public void setUp() {
		Domain.setEndPoint(OpenApiServer.startAt(0));
		app = RuntimeEnvironment.getApplication();
		game = Robolectric.setupActivity(Activity.class);
		Tencent.reset();
	}

	/** Like the game's LoginCallback: on failure the retry dialog logs in again. */
	class GameLogin extends SdkTestSupport.Result {
		String openId, openKey, proxy;

		@Override
		public void onSuccess(String data, int flag) {
			openId = Tencent.getInstance().getOpenId();
			openKey = Tencent.getInstance().getOpenKey();
			proxy = Tencent.getInstance().getProxyIp();
			successes++;
			super.onSuccess(data, flag);
		}

		@Override
		public void onFailure(SdkCallException e) {
			super.onFailure(e);
			CommonUtil.showAlertDialog(game, "", "登录失败,是否要重新登录", "确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface d, int which) {
					Tencent.setContext(game);
					Tencent.getInstance().doRequestLogin(new GameLogin(), game.getIntent());
				}
			}, "取消", null, null);
		}
	}

	@Test
	public void loginThroughTheLoginAppGivesOpenIdKeyAndProxy() throws Exception {
		LoginAppStandIn.install(app, 30);
		Tencent.setContext(game);
		GameLogin login = new GameLogin();
		Tencent.getInstance().doRequestLogin(login, game.getIntent());
		assertNotNull(LoginAppStandIn.answer(app, "10001"));
		assertTrue(await(() -> login.done));
		assertNull(login.error);
		assertEquals("O" + Integer.toHexString("10001".hashCode()).toUpperCase(), login.openId);
		assertFalse(login.openKey.isEmpty());
		assertEquals("127.0.0.1", login.proxy);
		// the sign-in is reported to the platform
		assertTrue(await(() -> !OpenApiServer.signInReports.isEmpty()));
	}

	@Test
	public void failedSignInShowsRetryDialogWhichLogsInAgain() throws Exception {
		LoginAppStandIn.install(app, 30);
		Tencent.setContext(game);
		GameLogin login = new GameLogin();
		Tencent.getInstance().doRequestLogin(login, game.getIntent());
		LoginAppStandIn.refuse(app, -1);
		assertTrue(await(() -> login.done));
		assertNotNull(login.error);
		assertEquals("", Tencent.getInstance().getOpenId());

		AlertDialog retry = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertTrue(retry.isShowing());
		retry.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// the retry asks the login app again, and its answer comes back once
		assertNotNull(LoginAppStandIn.answer(app, "10002"));
		assertTrue(await(() -> successes == 1));
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, successes);
	}

	@Test
	public void loginAppAnswersOtherThanASignInAskAgainOrFail() throws Exception {
		LoginAppStandIn.install(app, 30);
		Tencent.setContext(game);
		GameLogin login = new GameLogin();
		Tencent.getInstance().doRequestLogin(login, game.getIntent());
		// 10: the login app is ready, the SDK asks again
		LoginAppStandIn.refuse(app, 10);
		shadowOf(Looper.getMainLooper()).idle();
		Intent again = LoginAppStandIn.takeRequest(app);
		assertNotNull(again);
		assertFalse(login.done);
		// a login string the sign-in server refuses (no md5uin): HTTP 401 ends the login
		app.sendBroadcast(new Intent(again.getStringExtra("callbackaction")).putExtra("result", 11)
				.putExtra("base_loginstr", "os=a&st=b"));
		assertTrue(await(() -> login.done));
		assertNotNull(login.error);
		assertEquals("", Tencent.getInstance().getOpenKey());
	}
}

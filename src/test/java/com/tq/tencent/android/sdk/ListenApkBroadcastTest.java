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
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.tq.tencent.android.sdk.SdkTestSupport.Result;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.LoginAppStandIn;
import stubs.OpenApiServer;
import velsavan.etol.tencent.R;

/**
 * J28: without the login app the login asks to install it; once it is installed the pending login
 * goes on by itself. A login app older than version 29 asks for the new one.
 */
@RunWith(RobolectricTestRunner.class)
public class ListenApkBroadcastTest {
	private Application app;
	private Activity game;

	@Before
	public void setUp() {
		Domain.setEndPoint(OpenApiServer.startAt(0));
		app = RuntimeEnvironment.getApplication();
		game = Robolectric.setupActivity(Activity.class);
		Tencent.reset();
		Tencent.setContext(game);
		Tencent.mStartInstallLoginer = false;
	}

	private AlertDialog installDialog(String message) {
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertNotNull(d);
		assertEquals(message, ((TextView) d.findViewById(android.R.id.message)).getText().toString());
		return d;
	}

	/**
	 * The system's PACKAGE_ADDED broadcast to the manifest's receivers (Robolectric registers them
	 * without their data scheme, so its sendBroadcast would not match "package:" data).
	 */
	private void packageAdded() {
		Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + LoginAppStandIn.PACKAGE));
		for (BroadcastReceiver r : shadowOf(app).getReceiversForIntent(added)) {
			r.onReceive(app, added);
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
	}

	@Test
	public void pendingLoginResumesWhenTheLoginAppIsInstalled() throws Exception {
		Result login = new Result();
		Tencent.getInstance().doRequestLogin(login, game.getIntent());
		AlertDialog d = installDialog(game.getString(R.string.sdk_need_loginer));
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(Tencent.mStartInstallLoginer);

		LoginAppStandIn.install(app, 30);
		packageAdded();
		assertFalse(Tencent.mStartInstallLoginer);
		assertNotNull(LoginAppStandIn.answer(app, "70001"));
		assertTrue(await(() -> login.done));
		assertNull(login.error);
		assertFalse(Tencent.getInstance().getOpenKey().isEmpty());
	}

	@Test
	public void oldLoginAppOrNoPendingLoginStartsNothing() throws Exception {
		LoginAppStandIn.install(app, 28);
		Tencent.getInstance().doRequestLogin(new Result(), game.getIntent());
		installDialog(game.getString(R.string.sdk_need_new_loginer));
		assertNull(LoginAppStandIn.takeRequest(app));
		// installed without the user having been asked: no login starts
		LoginAppStandIn.install(app, 30);
		packageAdded();
		assertNull(LoginAppStandIn.takeRequest(app));
	}
}

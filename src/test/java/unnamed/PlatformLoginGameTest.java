package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import com.tq.tencent.android.sdk.Domain;
import com.tq.tencent.android.sdk.Tencent;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import stubs.GameServer;
import stubs.LoginAppStandIn;
import stubs.OpenApiServer;
import velsavan.etol.tencent.MyActivity;

/**
 * J20 from the game's start: the main menu's 快速进入 signs in through the open platform (the
 * login app, getkey) and logs in to the game server with the openid and openkey, which answers
 * with the role list; a refused sign-in first shows the retry dialog, whose 确定 signs in again.
 * Robolectric's default sandbox (the login app path loads the native library stand-in): the
 * SurfaceView gives no canvas there, so the test draws the game's frames on a thread as the
 * loop does.
 */
@RunWith(RobolectricTestRunner.class)
public class PlatformLoginGameTest {
	private Graphics frame;
	private volatile boolean drawing = true;

	@After
	public void stopThreads() {
		drawing = false;
		GameCanvas.instance.stop();
		if (GameCanvas.connection != null) {
			GameCanvas.connection.stop();
			GameCanvas.connection = null;
		}
	}

	/** Draws the game's frames on a thread of their own, as the loop does. */
	private void startFrames() {
		frame = new Graphics(new Canvas(Bitmap.createBitmap(GameView.getScreenWidth(), GameView.getScreenHeight(), Bitmap.Config.ARGB_8888)), GameView.getScreenWidth(), GameView.getScreenHeight());
		new Thread(() -> {
			while (drawing) {
				GameCanvas.instance.drawFrame(frame);
				try {
					Thread.sleep(20);
				} catch (InterruptedException e) {
					return;
				}
			}
		}).start();
	}

	/** Runs the UI thread until done, at most 15 s. */
	private static boolean run(BooleanSupplier done) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 15000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		return done.getAsBoolean();
	}

	private static void tap(GameView view, int x, int y) throws InterruptedException {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x * GameView.scale, y * GameView.scale, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x * GameView.scale, y * GameView.scale, 0));
		int until = GameCanvas.frameCounter + 3;
		run(() -> GameCanvas.frameCounter >= until);
	}

	/** The login app's screen, started by the SDK's request, answers it as the user signs in. */
	private static void signInOnLoginApp(Application app) throws Exception {
		Intent request = LoginAppStandIn.takeRequest(app);
		assertNotNull("the SDK asks the login app", request);
		ResolveInfo screen = app.getPackageManager().resolveActivity(request, 0);
		Robolectric.buildActivity(Class.forName(screen.activityInfo.name).asSubclass(Activity.class), request).setup();
	}

	@Test
	public void quickEntrySignsInOnThePlatformAndGetsTheRoleList() throws Exception {
		int port = GameServer.start(0);
		Domain.setEndPoint(OpenApiServer.startAt(0));
		Tencent.reset();
		LoginAppStandIn.start();
		Application app = RuntimeEnvironment.getApplication();
		Robolectric.buildActivity(MyActivity.class).setup();
		startFrames();
		assertTrue(run(() -> GameCanvas.gameState == GameCanvas.STATE_MENU));
		GameCanvas.serverUrl = "127.0.0.1:" + port + "~0";

		// 快速进入, the menu's first entry, is selected: a tap runs it
		tap(GameCanvas.view, GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2 + 40 + 15);
		LoginAppStandIn.refuse(app, -1);
		assertTrue(run(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
		AlertDialog retry = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("登录失败,是否要重新登录", shadowOf(retry).getMessage().toString());

		retry.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		signInOnLoginApp(app);
		assertTrue("the role list", run(() -> GameCanvas.gameState == 9));
		assertEquals(Tencent.getInstance().getOpenId(), Settings.name);
		assertEquals(Tencent.getInstance().getOpenKey(), Settings.title);
		assertEquals("the configured server stays the host", "127.0.0.1:" + port, GameCanvas.connection.hostAddress);
		assertEquals("a new platform account has no roles yet", 0, GameCanvas.instance.charNames.length);
	}
}

/*
 * Drives MyActivity under Robolectric with native graphics and a shadowed game surface, checking
 * the start sequence, the screen scaling and the BACK exit dialog. The helpers idle the main
 * looper in short sleeps while the game thread keeps running, because posted UI work only runs
 * when the looper is idled. Frames recorded by ShadowGameSurface are searched by sampling pixels
 * at game coordinates converted through GameView.scale, and taps are sent as down/up MotionEvent
 * pairs in device pixels. The @After hook stops the static canvas and connection threads so that
 * no test inherits another's running game.
 */
package velsavan.etol.tencent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import host.ShadowGameSurface;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import unnamed.BasePanel;
import unnamed.GameCanvas;
import unnamed.GameView;

/**
 * J1 and J2, as the program starts: MyActivity builds the GameView, whose game loop draws the
 * logo, the splash, the loading bar and the main menu; BACK asks before leaving.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowGameSurface.class)
public class GameStartTest {
	/**
	 * Set by each test from Robolectric.buildActivity(...).setup(), which takes MyActivity through
	 * create, start and resume.
	 */
	private ActivityController<MyActivity> controller;

	/**
	 * GameCanvas.instance and GameCanvas.connection are static, so they outlive the test; the
	 * connection is also nulled so that the next test does not find the stopped one.
	 */
	@After
	public void stopThreads() {
		if (GameCanvas.instance != null) {
			GameCanvas.instance.stop();
		}
		if (GameCanvas.connection != null) {
			GameCanvas.connection.stop();
			GameCanvas.connection = null;
		}
	}

	/** Runs the UI thread while the game thread goes on, until the state is reached. */
	private static void waitForState(int state, long ms) throws InterruptedException {
		// Returns without failing on timeout, so each caller asserts the state afterwards.
		long end = System.currentTimeMillis() + ms;
		while (GameCanvas.gameState != state && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	/**
	 * Unlike waitForState, this has no exit condition and always spends the full time, letting the
	 * game thread post more frames.
	 */
	private static void pass(long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	/**
	 * Depth-first search that includes the view itself and returns the first match in child order,
	 * or null if none is found.
	 */
	private static <T extends View> T find(View v, Class<T> type) {
		if (type.isInstance(v)) {
			return type.cast(v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T found = find(((ViewGroup) v).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * Matches only a TextView whose whole text equals the given string.
	 */
	private static boolean hasText(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return true;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				if (hasText(((ViewGroup) v).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	/** The colour at a point of the game screen (game pixels) in a posted frame (device pixels). */
	private static int pixel(Bitmap frame, int gameX, int gameY) {
		float scale = GameView.scale;
		// Converts game pixels to device pixels and masks off alpha so that the result compares
		// with 0xRRGGBB constants; with scale 2, game (2, 2) is read at device (4, 4).
		return frame.getPixel(Math.round(gameX * scale), Math.round(gameY * scale)) & 0xFFFFFF;
	}

	/** The first frame at or after index from whose centre and corner have these colours. */
	private static int indexOf(List<Bitmap> frames, int from, int centre, int corner) {
		// Clamping lets a -1 from an earlier failed search start at frame 0, so the ordering
		// asserts report the failure instead of this method throwing.
		for (int i = Math.max(0, from); i < frames.size(); i++) {
			Bitmap f = frames.get(i);
			// Samples the game screen's centre and the point (2, 2) near its top-left corner.
			if (pixel(f, GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2) == centre && pixel(f, 2, 2) == corner) {
				return i;
			}
		}
		return -1;
	}

	/** The first frame at or after index from with this colour at a point. */
	private static int indexOfPixel(List<Bitmap> frames, int from, int x, int y, int colour) {
		for (int i = Math.max(0, from); i < frames.size(); i++) {
			if (pixel(frames.get(i), x, y) == colour) {
				return i;
			}
		}
		return -1;
	}

	private static void tap(View view, float gameX, float gameY) throws InterruptedException {
		float x = gameX * GameView.scale;
		float y = gameY * GameView.scale;
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// The up event reuses the down time and comes 50 ms after it at the same point, so the
		// pair forms a single tap.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	@Test
	public void startDrawsLogoSplashLoadingThenMainMenu() throws Exception {
		controller = Robolectric.buildActivity(MyActivity.class).setup();
		GameView view = find(controller.get().getWindow().getDecorView(), GameView.class);
		assertNotNull("the GameView is the content", view);
		// The shadow records every frame the game loop posts, which changes() and frame() return.
		ShadowGameSurface surface = Shadow.extract(view);

		// 20 seconds covers the logo, the splash and the whole loading phase.
		waitForState(GameCanvas.STATE_MENU, 20000);
		assertEquals("the loop reaches the main menu", GameCanvas.STATE_MENU, GameCanvas.gameState);
		assertEquals("loading read the client config", "127.0.0.1:9301~0", GameCanvas.serverUrl);
		pass(500);

		// Each search starts at the previous match, so the asserts below hold only if the screens
		// appeared in this order.
		List<Bitmap> frames = surface.changes();
		int logo = indexOf(frames, 0, 0xC81E1E, 0x000000);
		int splash = indexOf(frames, logo, 0x1E50C8, 0xFFFFFF);
		int loading = indexOf(frames, splash, 0x000000, 0x000000);
		assertTrue("logo png/200 on black first: " + logo, logo >= 0);
		assertTrue("then the splash png/0 on white: " + splash, splash > logo);
		assertTrue("then the loading screen on black: " + loading, loading > splash);
		// With screenWidth 480 and screenHeight 320, the bar is sampled at y 246, first at x 125
		// and then at x 242.
		int barY = GameCanvas.screenHeight * 3 / 4 + 6;
		int begun = indexOfPixel(frames, loading, GameCanvas.screenWidth / 4 + 5, barY, 0x3CC83C);
		// The bar's green reaching the middle in the same or a later frame than near its left end
		// shows it filling from the left.
		int half = indexOfPixel(frames, begun, GameCanvas.screenWidth / 2 + 2, barY, 0x3CC83C);
		assertTrue("its bar (png/21, 22, 55) fills up: " + begun + ", " + half, begun >= loading && half >= begun);
		// The latest posted frame, by now the main menu.
		Bitmap menu = surface.frame();
		assertEquals("the menu on its background png/29", 0x144628, pixel(menu, GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2 - 60));

		// The second entry of the menu reads 登录游戏: a tap selects it, a second tap runs it, which
		// opens the account form of that name.
		int rowY = GameCanvas.screenHeight / 2 + 40 + 40 + 15;
		tap(view, GameCanvas.screenWidth / 2, rowY);
		// Polls in 50 ms steps for up to 5 seconds until the game thread has handled the tap.
		for (long end = System.currentTimeMillis() + 5000; BasePanel.selectedIndex != 1 && System.currentTimeMillis() < end; ) {
			pass(50);
		}
		assertEquals("the first tap selects the entry", 1, BasePanel.selectedIndex);
		tap(view, GameCanvas.screenWidth / 2, rowY);
		// hasText only finds TextViews, so the login form is looked for among the Android views of
		// the content and not in the drawn frames.
		View content = controller.get().findViewById(android.R.id.content);
		for (long end = System.currentTimeMillis() + 5000; !hasText(content, "登录游戏") && System.currentTimeMillis() < end; ) {
			pass(50);
		}
		assertTrue("登录游戏 opens the login form", hasText(content, "登录游戏"));
	}

	/** A tall display is drawn from a game screen 300..400 high, scaled up to the device size. */
	@Test
	@Config(qualifiers = "w480dp-h800dp-mdpi")
	public void tallDisplayScalesTheGameScreenUp() throws Exception {
		controller = Robolectric.buildActivity(MyActivity.class).setup();
		// An mdpi density is 1, so 800dp gives MyActivity 800 pixels.
		assertEquals(800, MyActivity.screenHeight);
		assertTrue("game height " + GameCanvas.screenHeight, GameCanvas.screenHeight >= 300 && GameCanvas.screenHeight <= 400);
		// A delta of one scale step allows for the game size being an integer; at scale 2.0 a
		// screenWidth of 240 gives 480.
		assertEquals(480, GameCanvas.screenWidth * GameView.scale, GameView.scale);
		assertEquals(800, GameCanvas.screenHeight * GameView.scale, GameView.scale);
	}

	@Test
	public void backAsksBeforeLeaving() throws Exception {
		controller = Robolectric.buildActivity(MyActivity.class).setup();
		MyActivity activity = controller.get();

		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Idling lets the key handler show the dialog before it is looked up.
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull("BACK shows the exit dialog", dialog);
		assertTrue(dialog.isShowing());
		assertEquals("你确定要离开游戏？", shadowOf(dialog).getMessage().toString());

		Button cancel = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
		assertEquals("取消", cancel.getText().toString());
		cancel.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse("取消 closes the dialog", dialog.isShowing());
		assertFalse("and keeps the game", activity.isFinishing());
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));

		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
		// The second BACK shows a new dialog, so the latest one is fetched again.
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		Button ok = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
		assertEquals("确定", ok.getText().toString());
		ok.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Leaving is checked as a killed process rather than a finishing activity.
		assertTrue("确定 ends the game's process", ShadowProcess.wasKilled(Process.myPid()));
	}
}

package unnamed;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import stubs.GameServer;
import velsavan.etol.tencent.MyActivity;

/**
 * Test helper for the in-game screens: starts the program, points the client's server setting
 * (serverUrl) at the stand-in game server on a free port, and brings a new role into the game.
 */
public final class InGame {
	public ActivityController<MyActivity> controller;

	public static InGame start() throws Exception {
		InGame g = new InGame();
		if (Boolean.getBoolean("shots")) {
			org.robolectric.shadows.ShadowLog.stream = System.out;
		}
		int port = GameServer.start(0);
		g.controller = Robolectric.buildActivity(MyActivity.class).setup();
		waitFor(() -> GameCanvas.gameState == GameCanvas.STATE_MENU, 20000);
		GameCanvas.serverUrl = "127.0.0.1:" + port + "~1";
		GameCanvas.instance.initResources();
		ServerLink link = GameCanvas.connection;
		link.sendDeviceInfo();
		waitFor(() -> !"".equals(link.getAccountName()), 5000);
		GameCanvas.instance.roleName = "甲" + (port % 1000);
		link.sendLoginRequest();
		waitFor(() -> GameCanvas.gameState == 9, 5000);
		if (GameCanvas.player == null) {
			GameCanvas.player = new GameRole();
		}
		link.sendLogin(false, GameCanvas.instance.roleName, false);
		pass(1500);
		// the world's scene load is issue 4's; until it ends the loading, the helper does
		ResourceLoader.finishLoading();
		GameCanvas.awaitingReply = false;
		return g;
	}

	/** The last posted frame, written to target/NAME.png (for looking at while writing tests). */
	public android.graphics.Bitmap shot(String name) throws Exception {
		GameView view = GameCanvas.view;
		host.ShadowGameSurface surface = org.robolectric.shadow.api.Shadow.extract(view);
		android.graphics.Bitmap frame = surface.frame();
		if (frame != null && Boolean.getBoolean("shots")) {
			try (java.io.FileOutputStream out = new java.io.FileOutputStream("target/" + name + ".png")) {
				frame.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
			}
		}
		return frame;
	}

	public void stop() {
		if (GameCanvas.instance != null) {
			GameCanvas.instance.stop();
		}
		if (GameCanvas.connection != null) {
			GameCanvas.connection.stop();
			GameCanvas.connection = null;
		}
	}

	/** Sends a request as a page option or a panel does. */
	public static void request(String command) {
		GameCanvas.connection.handleRequest(GameCanvas.connection, command);
	}

	/** A tap at game coordinates, as a finger on the GameView. */
	public static void tap(int gameX, int gameY) throws InterruptedException {
		float x = gameX * GameView.scale;
		float y = gameY * GameView.scale;
		long t = android.os.SystemClock.uptimeMillis();
		GameCanvas.view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
		GameCanvas.view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
		pass(400);
	}

	/** The views of the form on the screen (a native form page replaces the GameView). */
	public java.util.List<android.view.View> views() {
		java.util.List<android.view.View> all = new java.util.ArrayList<>();
		collect(controller.get().findViewById(android.R.id.content), all);
		return all;
	}

	private static void collect(android.view.View v, java.util.List<android.view.View> all) {
		all.add(v);
		if (v instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				collect(((android.view.ViewGroup) v).getChildAt(i), all);
			}
		}
	}

	/** Types the texts into the form's fields, in order. */
	public void fill(String... texts) {
		int i = 0;
		for (android.view.View v : views()) {
			if (v instanceof android.widget.EditText && i < texts.length) {
				((android.widget.EditText) v).setText(texts[i++]);
			}
		}
	}

	/** The texts the form shows. */
	public String texts() {
		StringBuilder b = new StringBuilder();
		for (android.view.View v : views()) {
			if (v instanceof android.widget.TextView) {
				b.append(((android.widget.TextView) v).getText()).append('|');
			}
		}
		return b.toString();
	}

	/** Presses the form's button (or option) with this text. */
	public void press(String label) throws InterruptedException {
		for (android.view.View v : views()) {
			if (v instanceof android.widget.TextView && label.equals(((android.widget.TextView) v).getText().toString())) {
				v.performClick();
				pass(600);
				return;
			}
		}
		throw new AssertionError("no " + label + " on the form: " + texts());
	}

	public static void key(int key) throws InterruptedException {
		GameCanvas.instance.handleKeyCode(key);
		pass(300);
	}

	public interface Cond {
		boolean ok();
	}

	public static void waitFor(Cond c, long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		while (!c.ok() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	public static void pass(long ms) throws InterruptedException {
		waitFor(() -> false, ms);
	}
}

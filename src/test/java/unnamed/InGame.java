package unnamed;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import org.robolectric.android.controller.ActivityController;
import velsavan.etol.tencent.MyActivity;

/**
 * Test helper for the in-game screens: plays from the main menu into the world as a user does
 * (GamePlay: register, log in, create a role, enter), against the stand-in game server on a free
 * port, then sends what a page entry sends, taps, keys and reads the forms.
 */
public final class InGame {
	public ActivityController<MyActivity> controller;
	/** The name of the role in the world. */
	public String role;
	/** The stand-in game server's port. */
	public int port;

	public static InGame start() throws Exception {
		InGame g = new InGame();
		GamePlay play = GamePlay.start();
		g.controller = play.controller;
		g.port = play.port;
		g.role = "甲" + (play.port % 1000);
		if (!play.enterWorld("user" + play.port, "pw" + play.port, g.role)) {
			throw new AssertionError("not in the world: state " + GameCanvas.gameState);
		}
		pass(500);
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

	/**
	 * The status bar's functions button, then the function page's entry n (0 背包 … 4 邮件, 5 在线玩家,
	 * 6 强化, 7 宝石, 8 魂魄, 9 设置, 10 充值, 11 使魔, 12 培养, 13 鉴定, 14 精炼, 15 升星, 16 升级,
	 * 17 快捷键): the stand-in serves five a page, so 下一页 (the sixth) n/5 times, then entry n%5.
	 */
	public static void function(int n) throws InterruptedException {
		tap(102, 15);
		SocialMenu[] shown = {null};
		for (int page = 0; page <= n / 5; page++) {
			waitFor(() -> GameCanvas.gameState == 21 && GameCanvas.instance.questView.getCurrentPage() != shown[0], 3000);
			if (GameCanvas.gameState != 21 || GameCanvas.instance.questView.getCurrentPage() == shown[0]) {
				throw new AssertionError("no function page " + page + ": state " + GameCanvas.gameState);
			}
			shown[0] = GameCanvas.instance.questView.getCurrentPage();
			pass(300);
			tap(28, 50 + (page < n / 5 ? 5 : n % 5) * (GameCanvas.screenHeight / 8) + 5);
		}
		pass(500);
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
		settle(400);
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
		settle(300);
	}

	/**
	 * Lets ms pass, then at least two frames be drawn: the frame loop has taken the input (it keeps
	 * one key, and a loaded machine draws slowly).
	 */
	public static void settle(long ms) throws InterruptedException {
		int from = GameCanvas.tick;
		pass(ms);
		waitFor(() -> GameCanvas.tick - from >= 2, 5000);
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

package unnamed;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import stubs.GameServer;
import velsavan.etol.tencent.MyActivity;

/**
 * Plays the game as a user does, for the game tests: starts MyActivity against the stand-in game
 * server on a free port (the client's serverUrl setting is pointed at it once the menu shows),
 * taps the game screen, fills the account forms and presses their buttons. {@link #enterWorld}
 * goes from the main menu through register, log in, create a role and enter the game.
 * Tests need {@code @GraphicsMode(NATIVE)} and {@code @Config(shadows = ShadowGameSurface.class)}.
 */
public final class GamePlay {
	public final ActivityController<MyActivity> controller;
	public final GameView view;
	public final int port;

	private GamePlay(int port) {
		this.port = port;
		controller = Robolectric.buildActivity(MyActivity.class).setup();
		view = find(controller.get().getWindow().getDecorView(), GameView.class, null);
		// the game screen has the key focus, as the one focusable view of a phone's window
		view.requestFocus();
	}

	/** Starts the game and waits for the main menu; the link then goes to the stand-in's free port. */
	public static GamePlay start() {
		org.robolectric.shadows.ShadowLog.stream = System.out;
		GamePlay play = new GamePlay(GameServer.start(0));
		play.waitFor(() -> GameCanvas.gameState == GameCanvas.STATE_MENU, 20000);
		play.pass(300);
		GameCanvas.serverUrl = "127.0.0.1:" + play.port + "~0";
		return play;
	}

	/** Stops the game loop and the link (call in @After). */
	public static void stop() {
		if (GameCanvas.instance != null) {
			GameCanvas.instance.stop();
		}
		if (GameCanvas.connection != null) {
			GameCanvas.connection.stop();
			GameCanvas.connection = null;
		}
	}

	/** Runs the UI thread while the game and link threads go on. */
	public void pass(long ms) {
		long end = System.currentTimeMillis() + ms;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		} while (System.currentTimeMillis() < end);
	}

	public boolean waitFor(BooleanSupplier done, long ms) {
		long end = System.currentTimeMillis() + ms;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			pass(20);
		}
		return done.getAsBoolean();
	}

	/** A tap on the game screen at game pixels x, y. */
	public void tap(float gameX, float gameY) {
		float x = gameX * GameView.scale;
		float y = gameY * GameView.scale;
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		pass(150);
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		settle(300);
	}

	/** Presses and releases a key on the game screen (which has the focus, as on a phone). */
	public void key(int keyCode) {
		view.requestFocus();
		controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		settle(300);
	}

	private void settle(long ms) {
		try {
			InGame.settle(ms);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	/** Taps the main menu's entry (0 快速进入, 1 登录游戏, 2 注册帐号) twice: select, then run. */
	public void menu(int entry) {
		int y = GameCanvas.screenHeight / 2 + 40 + entry * 40 + 15;
		tap(GameCanvas.screenWidth / 2, y);
		tap(GameCanvas.screenWidth / 2, y);
		pass(300);
	}

	public View content() {
		return controller.get().findViewById(android.R.id.content);
	}

	/** Types text into the form's n-th text field (replacing what it held). */
	public void type(int field, String text) {
		List<EditText> fields = new ArrayList<>();
		collect(content(), EditText.class, fields);
		fields.get(field).setText(text);
	}

	/** Checks the form's row with this text (a check box or radio button). */
	public void check(String text) {
		CompoundButton row = find(content(), CompoundButton.class, text);
		if (!row.isChecked()) {
			row.performClick();
		}
		pass(100);
	}

	/** Presses the form's button with this text. */
	public void press(String text) {
		find(content(), Button.class, text).performClick();
		pass(300);
	}

	/** The message of the latest alert (an error a form shows), closing it; null when none is open. */
	public String alert() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		if (d == null || !d.isShowing()) {
			return null;
		}
		String msg = String.valueOf(shadowOf(d).getMessage());
		d.dismiss();
		pass(100);
		return msg;
	}

	/** The game's text message on the canvas (first line), or null. */
	public static String message() {
		String[] lines = GameCanvas.instance.messageLines;
		return lines == null || lines.length == 0 ? null : String.join("", lines);
	}

	/** Waits for a form with this button to show. */
	public boolean waitForForm(String button) {
		return waitFor(() -> find(content(), Button.class, button) != null, 3000);
	}

	public void register(String account, String password) {
		menu(2);
		waitForForm("确定");
		type(0, account);
		type(1, password);
		type(2, password);
		press("确定");
		waitFor(() -> message() != null, 5000);
	}

	/** Fills and sends the login form (opened from the menu unless it is showing). */
	public void login(String account, String password) {
		if (find(content(), Button.class, "登录") == null) {
			menu(1);
			waitForForm("登录");
		}
		type(0, account);
		type(1, password);
		press("登录");
	}

	/** From the role list: the empty slot's 新建, the creation screen's name field, the name form. */
	public void createRole(String name) {
		int column = GameCanvas.screenWidth / 3;
		int slot = GameCanvas.instance.charNames.length;
		tap(column * slot + column / 2, GameCanvas.screenHeight / 7 + 190 + 5);
		waitFor(() -> GameCanvas.gameState == GameCanvas.STATE_CREATE, 3000);
		tap(GameCanvas.screenWidth / 2, GameCanvas.screenHeight - 80 + 6);
		waitFor(() -> find(content(), Button.class, "新建") != null, 3000);
		type(0, name);
		press("新建");
	}

	/** Picks the role in slot n of the role list (a tap selects it, a second enters the game). */
	public void pickRole(int slot) {
		int column = GameCanvas.screenWidth / 3;
		tap(column * slot + column / 2, GameCanvas.screenHeight / 7);
		tap(column * slot + column / 2, GameCanvas.screenHeight / 7);
	}

	/** Taps the map's tile (column, row) where the camera shows it. */
	public void tapTile(int column, int row) {
		tap(column * GameView.pixelSize + GameView.pixelSize / 2 - TileMap.cameraX, row * GameView.pixelSize + GameView.pixelSize / 2 - TileMap.cameraY);
	}

	/** The player's tile as {column, row}. */
	public static int[] playerTile() {
		return new int[] {GameCanvas.player.pixelX / GameView.pixelSize, GameCanvas.player.pixelY / GameView.pixelSize};
	}

	/** Main menu → register → log in → create a role → enter the game; true when in the world. */
	public boolean enterWorld(String account, String password, String role) {
		register(account, password);
		login(account, password);
		waitFor(() -> GameCanvas.gameState == GameCanvas.STATE_ROLES, 8000);
		createRole(role);
		waitFor(() -> GameCanvas.instance.charNames != null && GameCanvas.instance.charNames.length > 0, 8000);
		pickRole(0);
		return waitFor(() -> GameCanvas.gameState == GameCanvas.STATE_WORLD && GameCanvas.gameMap.mapColumns > 0 && GameCanvas.npcs != null, 15000);
	}

	private static <T extends View> void collect(View v, Class<T> type, List<T> out) {
		if (type.isInstance(v)) {
			out.add(type.cast(v));
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), type, out);
			}
		}
	}

	static <T extends View> T find(View v, Class<T> type, String text) {
		List<T> all = new ArrayList<>();
		collect(v, type, all);
		for (T t : all) {
			if (text == null || (t instanceof TextView && text.equals(((TextView) t).getText().toString()))) {
				return t;
			}
		}
		return null;
	}
}

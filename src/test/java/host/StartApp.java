package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Html;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import stubs.GameHallStandIn;

/**
 * The program's start, with Robolectric as the Android host: starts the launcher activity (or the
 * activity named by -Dactivity=CLASS), follows each activity that is started, lets the UI thread
 * and the app's own threads run, and writes what the screen shows to PNG files. The steps, in
 * -Dsteps separated by ';', are what a user does on a phone: {@code tap X Y}, {@code key NAME}
 * (e.g. BACK), {@code text STRING} (into the focused field), {@code wait MS}, {@code shot FILE}, and
 * {@code install CLASS}: another app's stand-in is installed (its start()) and PACKAGE_ADDED sent.
 * -DfromHall=true starts the launcher as the game hall does (stubs.GameHallStandIn).
 * After the steps a last screenshot goes to -Dshot (default target/screen.png). -Dqualifiers sets
 * the device (default w800dp-h480dp-land-mdpi, a phone held sideways, as the game runs).
 * Not a test: run it as the README says.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowGameSurface.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class StartApp {
	private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	/** The activities started for a result, with the intent that started them. */
	private final Map<Activity, Intent> forResult = new HashMap<>();
	/** The text field last tapped, which takes the text step's text when nothing holds the focus. */
	private static EditText tappedField;

	@Test
	public void run() throws Exception {
		for (String stub : System.getProperty("servers", "stubs.GameServer,stubs.OpenApiServer,stubs.LoginAppStandIn,stubs.UploadServer").split(",")) {
			if (!stub.trim().isEmpty()) {
				Class.forName(stub.trim()).getMethod("start").invoke(null);
			}
		}
		String name = System.getProperty("activity", "");
		Intent intent;
		if (name.isEmpty()) {
			intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
					.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		} else {
			intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), name);
		}
		if (Boolean.getBoolean("fromHall")) {
			// started from the game hall: the hall runs and starts the launcher with its flag
			GameHallStandIn.start();
			intent.putExtra("KEY_START_FROM_HALL", true);
		}
		RuntimeEnvironment.setQualifiers(System.getProperty("qualifiers", "w800dp-h480dp-land-mdpi"));
		start(intent);
		pass(Long.getLong("startWait", 3000));
		for (String step : System.getProperty("steps", "").split(";")) {
			step = step.trim();
			if (!step.isEmpty()) {
				System.out.println("step: " + step);
				doStep(step);
			}
		}
		shot(System.getProperty("shot", "target/screen.png"));
	}

	private void doStep(String step) throws Exception {
		String[] w = step.split("\\s+", 2);
		String arg = w.length > 1 ? w[1] : "";
		switch (w[0]) {
		case "tap": {
			String[] xy = arg.split("\\s+");
			tap(Float.parseFloat(xy[0]), Float.parseFloat(xy[1]));
			break;
		}
		case "key": {
			int code = KeyEvent.keyCodeFromString("KEYCODE_" + arg.toUpperCase());
			dispatchKey(new KeyEvent(KeyEvent.ACTION_DOWN, code));
			dispatchKey(new KeyEvent(KeyEvent.ACTION_UP, code));
			break;
		}
		case "text": {
			View focus = dialog() != null ? dialog().getCurrentFocus() : null;
			if (focus == null && top() != null) {
				focus = top().getCurrentFocus();
			}
			if (!(focus instanceof EditText) && tappedField != null && tappedField.isShown()) {
				focus = tappedField;
			}
			if (focus instanceof EditText) {
				((EditText) focus).append(arg);
			} else {
				System.out.println("no text field has the focus");
			}
			break;
		}
		case "install": {
			// another app's stand-in is installed; the system tells the manifest's receivers (which
			// Robolectric registers without their data scheme, so sendBroadcast would miss them)
			Class<?> app = Class.forName(arg);
			app.getMethod("start").invoke(null);
			Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + app.getField("PACKAGE").get(null)));
			for (BroadcastReceiver r : shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(added)) {
				r.onReceive(RuntimeEnvironment.getApplication(), added);
			}
			break;
		}
		case "wait":
			pass(Long.parseLong(arg));
			return;
		case "shot":
			shot(arg);
			return;
		default:
			throw new IllegalArgumentException("unknown step: " + step);
		}
		pass(300);
	}

	/** Lets the UI thread and the app's threads run for ms of real and looper time. */
	private void pass(long ms) throws Exception {
		long end = System.currentTimeMillis() + ms;
		do {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
			Thread.sleep(20);
			follow();
		} while (System.currentTimeMillis() < end);
	}

	/** Starts what the top activity asked for, and drops the activities that finished. */
	private void follow() throws Exception {
		Activity top = top();
		if (top == null) {
			return;
		}
		// one list of started activities for the whole app, and beside it their request codes
		ShadowActivity.IntentForResult next = shadowOf(top).getNextStartedActivityForResult();
		if (next != null) {
			shadowOf(top).getNextStartedActivity();
			start(next.intent);
			if (next.requestCode >= 0 && top() != top) {
				forResult.put(top(), next.intent);
			}
		}
		for (int i = stack.size() - 1; i >= 0; i--) {
			Activity a = stack.get(i).get();
			if (a.isFinishing() && !a.isDestroyed()) {
				stack.get(i).pause().stop().destroy();
				System.out.println("finished: " + a.getClass().getName());
			}
			if (a.isDestroyed()) {
				stack.remove(i);
				Intent request = forResult.remove(a);
				if (request != null && i > 0) {
					// the caller's onActivityResult, as the system hands the result back
					shadowOf(stack.get(i - 1).get()).receiveResult(request, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
				}
				if (i > 0 && i == stack.size()) {
					stack.get(i - 1).resume();
				}
			}
		}
	}

	@SuppressWarnings("unchecked")
	private void start(Intent intent) throws Exception {
		String cls = intent.getComponent() != null ? intent.getComponent().getClassName() : null;
		if (cls == null) {
			ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
			if (info == null) {
				System.out.println("no activity answers " + intent);
				return;
			}
			cls = info.activityInfo.name;
		}
		Class<? extends Activity> type;
		try {
			type = (Class<? extends Activity>) Class.forName(cls);
		} catch (ClassNotFoundException e) {
			System.out.println("not in the build: " + cls);
			return;
		}
		if (!stack.isEmpty() && !top().isFinishing()) {
			stack.get(stack.size() - 1).pause();
		}
		System.out.println("start: " + cls);
		ActivityController<? extends Activity> c = Robolectric.buildActivity(type, intent);
		stack.add(c);
		c.setup();
	}

	private Activity top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
	}

	private static Dialog dialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d != null && d.isShowing() ? d : null;
	}

	private int[] dialogOrigin(View root, View decor) {
		return new int[] {(root.getWidth() - decor.getWidth()) / 2, (root.getHeight() - decor.getHeight()) / 2};
	}

	private void tap(float x, float y) {
		if (top() == null) {
			return;
		}
		View root = top().getWindow().getDecorView();
		Dialog d = dialog();
		long t = SystemClock.uptimeMillis();
		tappedField = null;
		if (d != null) {
			View decor = d.getWindow().getDecorView();
			int[] o = dialogOrigin(root, decor);
			x -= o[0];
			y -= o[1];
			d.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
			d.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		} else {
			top().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
			top().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
			focusFieldAt(root, (int) x, (int) y);
		}
	}

	/** A tap on a text field gives it the focus (as a phone's touch mode does), for the text step. */
	private static void focusFieldAt(View v, int x, int y) {
		android.graphics.Rect r = new android.graphics.Rect();
		if (v instanceof EditText && v.isShown() && v.getGlobalVisibleRect(r) && r.contains(x, y)) {
			v.requestFocus();
			tappedField = (EditText) v;
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				focusFieldAt(((ViewGroup) v).getChildAt(i), x, y);
			}
		}
	}

	private void dispatchKey(KeyEvent e) {
		Dialog d = dialog();
		if (d != null) {
			d.dispatchKeyEvent(e);
		} else if (top() != null) {
			if (top().getCurrentFocus() == null) {
				// a phone's window gives its first focusable view the focus
				top().getWindow().getDecorView().requestFocus();
			}
			top().dispatchKeyEvent(e);
		}
	}

	/** Draws the top activity's window, and a showing dialog centred over it, to a PNG file. */
	private void shot(String file) throws Exception {
		File f = new File(file);
		if (f.getParentFile() != null) {
			f.getParentFile().mkdirs();
		}
		if (top() == null) {
			System.out.println("no activity is showing");
			return;
		}
		View root = top().getWindow().getDecorView();
		int w = Math.max(1, root.getWidth()), h = Math.max(1, root.getHeight());
		Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(bmp);
		c.drawColor(Color.BLACK);
		// a drawable's state animation (a ticked CheckBox) ends at once, as it would on a phone by now
		root.jumpDrawablesToCurrentState();
		root.draw(c);
		drawSurfaces(c, root);
		Dialog d = dialog();
		if (d != null) {
			View decor = d.getWindow().getDecorView();
			int[] o = dialogOrigin(root, decor);
			c.save();
			c.translate(o[0], o[1]);
			decor.draw(c);
			c.restore();
		}
		try (FileOutputStream out = new FileOutputStream(f)) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		ShadowLooper.idleMainLooper();
		System.out.println("screenshot: " + f.getAbsolutePath() + " (" + top().getClass().getName() + ")");
	}

	/**
	 * Draws the last frame each SurfaceView posted (see ShadowGameSurface) at its place, and the
	 * text of a WebView's page (Robolectric's WebView draws nothing and runs no script).
	 */
	private static void drawSurfaces(Canvas c, View v) {
		if (v instanceof SurfaceView) {
			Bitmap frame = ((ShadowGameSurface) org.robolectric.shadow.api.Shadow.extract(v)).frame();
			if (frame != null) {
				int[] at = new int[2];
				v.getLocationInWindow(at);
				c.drawBitmap(frame, at[0], at[1], null);
			}
		} else if (v instanceof WebView && shadowOf((WebView) v).getLastLoadDataWithBaseURL() != null) {
			// it measures itself at 0x0 too: the page fills its parent
			View box = (View) v.getParent();
			TextView page = new TextView(v.getContext());
			page.setBackgroundColor(Color.WHITE);
			page.setText(Html.fromHtml(shadowOf((WebView) v).getLastLoadDataWithBaseURL().data.replaceAll("(?s)<script.*?</script>", ""), 0));
			page.measure(View.MeasureSpec.makeMeasureSpec(box.getWidth(), View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(box.getHeight(), View.MeasureSpec.EXACTLY));
			page.layout(0, 0, box.getWidth(), box.getHeight());
			int[] at = new int[2];
			box.getLocationInWindow(at);
			c.save();
			c.translate(at[0], at[1]);
			page.draw(c);
			c.restore();
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				drawSurfaces(c, ((ViewGroup) v).getChildAt(i));
			}
		}
	}
}

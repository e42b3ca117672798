/*
 * Hosts the game on an Android SurfaceView. The constructor picks a virtual resolution and scale,
 * creates GameCanvas and starts its thread. For each frame, renderFrame locks the surface and lets
 * the game draw through a Graphics wrapper into an offscreen bitmap at the virtual size. It then
 * draws that bitmap onto the screen, scaled up by the matrix. Touch coordinates are divided by the
 * same scale, so the game sees virtual coordinates; key events are passed on unchanged. Music uses
 * one MediaPlayer at a time, loaded from assets by musicId, prepared in startMusic and released in
 * stopMusic.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;
import java.io.InputStream;

import velsavan.etol.tencent.MyActivity;

public class GameView extends SurfaceView implements SurfaceHolder.Callback {

	public static String imageDir = "png/";
	public static String animDir = "a/";
	public static String mapDir = "map";
	public static String monsterDir = "mn/";
	public static String tileExt = "tpx";
	public static String charDir = "ch";
	public static String musicDir = "music/";
	public static String prefix = "";
	public static byte pixelSize = 32;
	public static float scale = 1f;
	public static boolean soundEnabled = false;
	static Graphics renderer = null;
	private static int screenW = 0;
	private static int screenH = 0;
	public static String debugInfo = "";
	public static final String[] audioMimeTypes = new String[]{
		"audio/x-wav",
		"audio/midi",
		"audio/mpeg"
	};
	private Paint paint;
	private Matrix matrix;
	private Bitmap buffer;
	private Canvas bufferCanvas;
	private SurfaceHolder holder = null;
	private Canvas screenCanvas = null;
	public MyActivity activity = null;
	/**
	 * When true, the game draws into the offscreen buffer, which is then scaled; when false, it
	 * draws straight onto the surface at native size, and paint, matrix and buffer are never
	 * created.
	 */
	private boolean useBuffer = true;
	int frameDelay = 80;
	GameCanvas game;
	Image sprite = null;
	public MediaPlayer player = null;
	public byte musicId;
	/**
	 * Raw screen-pixel position of the current touch, reset to 0 on release; unlike downX/downY
	 * these are not divided by scale.
	 */
	static int touchX, touchY;
	int downX, downY;

	public GameView(Context context, MyActivity activity) {
		super(context);
		this.activity = activity;
		holder = getHolder();
		holder.addCallback(this);
		setFocusable(true);
		setFocusableInTouchMode(true);
		setKeepScreenOn(true);
		// Both paths must set screenW/screenH before GameCanvas is created, because the thread started
		// next may draw at once.
		if (useBuffer) {
			initScale();
		} else {
			screenW = MyActivity.screenWidth;
			screenH = MyActivity.screenHeight;
		}
		game = new GameCanvas(this);
		startGameThread();
	}

	public static void logEvent(GameCanvas view, String eventName, short eventId) {
		MyActivity.logEvent(view, eventName, eventId);
	}

	public static void logEventWithCount(GameCanvas view, String eventName, short eventId, int count) {
		MyActivity.logEventWithCount(view, eventName, eventId, count);
	}

	public static int getScreenWidth() {
		return screenW;
	}

	public static int getScreenHeight() {
		return screenH;
	}

	private void initScale() {
		float screenH = MyActivity.screenHeight;
		// The local screenH hides the static field, so the field is written as GameView.screenH. A
		// height already in 300..400 is used at scale 1.
		if (screenH >= 300 && screenH <= 400) {
			scale = 1f;
			screenW = MyActivity.screenWidth;
			GameView.screenH = MyActivity.screenHeight;
		} else {
			// search for a scale that maps the screen height into 300..400
			scale = .5f;
			// Scale grows from 0.5 in steps of 0.1 until height/scale falls in 300..400. For a
			// 250-pixel-high screen that gives 500, then 416.7, then 357.1 at scale 0.7, so the
			// virtual height is 357.
			for (int i = 0; i < 100; i++) {
				float ch = screenH / scale;
				if (ch >= 300 && ch <= 400) {
					screenW = (int) (MyActivity.screenWidth / scale);
					GameView.screenH = (int) (MyActivity.screenHeight / scale);
					break;
				}
				scale += 0.1f;
			}
		}
		debugInfo = MyActivity.screenWidth + "," + MyActivity.screenHeight + "--- " + screenW + "," + GameView.screenH + "," + scale;
		paint = new Paint();
		paint.setColor(ColorUtil.toColor(0xFF000000));
		paint.setAntiAlias(true);
		paint.setFlags(Paint.ANTI_ALIAS_FLAG);
		matrix = new Matrix();
		// Maps the virtual-size buffer back to the physical screen; for example 357 × 0.7 is about
		// 250.
		matrix.postScale(scale, scale);
		buffer = Bitmap.createBitmap(screenW, GameView.screenH, Bitmap.Config.ARGB_8888);
		bufferCanvas = new Canvas(buffer);
		renderer = new Graphics(bufferCanvas, screenW, GameView.screenH);
	}

	private boolean isMusicPlaying() {
		return player != null && player.isPlaying();
	}

	private void loadMusic() {
		String postfix = "";
		// The switch value is the constant 3, so the asset path is always musicDir + musicId +
		// ".ogg", e.g. "music/5.ogg" for id 5.
		switch (3) {
			case 1:
				postfix = ".mid";
				break;
			case 2:
				postfix = ".mp3";
				break;
			case 3:
				postfix = ".ogg";
				break;
		}
		try {
			player = new MediaPlayer();
			AssetFileDescriptor afd = GameCanvas.view.getContext().getAssets().openFd(musicDir + musicId + postfix);
			// The player gets its data here but is not prepared; startMusic calls prepare() before
			// start(). If openFd throws, player stays non-null with no source.
			player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
			player.setLooping(true);
			afd.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected final int convertColor(int c) {
		return ColorUtil.toColor(c);
	}

	public final void startGameThread() {
		GameCanvas.gameThread.start();
	}

	public void playMusic(byte i) {
		// Reloads only when nothing is playing or a different id is asked for; asking again for
		// the id already playing leaves it running. musicId is set first because loadMusic reads
		// it.
		if (!isMusicPlaying() || (musicId != i)) {
			musicId = i;
			stopMusic();
			loadMusic();
			startMusic();
		}
	}

	public void setViewport(int x, int y, int r) {
		// When r <= 0, clipping covers the whole virtual screen. Otherwise it uses the circle
		// inside the r×r square at (x, y): x=10, y=20, r=100 gives centre (60, 70) and radius 50.
		if (r <= 0) {
			GameCanvas.screen.clipRect(0, 0, screenW, screenH);
		} else {
			GameCanvas.screen.clipCircle(r / 2 + x, r / 2 + y, r / 2);
		}
	}

	protected void setScreen(OptionBar actionBar) {
		ActionRouter.getHandler(this).setCurrent(actionBar);
	}

	protected void showView(GameCanvas game) {
		MyActivity.getInstance().setContentView(this);
	}

	public void openUrl(String url) {
		try {
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			GameCanvas.view.activity.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public AssetManager getAssets() {
		return getContext().getResources().getAssets();
	}

	public void openLink(String url) {
		Uri uri = Uri.parse(url);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		activity.startActivity(intent);
	}

	public InputStream openAsset(String path) throws IOException {
		// A null path, or one shorter than two characters, returns null instead of opening an
		// asset, so callers must check the result.
		return ((path == null) || (path.length() < 2)) ? null : getAssets().open(path);
	}

	public void renderFrame() {
		// Locking on holder stops two callers from drawing into the shared buffer and surface at
		// once. lockCanvas returns null while the surface is unavailable, and that frame is
		// skipped.
		synchronized (holder) {
			screenCanvas = holder.lockCanvas();
			if (screenCanvas != null) {
				if (renderer == null) {
					// Created here only when initScale has not made one, which is the case when
					// drawing goes straight to the surface.
					renderer = new Graphics(useBuffer ? bufferCanvas : screenCanvas, screenW, screenH);
				}
				game.drawFrame(renderer);
				if (useBuffer) {
					// The game has drawn into buffer at the virtual size; the matrix scales it up
					// to fill the screen.
					screenCanvas.drawBitmap(buffer, matrix, paint);
				}
				holder.unlockCanvasAndPost(screenCanvas);
			}
		}
	}

	public boolean isGameFocused() {
		return activity.getCurrentFocus() == this;
	}

	public void onIdle() {
	}

	public void stopMusic() {
		if (player != null) {
			player.stop();
			player.release();
			player = null;
		}
	}

	public void startMusic() {
		if ((player != null) && !isMusicPlaying()) {
			try {
				player.prepare();
				player.start();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void pauseMusic() {
		if ((player != null) && isMusicPlaying()) {
			// After stop() the player needs prepare() again, and startMusic calls it before
			// start().
			player.stop();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		game.keyDown(keyCode);
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		game.keyUp(keyCode);
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		touchX = (int) event.getX();
		touchY = (int) event.getY();
		// Divides by scale so the game gets virtual coordinates; a raw x of 350 at scale 0.7
		// becomes 500.
		int x = Math.round(event.getX() / scale);
		int y = Math.round(event.getY() / scale);
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				game.pointerDown(x, y);
				downX = x;
				downY = y;
				break;
			case MotionEvent.ACTION_MOVE:
				game.pointerMove(x, y);
				break;
			case MotionEvent.ACTION_UP:
				game.pointerUp(x, y);
				touchX = 0;
				touchY = 0;
				break;

		}
		// Returning true for every action keeps MOVE and UP events arriving after DOWN.
		return true;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Starts a new thread only when GameCanvas.gameThread has been cleared; if the thread
		// object still exists when the surface is recreated, it is left as is.
		if (GameCanvas.gameThread == null) {
			GameCanvas.gameThread = new Thread(game);
			startGameThread();
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}
}

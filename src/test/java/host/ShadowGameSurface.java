package host;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Host part, not app code: under Robolectric a SurfaceView's holder gives no canvas, so a game
 * that draws through lockCanvas shows nothing. With this shadow (listed in a test's or StartApp's
 * {@code @Config(shadows=...)}) the holder draws into a bitmap the size of the display, and each
 * unlockCanvasAndPost keeps a copy of it as the frame on the screen. The frames that differ from
 * the one before are kept too (the first 100), so a test can look at what was shown.
 */
@Implements(SurfaceView.class)
public class ShadowGameSurface extends ShadowSurfaceView {
	private final Holder holder = new Holder();

	@Implementation
	protected SurfaceHolder getHolder() {
		return holder;
	}

	/** The last posted frame of this surface, or null before the first one. */
	public Bitmap frame() {
		return holder.posted();
	}

	/** How many frames were posted. */
	public int frames() {
		return holder.count;
	}

	/** The posted frames that differ from the frame before them, oldest first. */
	public List<Bitmap> changes() {
		synchronized (holder) {
			return new ArrayList<>(holder.changes);
		}
	}

	static class Holder implements SurfaceHolder {
		private final List<Callback> callbacks = new ArrayList<>();
		private Bitmap drawing;
		private Bitmap posted;
		private final List<Bitmap> changes = new ArrayList<>();
		private int[] lastPixels;
		private volatile int count;

		private synchronized Bitmap posted() {
			return posted == null ? null : posted.copy(Bitmap.Config.ARGB_8888, false);
		}

		@Override
		public synchronized Canvas lockCanvas() {
			if (drawing == null) {
				DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
				drawing = Bitmap.createBitmap(Math.max(1, dm.widthPixels), Math.max(1, dm.heightPixels), Bitmap.Config.ARGB_8888);
			}
			// a locked surface starts empty here, so frames that draw the same show the same
			drawing.eraseColor(0);
			return new Canvas(drawing);
		}

		@Override
		public Canvas lockCanvas(Rect dirty) {
			return lockCanvas();
		}

		@Override
		public synchronized void unlockCanvasAndPost(Canvas canvas) {
			posted = drawing.copy(Bitmap.Config.ARGB_8888, false);
			count++;
			int[] pixels = new int[drawing.getWidth() * drawing.getHeight()];
			drawing.getPixels(pixels, 0, drawing.getWidth(), 0, 0, drawing.getWidth(), drawing.getHeight());
			if (!Arrays.equals(pixels, lastPixels) && changes.size() < 100) {
				changes.add(posted);
			}
			lastPixels = pixels;
		}

		@Override
		public void addCallback(Callback callback) {
			callbacks.add(callback);
		}

		@Override
		public void removeCallback(Callback callback) {
			callbacks.remove(callback);
		}

		@Override
		public boolean isCreating() {
			return false;
		}

		@Override
		public void setType(int type) {
		}

		@Override
		public void setFixedSize(int width, int height) {
		}

		@Override
		public void setSizeFromLayout() {
		}

		@Override
		public void setFormat(int format) {
		}

		@Override
		public void setKeepScreenOn(boolean screenOn) {
		}

		@Override
		public Surface getSurface() {
			return null;
		}

		@Override
		public Rect getSurfaceFrame() {
			return drawing == null ? null : new Rect(0, 0, drawing.getWidth(), drawing.getHeight());
		}
	}
}

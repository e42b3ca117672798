package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;

/*
 * This class represents a graphics context in the coordinate space of the
 * destination canvas.
 */

public class Graphics {

	public static final String NO_TEXT = null;
	/**
	 * Anchor bits are combined with OR: one horizontal bit (LEFT, HCENTER, RIGHT) and one vertical
	 * bit (TOP, VCENTER, BOTTOM, BASELINE). Zero means TOP | LEFT.
	 */
	public static final int HCENTER = 1;
	public static final int VCENTER = 2;
	public static final int LEFT = 4;
	public static final int RIGHT = 8;
	public static final int TOP = 16;
	public static final int BOTTOM = 32;
	public static final int BASELINE = 64;
	public static String fallbackText = null;
	final int startValue = 0;
	final int endValue = 1;
	private Path path = new Path();
	Font font = Font.getDefault();
	Bitmap image = null;
	private Canvas canvas;
	private int width;
	private int height;
	private Rect clipBounds;
	private Paint paint;
	private Rect scratchRect;
	private Rect scratchRect2;
	private RectF arcBounds;
	private Matrix matrix;

	/**
	 * Creates a graphics object drawing on the given canvas, clipped to the
	 * given width and height.
	 * 
	 * @param canvas
	 * @param width
	 * @param height
	 */
	public Graphics(Canvas canvas, int width, int height) {
		// The canvas is clipped to width by height and that state is saved. clipCircle and
		// clipRect restore to it and save again, so exactly one saved state stays on the stack.
		this.canvas = canvas;
		this.width = width;
		this.height = height;
		this.canvas.clipRect(0, 0, width, height);
		clipBounds = this.canvas.getClipBounds();

		this.canvas.save(Canvas.CLIP_SAVE_FLAG);
		if (paint == null) {
			paint = new Paint();
			// Starts with opaque black and the default font.
			this.setColor(0xFF000000);
			this.setFont(font);
			this.paint.setAntiAlias(true);
			this.paint.setFlags(Paint.ANTI_ALIAS_FLAG);
		}
		if (this.scratchRect == null) {
			this.scratchRect = new Rect();
		}
		if (this.scratchRect2 == null) {
			this.scratchRect2 = new Rect();
		}
		if (this.arcBounds == null) {
			this.arcBounds = new RectF();
		}
		if (this.matrix == null) {
			this.matrix = new Matrix();
		}

	}

	/**
	 * It returns the current paint color.
	 * @return int of color
	 */
	public int getColor() {
		return paint.getColor();
	}

	/**
	 * It draws a character at x and y. The anchor is ignored.
	 * 
	 * @param character
	 * @param x
	 * @param y
	 * @param anchor
	 */
	public void drawChar(char character, int x, int y, int anchor) {
		// The anchor is ignored, and y is the baseline. The paint's flags are forced to
		// anti-aliasing for this one draw and then put back.
		int originalFlags = paint.getFlags();
		Paint.Style originalStyle = paint.getStyle();

		paint.setFlags(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.FILL);
		canvas.drawText(Character.toString(character), x, y, paint);
		paint.setFlags(originalFlags);
		paint.setStyle(originalStyle);
	}

	/**
	 * Sets the color, converted through ColorUtil.
	 * 
	 * @param rgb
	 */
	public void setColor(int rgb) {
		paint.setColor(ColorUtil.toColor(rgb));
	}

	/**
	 * Clips a cicle
	 * 
	 * @param x
	 * @param y
	 * @param radius
	 */
	public void clipCircle(int x, int y, int radius) {
		// Restoring first drops any earlier clip, so the circle is intersected only with the full
		// surface, not with the previous clip.
		canvas.restore();
		canvas.save(Canvas.CLIP_SAVE_FLAG);

		path.reset();
		path.addCircle(x, y, radius, Path.Direction.CCW);
		canvas.clipPath(path);
		clipBounds = canvas.getClipBounds();
	}

	/**
	 * Sets the clipping rectangle. The coordinate values are relative to the
	 * origin.
	 * 
	 * @param x
	 * @param y
	 * @param w
	 * @param h
	 */
	public void clipRect(int x, int y, int w, int h) {

		// Nothing happens when the rectangle equals the current clip. A canvas clip can only
		// shrink, so a rectangle reaching outside the current clip first restores the full-surface
		// state. A rectangle inside it is simply intersected.
		if (x != clipBounds.left || x + w != clipBounds.right
				|| y != clipBounds.top || y + h != clipBounds.bottom) {
			if (x < clipBounds.left || x + w > clipBounds.right
					|| y < clipBounds.top || y + h > clipBounds.bottom) {
				canvas.restore();
				canvas.save(Canvas.CLIP_SAVE_FLAG);
			}

			clipBounds.left = x;
			clipBounds.top = y;
			clipBounds.right = x + w;
			clipBounds.bottom = y + h;
			canvas.clipRect(clipBounds);
			// Read back so that clipBounds holds the clip actually in force, which can be smaller
			// than the requested rectangle.
			clipBounds = canvas.getClipBounds();
		}

	}

	/**
	 * Draws an arc.
	 * 
	 * @param x
	 * @param y
	 * @param w
	 * @param h
	 * @param startAngle
	 * @param arcAngle
	 */
	public void drawArc(int x, int y, int w, int h, int startAngle, int arcAngle) {
		// Angles run counter-clockwise from 3 o'clock, while Android sweeps clockwise, so the
		// start is mirrored. A start of 0 with an arc of 90 becomes start 270, sweep 90: the
		// top-right quarter. Stroke width 0 draws a one-pixel hairline, and the outline includes
		// the two radii to the centre.
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(0f);
		arcBounds.set(x, y, x + w, y + h);
		canvas.drawArc(arcBounds, 360 - (arcAngle + startAngle), arcAngle, true,
				paint);
	}

	/**
	 * The typeface and size are copied into this paint. The font field, which drawString uses
	 * for metrics and widths, is set to the given font.
	 */
	public void setFont(Font font) {
		this.font = font;
		this.paint.setTypeface(font.getPaint().getTypeface());
		this.paint.setTextSize(font.getSize());
	}

	/**
	 * Draws the specified Image positioned by the anchor point.
	 * 
	 * @param image
	 * @param x
	 * @param y
	 * @param anchor
	 */
	public void drawImage(Image image, int x, int y, int anchor) {

		// A null image draws nothing. RIGHT and BOTTOM shift by the full size, HCENTER and VCENTER
		// by half of it. A 40-pixel-wide image drawn with HCENTER at x=100 starts at x=80. Other
		// bits, BASELINE included, act as TOP and LEFT.
		if (image != null) {
			int myAnchor = anchor;
			if (myAnchor == 0) {
				myAnchor = TOP | LEFT;
			}

			if ((myAnchor & Graphics.RIGHT) != 0) {
				x -= image.getWidth();
			} else if ((myAnchor & Graphics.HCENTER) != 0) {
				x -= (image.getWidth() / 2);
			}

			if ((myAnchor & Graphics.BOTTOM) != 0) {
				y -= image.getHeight();
			} else if ((myAnchor & Graphics.VCENTER) != 0) {
				y -= (image.getHeight() / 2);
			}
			canvas.drawBitmap(image.getBitmap(), x, y, paint);
		}
	}

	/**
	 * Draws the specified region of the specified image, rotated and/or
	 * mirrored by the transform.
	 * 
	 * @param image
	 * @param x_src
	 * @param y_src
	 * @param width
	 * @param height
	 * @param transform
	 * @param x_dest
	 * @param y_dest
	 * @param anchor
	 * @throws IllegalArgumentException
	 *             - if the transform is invalid or the anchor is not a legal
	 *             value.
	 */
	public void drawTransformedImage(Image image, int x_src, int y_src,
			int width, int height, int transform, int x_dest, int y_dest,
			int anchor) {
		// A null image returns before the transform or the anchor is checked.
		if (image == null) {
			return;
		}

		// The matrix turns or mirrors the bitmap about its origin. deltaX and deltaY then move the
		// chosen source region to the origin. In case 0, a region at (10,20) gets deltas of -10
		// and -20. In the quarter turns, width and height swap.
		this.matrix.reset();
		int height1;
		int width1;
		int deltaX;
		int deltaY;
		// Transform codes 0..7 select rotations and mirrors of the source region
		switch (transform) {
		case 0:
			width1 = width;
			height1 = height;
			deltaX = -x_src;
			deltaY = -y_src;
			break;
		case 5:
			this.matrix.preRotate(90);
			height1 = width;
			width1 = height;
			deltaX = height + y_src;
			deltaY = -x_src;
			break;
		case 3:
			this.matrix.preRotate(180);
			width1 = width;
			height1 = height;
			deltaX = width + x_src;
			deltaY = height + y_src;
			break;
		case 6:
			this.matrix.preRotate(270);
			height1 = width;
			width1 = height;
			deltaX = -y_src;
			deltaY = width + x_src;
			break;
		case 2:
			this.matrix.preScale(-1, 1);
			width1 = width;
			height1 = height;
			deltaX = width + x_src;
			deltaY = -y_src;
			break;
		case 7:
			this.matrix.preScale(-1, 1);
			this.matrix.preRotate(-90);
			height1 = width;
			width1 = height;
			deltaX = height + y_src;
			deltaY = width + x_src;
			break;
		case 1:
			this.matrix.preScale(-1, 1);
			this.matrix.preRotate(-180);
			width1 = width;
			height1 = height;
			deltaX = -x_src;
			deltaY = height + y_src;
			break;
		case 4:
			this.matrix.preScale(-1, 1);
			this.matrix.preRotate(-270);
			height1 = width;
			width1 = height;
			deltaX = -y_src;
			deltaY = -x_src;
			break;
		default:
			throw new IllegalArgumentException("Bad transform");
		}

		// Needs exactly one vertical and one horizontal bit, and BASELINE is rejected. Placement
		// uses the transformed size. BOTTOM and RIGHT put the last row or column on the
		// destination point. Centring shifts by (size-1)/2, so a height of 9 shifts 4.
		if (anchor == 0) {
			anchor = TOP | LEFT;
		}

		boolean isAnchorIllegal = false;
		if ((anchor & BASELINE) != 0) {
			isAnchorIllegal = true;
		} else if ((anchor & BOTTOM) != 0) {
			if ((anchor & (VCENTER | TOP)) != 0) {
				isAnchorIllegal = true;
			} else {
				y_dest = y_dest - height1 + 1;
			}
		} else if ((anchor & VCENTER) != 0) {
			if ((anchor & (BOTTOM | TOP)) != 0) {
				isAnchorIllegal = true;
			} else {
				y_dest = y_dest - ((height1 - 1) >>> 1);
			}
		} else if ((anchor & TOP) == 0) {
			isAnchorIllegal = true;
		}

		if ((anchor & LEFT) != 0) {
			if ((anchor & (HCENTER | RIGHT)) != 0) {
				isAnchorIllegal = true;
			}
		} else if ((anchor & RIGHT) != 0) {
			if ((anchor & HCENTER) != 0) {
				isAnchorIllegal = true;
			} else {
				x_dest = x_dest - width1 + 1;
			}
		} else if ((anchor & HCENTER) != 0) {
			x_dest = x_dest - ((width1 - 1) >>> 1);
		} else {
			isAnchorIllegal = true;
		}

		if (isAnchorIllegal) {
			throw new IllegalArgumentException("Bad Anchor");
		}

		/* Draw the image. */
		canvas.save();
		// The clip limits drawing to the region, so bitmap pixels outside the source region never
		// show. The save and restore keep both the clip and the translation from outlasting this
		// call.
		canvas.clipRect(x_dest, y_dest, x_dest + width1, y_dest + height1);

		canvas.translate(deltaX + x_dest, deltaY + y_dest);
		canvas.drawBitmap(image.getBitmap(), matrix, paint);
		canvas.restore();
	}

	/**
	 * Draws the specified String. The anchor decides whether the string is
	 * left, center or right justified relative to x, and whether y is its
	 * top, bottom or baseline.
	 * 
	 * @param txtString
	 * @param x
	 * @param y
	 * @param anchor
	 */
	public void drawString(String txtString, int x, int y, int anchor) {
		// With TOP, y is moved down by the ascent, so an ascent of -12 at y=0 puts the baseline at
		// 12. BOTTOM moves y up by the descent. Otherwise y is the baseline. Widths and metrics
		// come from the font field, not from this paint.
		int myAnchor = anchor;

		if (myAnchor == 0) {
			myAnchor = TOP | LEFT;
		}
		if ((myAnchor & TOP) != 0) {
			y -= font.getFontMetrics().ascent;
		} else if ((myAnchor & BOTTOM) != 0) {
			y -= font.getFontMetrics().descent;
		}

		if ((myAnchor & HCENTER) != 0) {
			x = (int) (x - font.getPaint().measureText(txtString) / 2);
		} else if ((myAnchor & RIGHT) != 0) {
			x = (int) (x - font.getPaint().measureText(txtString));
		}
		int originalFlags = paint.getFlags();
		Paint.Style originalStyle = paint.getStyle();
		paint.setFlags(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.FILL);
		canvas.drawText(txtString, x, y, paint);
		paint.setFlags(originalFlags);
		paint.setStyle(originalStyle);
	}

	/**
	 * Draws a set of points by obtaining pixel data from the array.
	 * 
	 * @param rgbBuffer
	 *            an array of points' color values, 32 bits per element.
	 * @param offset
	 *            of the first value in the array.
	 * @param scanlength
	 *            array entries used to store data.
	 * @param x
	 * @param y
	 * @param width
	 *            image.
	 * @param height
	 *            image.
	 * @param processAlpha
	 *            or not.
	 */
	public void drawPixels(int[] rgbBuffer, int offset, int scanlength, int x,
			int y, int width, int height, boolean processAlpha) {

		// Reads ARGB ints row by row, starting at offset, with rows scanlength entries apart.
		canvas.drawBitmap(rgbBuffer, offset, scanlength, x, y, width, height,
				processAlpha, paint);
	}

	/**
	 * It draws the specified line. The larger coordinate of each axis is
	 * extended by one pixel.
	 * 
	 * @param x1
	 * @param y1
	 * @param x2
	 * @param y2
	 */
	public void drawLine(int x1, int y1, int x2, int y2) {
		// The larger end on each axis is extended by one pixel, so (2,5)-(8,3) is drawn as
		// (2,6)-(9,3).
		if (x1 > x2) {
			x1 += 1;
		} else {
			x2 += 1;
		}
		if (y1 > y2) {
			y1 += 1;
		} else {
			y2 += 1;
		}
		canvas.drawLine(x1, y1, x2, y2, paint);
	}

	/**
	 * Fills a circular or elliptical arc covering the rectangle defined by
	 * the x, y, width and height values, using the current color. Angles are
	 * counted counter clockwise from the 3 o'clock position.
	 * 
	 * @param x
	 * @param y
	 * @param w
	 * @param h
	 * @param startAngle
	 * @param arcAngle
	 */
	public void fillArc(int x, int y, int w, int h, int startAngle, int arcAngle) {

		// FILL_AND_STROKE also covers the outline. Angles are mirrored as in drawArc, and the
		// previous style is restored.
		Paint.Style oldStyle = paint.getStyle();
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		arcBounds.set(x, y, x + w, y + h);
		canvas.drawArc(arcBounds, 360 - (startAngle + arcAngle), arcAngle,
				true, paint);
		paint.setStyle(oldStyle);
	}

	/**
	 * 
	 * Fills the specified Rect with current color.
	 * 
	 * @param x
	 * @param y
	 * @param w
	 * @param h
	 */
	public void fillRect(int x, int y, int w, int h) {
		// The style is left at FILL after this call.
		paint.setStyle(Paint.Style.FILL);
		canvas.drawRect(x, y, x + w, y + h, paint);
	}

	/**
	 * 
	 * It draws the outline of a rounded rectangle with the current color.
	 * 
	 * @param x
	 * @param y
	 * @param w
	 * @param h
	 * @param rx
	 * @param ry
	 */
	public void strokeRoundRect(int x, int y, int w, int h, int rx, int ry) {

		paint.setStyle(Paint.Style.STROKE);
		arcBounds.set(x, y, x + w, y + h);
		// rx and ry are the corner radii. The style is left at STROKE.
		canvas.drawRoundRect(arcBounds, rx, ry, paint);
	}

	/**
	 * 
	 * It draws the outline of a rectangle with the current color, taking the
	 * same parameters as fillRect. The previous paint style is restored.
	 * 
	 * @param x
	 * @param y
	 * @param w
	 * @param h
	 */
	public void strokeRect(int x, int y, int w, int h) {
		Paint.Style oldStyle = paint.getStyle();
		paint.setStyle(Paint.Style.STROKE);
		canvas.drawRect(x, y, x + w, y + h, paint);
		paint.setStyle(oldStyle);
	}
}

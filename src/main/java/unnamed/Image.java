package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import java.io.InputStream;

/*
 * This class represents in-memory images backed by an Android Bitmap.
 */
public class Image {

	/**
	 * load and decode keep whatever BitmapFactory returns, which is null for data it cannot
	 * decode. Only getPixels checks for null.
	 */
	private Bitmap bitmap;
	Canvas canvas;

	/**
	 * Holds the Graphics most recently handed out by any image. Every getGraphics call replaces
	 * it.
	 */
	private static Graphics graphics = null;

	/**
	 * 
	 * @param bit
	 */
	public Image(Bitmap bit) {
		this.bitmap = bit;
	}

	/**
	 * Returns an empty mutable image
	 * 
	 * @param width
	 * @param height
	 * @return mutable image.
	 */
	public static Image create(int width, int height) {
		// ARGB_8888 takes 4 bytes per pixel, so 100 by 50 needs 20000 bytes. The new bitmap is
		// mutable, so getGraphics can draw on it.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 2;
		Bitmap bitmap = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_8888);
		return new Image(bitmap);
	}

	/**
	 * Creates an Image decoded from a stream.
	 * 
	 * @param stream
	 * @return Image
	 */
	public static Image load(InputStream stream) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 2;
		// Decoded at full size. Closing the stream is left to the caller.
		Bitmap bitmap = BitmapFactory.decodeStream(stream);
		return new Image(bitmap);
	}

	/**
	 * 
	 * Creates an image which is decoded from the data stored in the specified byte array at the specified offset and length.
	 * 
	 * @param byteBuffer
	 *            - raw byte
	 * @param offset
	 *            in the byte array
	 * @param lenght
	 * @return Image.
	 */
	public static Image decode(byte[] byteBuffer, int offset, int lenght) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 2;

		// Decodes only the lenght bytes that start at offset.
		Bitmap bitmap = BitmapFactory.decodeByteArray(byteBuffer, offset,
				lenght);
		return new Image(bitmap);
	}

	/**
	 * Creates an image from an array of ARGB pixels.
	 * 
	 * @param rgbBuffer
	 *            a source of pixels.
	 * @param offset
	 *            the width of the image.
	 * @param scanlength
	 *            the height of the image.
	 * @param alfa
	 *            not used.
	 * @return Image object.
	 */
	public static Image fromPixels(int[] rgbBuffer, int offset, int scanlength,
			boolean alfa) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 2;
		// offset is taken as the width and scanlength as the height, so a 12-int buffer with 4 and
		// 3 gives a 4 by 3 image. Bitmaps built from a colour array are immutable, so getGraphics
		// cannot draw on this one.
		Bitmap nativeBitmap = Bitmap.createBitmap(rgbBuffer, offset, scanlength,
				Bitmap.Config.ARGB_8888);
		return new Image(nativeBitmap);
	}

	/**
	 * Returns a graphics object drawing on this image.
	 * 
	 * @return Graphics
	 */
	public Graphics getGraphics() {
		// Builds a fresh Canvas and Graphics on every call, clipped to the whole bitmap.
		this.canvas = new Canvas(this.bitmap);
		graphics = new Graphics(this.canvas, getWidth(), getHeight());
		return graphics;
	}

	/**
	 * Retrieves the image raster, setting the ARGB values in an int array. All values are in the format 0xAARRGGBB.
	 * 
	 * @param rgbBuffer
	 *            the array where image raster will be written
	 * @param offset
	 *            the initial index where the image data will be saved
	 * @param scanlength
	 *            specifies the relative offset within the array between corresponding pixels of consecutive rows
	 * @param x
	 *            are the top-left of the first pixel to be stored
	 * @param y
	 *            are the top-left of the first pixel to be stored
	 * @param width
	 *            and height of the rectangular region, in pixels
	 */
	public void getPixels(int[] rgbBuffer, int offset, int scanlength, int x,
			int y, int width, int height) {
		// With a null bitmap, rgbBuffer is left untouched.
		if (this.bitmap != null) {
			this.bitmap.getPixels(rgbBuffer, offset, scanlength, x, y, width,
					height);
		}
	}

	/**
	 * Returns the Bitmap from Android core.
	 * 
	 * @return android bitmap
	 */
	public Bitmap getBitmap() {
		return this.bitmap;
	}

	public int getWidth() {
		return this.bitmap.getWidth();
	}

	public int getHeight() {
		return this.bitmap.getHeight();
	}
}

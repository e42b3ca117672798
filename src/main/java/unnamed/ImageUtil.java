/*
 * Drawing and pixel helpers for the game's Image and Graphics types: anchor-based placement,
 * source clipping and screen culling before a draw reaches Graphics, digit strips, text rendered
 * to a transparent image, alpha masking, and loading of assets stored with inverted bytes. Several
 * helpers turn any pixel whose RGB matches isBackgroundColor into a fully transparent one. Anchor
 * 20 needs no offset and is passed straight to Graphics; any other anchor is first converted with
 * adjustForAnchor and adjustForOrigin. Draws to GameCanvas.screen are culled against the clip size
 * and counted in GameCanvas counters.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ImageUtil
  implements JobConstants
{
  static byte[] emptyBytes = new byte[0];
  static byte[] emptyData = new byte[0];

  /**
   * Shifts a horizontal position by the anchor: 3, 17 and 33 subtract half the size, 24 and 40
   * subtract the whole size, and every other value leaves it unchanged. With value 100 and size
   * 40, anchor 3 gives 80 and anchor 24 gives 60.
   */
  public static int adjustForAnchor(int value, int size, int anchor)
  {
    switch (anchor)
    {
    case 3:
    case 17:
    case 33:
      value -= size / 2;
      break;
    case 24:
    case 40:
      value -= size;
      break;
    case 2:
    case 4:
    case 6:
    case 9:
    case 10:
    case 12:
    case 18:
    case 20:
    case 34:
    case 36:
    case 5:
    case 7:
    case 8:
    case 11:
    case 13:
    case 14:
    case 15:
    case 16:
    case 19:
    case 21:
    case 22:
    case 23:
    case 25:
    case 26:
    case 27:
    case 28:
    case 29:
    case 30:
    case 31:
    case 32:
    case 35:
    case 37:
    case 38:
    case 39: } 

    return value;
  }

  /**
   * Draws number with one glyph per decimal digit, taken from a strip in which digit d starts at d
   * * digitWidth. For 407 the count is 3, and 7, 0 and 4 land at left + 2w, left + w and left. A
   * negative number draws the digits of its absolute value with no sign. Returns the drawn width,
   * or 0 when there is no strip.
   */
  public static final int drawNumber(Graphics g, Image digits, int number, int x, int y, int digitWidth, int anchor)
  {
    if (digits == null)
      return 0;
    // Anchor 0 is treated as 20.
    if (anchor == 0)
      anchor = 20;
    int height = digits.getHeight();
    int count = 1;
    int rest = Math.abs(number);
    // Counts decimal digits; 0 counts as one digit.
    while (rest > 9)
    {
      rest /= 10;
      count++;
    }

    int left = adjustForAnchor(x, count * digitWidth, anchor);
    int top = adjustForOrigin(y, height, anchor);

    for (int n = 0; n < count; n++)
    {
      int digit = Math.abs(number % 10);

      int srcX = digit * digitWidth;
      number /= 10;
      drawImageRegion(g, digits, srcX, 0, digitWidth, height, 0, left + (count - 1 - n) * digitWidth, top, 20);
    }

    return count * digitWidth;
  }

  /**
   * Big-endian int built from four single-byte reads.
   */
  public static int readInt(InputStream inputStream) throws IOException {
    return inputStream.read() << 24 | inputStream.read() << 16 | inputStream.read() << 8 | inputStream.read();
  }

  /**
   * Text is drawn onto an opaque black canvas so that makeTransparent can clear the background
   * afterwards. Any text pixel whose colour is one of isBackgroundColor's values becomes
   * transparent as well; empty or null text gives null.
   */
  public static final Image renderText(Font font, String text, int color, int outlineColor)
  {
    if ((text == null) || (text.length() < 1))
      return null;

    int textWidth = font.stringWidth(text);
    int textHeight = font.getLineHeight() + 2;
    Image canvasImage = Image.create(textWidth, textHeight);

    Graphics graphics = canvasImage.getGraphics();
    graphics.setFont(font);

    // Fill the background with black
    graphics.setColor(0x000000);
    graphics.fillRect(0, 0, textWidth, textHeight);

    // Draw text outline (shadow effect)
    graphics.setColor(outlineColor + 3);
    // The outline uses outlineColor + 3 and is drawn at one-pixel offsets in four directions,
    // under the main text.
    graphics.drawString(text, 0 + 1, 0, 20);
    graphics.drawString(text, 0, 0 + 1, 20);
    graphics.drawString(text, 0 - 1, 0, 20);
    graphics.drawString(text, 0, 0 - 1, 20);

    // Draw main text
    graphics.setColor(color);
    graphics.drawString(text, 0, 0, 20);

    // Convert background pixels to transparent
    return makeTransparent(canvasImage);
  }

  /**
   * Copies every pixel, zeroes those whose RGB matches a background colour (alpha is ignored), and
   * builds a new image from the result.
   */
  public static Image makeTransparent(Image image)
  {
    int[] pixels = new int[image.getWidth() * image.getHeight()];

    image.getPixels(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());

    // Convert background colors to transparent
    for (int i = 0; i < pixels.length; i++)
    {
      int rgb = pixels[i] & 0xFFFFFF;
      if (isBackgroundColor(rgb))
      {
        pixels[i] = 0; // transparent
      }
    }

    return Image.fromPixels(pixels, image.getWidth(), image.getHeight(), true);
  }

  /**
   * Multiplies each pixel's alpha by alpha / 255 and clears background colours; with an old alpha
   * of 255 and alpha 128, the new alpha is 128. A null image gives null.
   */
  public static Image scaleAlpha(Image image, int alpha)
  {
    if (image == null) {
      return null;
    }
    int width = image.getWidth(); int height = image.getHeight(); int size = width * height; int[] pixels = new int[size];

    image.getPixels(pixels, 0, width, 0, 0, width, height);

    for (int m = 0; m < size; m++)
    {
      int rgb = pixels[m] & 0xFFFFFF;

      if (isBackgroundColor(rgb)) {
        pixels[m] = 0;
      } else {
        int oldAlpha = pixels[m] >> 24 & 0xFF;

        // The product and division happen before the shift, so the new alpha stays in 0..255 when
        // both inputs do.
        pixels[m] = rgb | oldAlpha * alpha / 255 << 24;
      }
    }

    return Image.fromPixels(pixels, width, height, true);
  }

  /**
   * Returns the same Image when the region covers the whole image, and in that case background
   * colours are not cleared; any other region is copied and cleared.
   */
  public static Image crop(Image image, int x, int y, int width, int height)
  {
    if ((x == 0) && (y == 0) && (width == image.getWidth()) && (height == image.getHeight())) {
      return image;
    }
    int[] pixels = new int[width * height];

    image.getPixels(pixels, 0, width, x, y, width, height);

    for (int i = 0; i < pixels.length; i++)
    {
      int rgb = pixels[i] & 0xFFFFFF;
      if (isBackgroundColor(rgb)) {
        pixels[i] = 0;
      }

    }

    return Image.fromPixels(pixels, width, height, true);
  }

  /**
   * Uses the low 8 bits of each mask pixel as alpha and scales it by alpha unless either value is
   * 255; with mask value 200 and alpha 128 the mask alpha is 100. The result is ANDed bitwise into
   * the image pixel's alpha, not multiplied. The mask must not have more pixels than the image,
   * because its length drives the loop.
   */
  public static Image applyMask(Image image, Image mask, int alpha)
  {
    int[] pixels = new int[image.getWidth() * image.getHeight()];
    int[] maskPixels = new int[mask.getWidth() * mask.getHeight()];

    image.getPixels(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());

    mask.getPixels(maskPixels, 0, mask.getWidth(), 0, 0, mask.getWidth(), mask.getHeight());

    for (int i = 0; i < maskPixels.length; i++)
    {
      maskPixels[i] &= 255;

      if ((maskPixels[i] != 255) && (alpha != 255)) {
        maskPixels[i] = (maskPixels[i] * alpha / 255);
      }

      maskPixels[i] <<= 24;

      // Setting the low 24 bits leaves the pixel's RGB intact under the AND.
      maskPixels[i] |= 16777215;

      pixels[i] &= maskPixels[i];
    }

    return Image.fromPixels(pixels, image.getWidth(), image.getHeight(), true);
  }

  /**
   * An empty name gives null. Any other name is read through loadEncodedBytes and decoded, and any
   * failure, including a null byte array, logs the path and returns null.
   */
  public static final Image loadImage(String name)
  {
    String path = name;
    try
    {
      if (!name.endsWith(".png"));

      if (name.length() == 0) {
        return null;
      }
      path = name + "";
      byte[] data = loadEncodedBytes(path);
      return Image.decode(data, 0, data.length);
    } catch (Exception e) {
    }
    GameCanvas.logDebug("" + path);
    return null;
  }

  public static final Image loadImage(String text, int color, int outlineColor)
  {
    return renderText(JobConstants.headerFont, text, color, outlineColor);
  }

  /**
   * Parses data with Image.load; any exception yields null.
   */
  public static final Image decodeImage(byte[] data)
  {
    Image image = null;
    try {
      image = Image.load(new DataInputStream(new ByteArrayInputStream(data)));
    }
    catch (Exception e) {
    }
    return image;
  }

  /**
   * Converts a non-20 anchor to offset coordinates, then skips draws to GameCanvas.screen that
   * GameData.inRectOffset rejects against the clip size. Each remaining draw is counted in
   * drawCount.
   */
  public static final void drawImage(Graphics g, Image img, int x, int y, int anchor)
  {
    if (img == null) {
      return;
    }
    int width = img.getWidth();
    int height = img.getHeight();

    if (anchor != 20) {
      x = adjustForAnchor(x, width, anchor);
      y = adjustForOrigin(y, height, anchor);
      anchor = 20;
    }

    if ((g == GameCanvas.screen) && (!GameData.inRectOffset(x, y, width, height, 0, 0, GameCanvas.clipX, GameCanvas.clipY))) {
      return;
    }
    GameCanvas.drawCount += 1;

    g.drawImage(img, x, y, anchor);
  }

  public static final void drawImage(Graphics g, Image img, int transform, int x, int y, int anchor)
  {
    if (img == null) {
      return;
    }
    drawImageRegion(g, img, 0, 0, img.getWidth(), img.getHeight(), transform, x, y, anchor);
  }

  /** Draws frame number frame of a strip of square frames (each as wide as the strip is high). */
  public static void drawImageFrame(Graphics g, Image strip, int frame, int x, int y, int anchor)
  {
    if (strip != null) {
      drawImageFrame(g, strip, frame, x, y, strip.getHeight(), anchor);
    }
  }

  /** Draws frame number frame of a strip of frames frameWidth pixels wide. */
  public static void drawImageFrame(Graphics g, Image strip, int frame, int x, int y, int frameWidth, int anchor)
  {
    if (strip != null) {
      drawImageRegion(g, strip, frame * frameWidth, 0, frameWidth, strip.getHeight(), 0, x, y, anchor);
    }
  }

  /**
   * Draws a source rectangle with a transform. When isRotated holds, width and height swap for
   * anchoring and culling. A whole image with transform 0 takes the plain drawImage path;
   * otherwise the rectangle is clamped to the image, counted in clippedDrawCount and drawn with
   * drawTransformedImage.
   */
  public static final void drawImageRegion(Graphics g, Image img, int x, int y, int width, int height, int transform, int dstX, int dstY, int anchor)
  {
    if (img == null)
    {
      return;
    }

    int drawnWidth = isRotated(transform) ? height : width;
    int drawnHeight = isRotated(transform) ? width : height;

    if (anchor != 20)
    {
      dstX = adjustForAnchor(dstX, drawnWidth, anchor);
      dstY = adjustForOrigin(dstY, drawnHeight, anchor);
      anchor = 20;
    }

    if ((g == GameCanvas.screen) && (!GameData.inRectOffset(dstX, dstY, drawnWidth, drawnHeight, 0, 0, GameCanvas.clipX, GameCanvas.clipY)))
    {
      return;
    }

    int width3 = img.getWidth();
    int height3 = img.getHeight();

    if ((transform == 0) && (x == 0) && (y == 0) && (width == width3) && (height == height3))
    {
      g.drawImage(img, dstX, dstY, anchor);
    }
    else
    {
      // A negative origin is moved to 0 without shrinking the width or height, and the right and
      // bottom clamps then trim the size. For a 64-wide image, x 48 with width 32 becomes width
      // 16.
      if (x < 0)
        x = 0;
      if (y < 0)
        y = 0;

      if (x + width > width3)
      {
        width = width3 - x;
      }

      if (y + height > height3)
      {
        height = height3 - y;
      }

      // A source rectangle lying wholly outside the image draws nothing.
      if ((width <= 0) || (height <= 0))
      {
        return;
      }

      GameCanvas.clippedDrawCount += 1;

      g.drawTransformedImage(img, x, y, width, height, transform, dstX, dstY, anchor);
    }
  }

  /**
   * Transforms 4 to 7 swap the axes; every other value does not.
   */
  public static final boolean isRotated(int i)
  {
    switch (i)
    {
    case 4:
    case 5:
    case 6:
    case 7:
      return true;
    case 2:
    case 3:
    }
    return false;
  }

  /**
   * Vertical counterpart of adjustForAnchor: 3 subtracts half the size, 33, 36 and 40 subtract the
   * whole size, and any other value changes nothing. Unlike adjustForAnchor, 17 and 24 leave the
   * value alone here. With value 100 and size 20, anchor 40 gives 80.
   */
  public static int adjustForOrigin(int value, int size, int anchor)
  {
    switch (anchor)
    {
    case 3:
      value -= size / 2;
      break;
    case 33:
    case 36:
    case 40:
      value -= size;
    case 2:
    case 4:
    case 5:
    case 6:
    case 7:
    case 8:
    case 9:
    case 10:
    case 11:
    case 12:
    case 13:
    case 14:
    case 15:
    case 16:
    case 17:
    case 18:
    case 19:
    case 20:
    case 21:
    case 22:
    case 23:
    case 24:
    case 25:
    case 26:
    case 27:
    case 28:
    case 29:
    case 30:
    case 31:
    case 32:
    case 34:
    case 35:
    case 37:
    case 38:
    case 39: }
    return value;
  }

  /**
   * Compares the RGB part (no alpha) against five fixed colour values.
   */
  private static boolean isBackgroundColor(int i) {
    switch (i)
    {
    case 0:
    case 65280:
    case 16777215:
    case 16579836:
    case 16317688:
      return true;
    }
    return false;
  }

  /**
   * Reads an asset from GameCanvas.resources: a big-endian int whose value, halved, is the payload
   * length, followed by that many bytes, each bitwise inverted. A header of 200 yields 100 bytes.
   * Any failure is logged and returns null; errors on close, including for a stream that never
   * opened, are ignored.
   */
  public static byte[] loadEncodedBytes(String path)
  {
    InputStream inputStream = null;
    try
    {
      inputStream = GameCanvas.resources.openAsset(path);
      byte[] data = new byte[readInt(inputStream) >> 1];
      for (int i = 0; i < data.length; i++) {
        data[i] = (byte) ~inputStream.read();
      }
      return data;
    }
    catch (Exception e)
    {
      GameCanvas.logDebug("本地没和图片:  " + path);
      return null;
    }
    finally
    {
      try
      {
        inputStream.close();
      }
      catch (Exception e)
      {
      }
    }
  }

  /**
   * rotateX and rotateY together map a point by a rotate code: 1 gives (x, -y), 2 (-x, y), 3 (-x,
   * -y), 4 (y, x), 5 (-y, x), 6 (y, -x) and 7 (-y, -x); any other code keeps the point.
   */
  public static final int rotateX(int rotate, int x, int y)
  {
    switch (rotate)
    {
    case 1:
    default:
      break;
    case 5:
      x = -y;
      break;
    case 6:
      x = y;
      break;
    case 7:
      x = -y;
      break;
    case 2:
      x = -x;
      break;
    case 3:
      x = -x;
      break;
    case 4:
      x = y;
    }
    return x;
  }

  public static final int rotateY(int rotate, int x, int y)
  {
    switch (rotate)
    {
    case 1:
      y = -y;
      break;
    case 5:
      y = x;
      break;
    case 6:
      y = -x;
      break;
    case 7:
      y = -x;
      break;
    case 2:
      break;
    case 3:
      y = -y;
      break;
    case 4:
      y = x;
    }
    return y;
  }

  /**
   * color is stored in every pixel as given, including its top byte.
   */
  public static Image createSolidImage(int width, int height, int color)
  {
    int size = width * height;
    int[] pixels = new int[size];

    for (int i = 0; i < size; i++) {
      pixels[i] = color;
    }
    return Image.fromPixels(pixels, width, height, true);
  }
}

/*
 * Draws text from a bitmap glyph table and falls back to the platform default font for any
 * character the table lacks. loadFont fills the table from a byte array and sets the static
 * fontSize and cellSize, which every instance shares. drawChars measures the whole string with
 * isWide, shifts the start point by the anchor, then calls drawChar for each character and
 * advances by the width it returns. drawChar maps a few full-width punctuation marks to ASCII and
 * expands the 1-bit bitmap into an ARGB buffer with an optional one-pixel outline. It then either
 * draws that buffer directly or, in two game states, caches it as an Image keyed by character,
 * colour and shade.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Hashtable;

public class GlyphFont implements JobConstants
{
  /**
   * Starts at 12, but loadFont overwrites it from the font data; being static, the last font
   * loaded sets the size for all instances.
   */
  private static byte			fontSize	= 12;
  /**
   * Horizontal advance for a full cell; loadFont sets it to fontSize + 1, and half of it is used
   * for characters isWide accepts.
   */
  public static byte			cellSize	= fontSize;
  public static boolean			smoothing;

  /**
   * Each row pairs a full-width mark with its ASCII form; normalize replaces a character with the
   * second entry of the first row whose first entry matches.
   */
  private static final char[][] fullWidthPairs = new char[][]
  {
	{'（', '('}, {'）', ')'}, {'〈', '<'}, {'〉', '>'}, {'？', '?'},
	{'！', '!'}, {'，', ','}, {'：', ':'}, {'；', ';'}
  };
  /**
   * Rendered glyph Images keyed by character, colour and shade; entries stay until clearCache is
   * called.
   */
  private Hashtable				cache		= new Hashtable();
  private Hashtable				glyphs;
  /**
   * Scratch ARGB buffer, reallocated for every glyph rendered.
   */
  private int[]					pixels;

  public GlyphFont()
  {
    glyphs = new Hashtable();
    smoothing = !GameCanvas.isLocalMode();
  }

  public GlyphFont(byte[] data)
  {
    loadFont(data);
    smoothing = !GameCanvas.isLocalMode();
  }

  /**
   * Characters matched here are drawn half a cell further left by drawChar.
   */
  private boolean isClosingBracket(char c)
  {
    switch (c)
    {
      case '《':
      case '）':
        return true;
      default:
        return false;
    }
  }

  // True for characters that take half a cell.
  public static boolean isWide(short ch)
  {
    return ((ch >= -255) && (ch <= 255)) || ((ch >= 12280) && (ch <= 12300));
  }

  private char normalize(char c)
  {
    for (int i = 0; i < fullWidthPairs.length; i++)
    {
      if (fullWidthPairs[i][0] == c)
      {
        c = fullWidthPairs[i][1];
        break;
      }
    }
    return c;
  }

  public int drawChar(Graphics g, char ch, int x, int y, int color, int shade,
      boolean fastPath)
  {
    // Normalizing before the lookup means full-width marks use the ASCII glyph and, since ASCII
    // codes fall inside isWide's range, advance by only half a cell.
    ch = this.normalize(ch);
    byte[] bitmap = (byte[])this.glyphs.get(new Short((short)ch));
    if (this.isClosingBracket(ch))
    {
      x -= cellSize / 2;
    }
    if ((bitmap != null) && (bitmap.length != 0))
    {
      // The cached path is kept only in STATE_WORLD or state 24; in every other state each glyph
      // is re-rendered and drawn directly.
      if ((fastPath) && ((GameCanvas.gameState == GameCanvas.STATE_WORLD) || (GameCanvas.gameState == 24)))
        ;
      else
        fastPath = false;

      // The key concatenates the character with the decimal colour and shade, so the same glyph in
      // another colour gets its own cached Image.
      String key = "" + ch + color + "" + shade;
      if (fastPath)
      {
        // On a hit the cached Image is drawn and the method returns early. On a miss the glyph is
        // only rendered into the cache further down, and a later call with the same key draws it.
        Image cached = (Image)this.cache.get(key);
        if (cached != null)
        {
          ImageUtil.drawImage(g, cached, x, y, 20);
          return isWide((short)ch) ? cellSize / 2 : cellSize;
        }
      }

      // Render the 1-bit glyph into a buffer one pixel larger on each side,
      // outlining set pixels with the shade colour unless shade is 1.
      color |= -16777216;
      // The buffer is one pixel wider on every side so the outline fits; with fontSize 12 it is 14
      // by 14.
      int span = fontSize + 2;
      this.pixels = new int[span * span];
      for (int j = 0; j < fontSize * fontSize; j++)
      {
        // Bits are read least significant first: pixel j is bit j % 8 of byte j / 8.
        if (((bitmap[(j / 8)] >> j % 8 & 0x1) == 1 ? 1 : 0) != 0)
        {
          // Row and column are each shifted by one into the padded buffer; for fontSize 12, j = 13
          // (row 1, col 1) gives 1*14 + 1 + 1 + 14 = 30, which is row 2, col 2.
          int index = j / fontSize * span + j % fontSize + 1 + span;
          if (shade != 1)
          {
            // Outline pixels get full alpha and only fill empty cells. The glyph colour is written
            // after them, so a set pixel always overrides an outline placed there by a neighbour.
            shade |= -16777216;
            if (this.pixels[(index - 1)] == 0)
              this.pixels[(index - 1)] = shade;
            if (this.pixels[(index + 1)] == 0)
              this.pixels[(index + 1)] = shade;
            if (this.pixels[(index - span)] == 0)
              this.pixels[(index - span)] = shade;
            if (this.pixels[(index + span)] == 0)
              this.pixels[(index + span)] = shade;
          }
          this.pixels[index] = color;
        }
      }
      if (fastPath)
      {
        Image rendered = Image.fromPixels(this.pixels, span, span, true);
        this.cache.put(key, rendered);
      }
      else
      {
        try
        {
          // Any exception from drawPixels is swallowed and the advance is still returned.
          g.drawPixels(this.pixels, 0, span, x, y, span, span, true);
        }
        catch (Exception e)
        {}
        if (isWide((short)ch))
          return cellSize / 2;
      }
      return cellSize;
    }
    // No bitmap for this character, so it is drawn with the system font, with y moved down by the
    // default line height to suit anchor 36.
    g.setColor(color);
    g.drawChar(ch, x, Font.getDefault().getLineHeight() + y, 36);
    // The advance is the default font's width of one full-width character, halved for characters
    // isWide accepts.
    return isWide((short)ch) ? Font.getDefault().stringWidth("国") / 2 : Font.getDefault().stringWidth("国");
  }

  public void clearCache()
  {
    this.cache.clear();
  }

  public void drawString(Graphics g, String text, int x, int y, int color,
      int shade, int align)
  {
    drawChars(g, text.toCharArray(), x, y, color, shade, align, smoothing);
  }

  public void drawChars(Graphics g, char[] chars, int x, int y, int color,
      int shade, int align, boolean fastPath)
  {
    int totalW = 0;
    // The total width is summed before anything is drawn so the anchor can shift the start point.
    for (int i = 0; i < chars.length; i++)
      totalW += (isWide((short)chars[i]) ? cellSize / 2 : cellSize);
    x = ImageUtil.adjustForAnchor(x, totalW, align);
    y = ImageUtil.adjustForOrigin(y, fontSize, align);

    for (int i = 0; i < chars.length; i++)
      x += drawChar(g, chars[i], x, y, color, shade, fastPath);
  }

  // Data: glyph size byte, glyph count short, then per glyph its char code
  // and a size*size/8 byte bitmap.
  public boolean loadFont(byte[] data)
  {
    boolean success = false;
    // A non-null table means a font is already present, so nothing is read. Because the no-arg
    // constructor creates the table, loadFont never reads on such an instance until release()
    // clears it.
    if (this.glyphs != null)
    {
      success = true;
    }
    else
    {
      this.glyphs = new Hashtable();
      ByteArrayInputStream bais = new ByteArrayInputStream(data);
      DataInputStream dis = new DataInputStream(bais);
      try
      {
        fontSize = dis.readByte();
        cellSize = (byte)(fontSize + 1);
        // Each bitmap holds one bit per pixel; a 12-pixel font needs 144 / 8 = 18 bytes.
        int glyphBytes = fontSize * fontSize / 8;
        short count = dis.readShort();
        for (int n = 0; n < count; n++)
        {
          Short ch = new Short(dis.readShort());
          byte[] bmp = new byte[glyphBytes];
          dis.read(bmp);
          this.glyphs.put(ch, bmp);
        }
        success = true;
      }
      catch (Exception e)
      {
        // Read errors leave whatever glyphs were stored before the failure in the table.
        success = false;
      }
    }
    return success;
  }

  public void release()
  {
    // A null table lets the next loadFont call read new font data.
    this.glyphs = null;
    this.pixels = null;
    System.gc();
  }
}

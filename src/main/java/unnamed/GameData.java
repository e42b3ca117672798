/*
 * Static helpers for wrapping, lookups and hit-testing, plus two larger jobs. loadGameData reads a
 * packed settings file into GameCanvas fields. remapPalette recolours a paletted PNG in its bytes:
 * findPaletteChunk locates the palette, replacePaletteColor swaps entries, and
 * writePaletteChecksum runs last so the changed chunk's CRC matches before Image.decode reads it.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public class GameData implements JobConstants {
   static int firstCounter = 0;
   static int secondCounter = 0;

   /**
    * Wraps out-of-range values: below zero becomes max and above max becomes 0, so with max 4, -1
    * gives 4 and 5 gives 0.
    */
   public static byte clampByte(byte value, int max) {
      if(value < 0) {
         value = (byte)max;
      } else if(value > max) {
         value = 0;
      }

      return value < 0?0:value;
   }

   /**
    * Same wrap as clampByte for ints: with max 4, -2 gives 4, 7 gives 0 and 3 stays 3.
    */
   public static int clampInt(int value, int max) {
      if(value >= 0) {
         max = value > max?0:value;
      }

      return max < 0?0:max;
   }

   public static final int indexOf(int value, int[] values) {
      int length = values.length;

      int index;
      for(index = 0; index < length; ++index) {
         if(value == values[index]) {
            return index;
         }
      }

      return -1;
   }

   /**
    * Combines four bytes big-endian, the order PNG uses for chunk lengths; masking with 255 stops
    * sign extension.
    */
   private static final int readBigEndianInt(byte[] data, int offset) {
      return (data[offset] & 255) << 24 | (data[offset + 1] & 255) << 16 | (data[offset + 2] & 255) << 8 | data[offset + 3] & 255;
   }

   public static int getOrZero(int[] values, int index) {
      return index >= 0 && values != null && index < values.length?values[index]:0;
   }

   /**
    * Works on a copy so the caller's bytes stay unchanged. Colours are 0xRRGGBB, toColors must be
    * at least as long as fromColors, and the PNG must hold a palette chunk because that search
    * runs outside the try. A decode failure is logged and yields null.
    */
   public static final Image remapPalette(byte[] png, int[] fromColors, int[] toColors) {
      byte[] copy = new byte[png.length];
      System.arraycopy(png, 0, copy, 0, png.length);
      int[] chunk = new int[]{0, 0, 0};
      findPaletteChunk(copy, chunk);

      for(int i = 0; i < fromColors.length; ++i) {
         replacePaletteColor(copy, chunk, fromColors[i], toColors[i]);
      }

      writePaletteChecksum(copy, chunk);

      Image image;
      try {
         image = Image.decode(copy, 0, png.length);
      } catch (Exception e) {
         GameCanvas.logDebug("getPalettedImage  &&  " + e.toString());
         image = null;
      }

      return image;
   }

   public static short getShortOrZero(short[] values, int index) {
      return index >= 0 && values != null && index < values.length?values[index]:(short)0;
   }

   /**
    * Any read error ends loading quietly, leaving the fields read so far set; with no data the
    * close calls in finally hit null and that exception is swallowed as well.
    */
   public static void loadGameData() {
      ByteArrayInputStream byteStream = null;
      DataInputStream in = null;

      try {
         byte[] data = ImageUtil.loadEncodedBytes(GameView.charDir);
         if(data != null) {
            byteStream = new ByteArrayInputStream(data);
            in = new DataInputStream(byteStream);
            // Layout: a count byte, that many code and label pairs, platform name, two ints joined
            // as the version (1 and 5 give 1.5), build number, one skipped string, channel, server
            // URL, debug flag and base URL.
            byte count = in.readByte();
            GameCanvas.menuCodes = new byte[count];
            GameCanvas.menuItems = new String[count];

            for(int i = 0; i < count; ++i) {
               GameCanvas.menuCodes[i] = in.readByte();
               GameCanvas.menuItems[i] = in.readUTF();
            }

            GameCanvas.platformName = in.readUTF();
            GameCanvas.version = in.readInt() + "." + in.readInt();
            GameCanvas.buildNumber = in.readInt();
            in.readUTF();
            GameCanvas.channel = in.readUTF();
            GameCanvas.serverUrl = in.readUTF();
            GameCanvas.debugMode = in.readBoolean();
            GameCanvas.baseUrl = in.readUTF();
         } else {
            byteStream = null;
            in = null;
         }
      } catch (Exception e) {
         return;
      } finally {
         try {
            in.close();
            byteStream.close();
         } catch (Exception e) {
            ;
         }

      }

   }

   /**
    * Each chunk is a 4-byte length, 4-byte type, data and 4-byte CRC, so a step skips length + 12:
    * an IHDR of length 13 at 8 leads to 33. Fills chunk with data start, data end where the CRC
    * sits, and entry count.
    */
   private static final void findPaletteChunk(byte[] png, int[] chunk) {
      // skip the PNG signature and walk the chunks until the "PLTE" type
      int offset = 8;

      while(png[offset + 4] != 80 || png[offset + 5] != 76 || png[offset + 6] != 84 || png[offset + 7] != 69) {
         offset += readBigEndianInt(png, offset) + 8 + 4;
      }

      int length = readBigEndianInt(png, offset);
      chunk[2] = length / 3;
      chunk[0] = offset + 8;
      chunk[1] = offset + 8 + length;
   }

   /**
    * Replaces only the first palette entry equal to fromColor; if none matches the palette is left
    * as is.
    */
   private static final void replacePaletteColor(byte[] png, int[] chunk, int fromColor, int toColor) {
      byte red = (byte)(fromColor >> 16 & 255);
      byte green = (byte)(fromColor >> 8 & 255);
      byte blue = (byte)(fromColor & 255);
      int offset = chunk[0];

      for(int entry = 0; entry < chunk[2]; offset += 3) {
         if(red == png[offset] && green == png[offset + 1] && blue == png[offset + 2]) {
            png[offset] = (byte)(toColor >> 16 & 255);
            png[offset + 1] = (byte)(toColor >> 8 & 255);
            png[offset + 2] = (byte)(toColor & 255);
            break;
         }

         ++entry;
      }

   }

   /**
    * Edges count as inside: with x 0 and width 10, px 10 hits.
    */
   public static final boolean inRect(int px, int py, int x, int y, int width, int height) {
      return px >= x && px <= x + width && py >= y && py <= y + height;
   }

   /**
    * Strict test on a box reaching left and top behind (x, y) and right and bottom past it; points
    * on its edge miss.
    */
   public static final boolean inRectOffset(int px, int py, int left, int top, int x, int y, int right, int bottom) {
      return px > x - left && px < x + right && py > y - top && py < y + bottom;
   }

   /**
    * False whenever first is null; otherwise String.equals decides, so a null second also gives
    * false.
    */
   public static boolean equalsSafe(String first, String second) {
      return first != null && first != null && first.equals(second);
   }

   /**
    * Copies a classpath resource into a byte array in 128-byte reads; a missing resource or read
    * error prints the trace and returns null.
    */
   public static byte[] readResource(String path) {
      InputStream input = null;
      ByteArrayOutputStream output = null;

      try {
         byte[] buffer = new byte[128];
         input = new Object().getClass().getResourceAsStream(path);
         output = new ByteArrayOutputStream();

         int count;
         while((count = input.read(buffer)) != -1) {
            output.write(buffer, 0, count);
         }

         output.flush();
         return output.toByteArray();
      } catch (Exception e) {
         e.printStackTrace();
         return null;
      } finally {
         try {
            if(output != null) {
               output.close();
            }

            if(input != null) {
               input.close();
            }
         } catch (IOException e) {
            e.printStackTrace();
         }

      }
   }

   // stores the CRC of the palette chunk (type and data) after it
   private static final void writePaletteChecksum(byte[] png, int[] chunk) {
      // The CRC covers the 4 type bytes plus the data: from 4 before the data to the CRC's place.
      int crc = MathUtil.crc32AsInt(png, chunk[0] - 4, chunk[1]);
      png[chunk[1]] = (byte)(crc >> 24 & 255);
      png[chunk[1] + 1] = (byte)(crc >> 16 & 255);
      png[chunk[1] + 2] = (byte)(crc >> 8 & 255);
      png[chunk[1] + 3] = (byte)(crc & 255);
   }
}

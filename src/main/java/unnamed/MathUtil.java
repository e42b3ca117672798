/*
 * Static integer math helpers: an integer square root with a distance built on it, bounded random
 * numbers, a direction flag between two points, a CRC-32 with a lazily built table, and a
 * hand-written UTF-8 encoder. crc32 builds its table on first use and drops it when called with
 * null, so the next call rebuilds it.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.util.Random;

public class MathUtil {
    private static final Random random = new Random();
    private static int[] crcTable;
    private static final short[] emptyShorts = new short[0];

    /**
     * Digit-by-digit binary square root returning floor(sqrt(n)). b starts at 4^10, so results are
     * exact for n below 2^22. For n = 10, the steps at b = 4 and b = 1 give r = 3.
     */
    public static final int integerSqrt(int n) {
        int r = 0;
        int b = 0x100000;

        while (b != 0) {
            int y = r + b;
            r >>= 1;

            if (y <= n) {
                n -= y;
                r += b;
            }

            b >>= 2;
        }

        return r;
    }

    /**
     * Maps a non-negative random int into j..h inclusive by dividing it by one more than MAX_VALUE
     * / (h - j + 1); h must be at least j. For j = 1 and h = 6 the divisor is 357913942, so the
     * quotient is 0..5 and the result 1..6.
     */
    public static final int randomRange(int j, int h) {
        return Math.abs(random.nextInt()) / ((Integer.MAX_VALUE / (h - j + 1)) + 1) + j;
    }

    /**
     * Euclidean distance rounded down by integerSqrt, so that method's range limit applies to the
     * squared distance.
     */
    public static final int distance(int x, int y, int x2, int y2) {
        return integerSqrt((x - x2) * (x - x2) + (y - y2) * (y - y2));
    }

    public static final int chebyshevDistance(int adx, int ady, int bdx, int bdy) {
        return Math.max(Math.abs(adx - bdx), Math.abs(ady - bdy));
    }

    /**
     * Returns 0 when the points are farther apart than range. Otherwise it returns one flag for
     * the dominant axis, with horizontal winning ties: 0x10000 if x1 > x2, else 0x8000;
     * vertically, 0x4000 if y1 > y2, else 0x2000.
     */
    public static int getDirection(int x1, int y1, int x2, int y2, int range) {
        if (distance(x1, y1, x2, y2) <= range) {
            if (Math.abs(x1 - x2) >= Math.abs(y1 - y2)) {
                if (x1 > x2)
                    return 0x10000;
                return 0x8000;
            } else if (y1 > y2)
                return 0x4000;
            return 0x2000;
        }

        return 0;
    }

    /**
     * end is an exclusive index; a null array clears the table and returns 0.
     */
    public static long crc32(byte[] bytes, int start, int end) {
        if (bytes == null) {
            crcTable = null;
            return 0L;
        }

        if (crcTable == null)
            initCrcTable();

        long crc;

        for (crc = 0xFFFFFFFFL; start < end; start++)
            crc = (crc >> 8) ^ (crcTable[(int) ((bytes[start] ^ crc) & 0xFFL)] & 0xFFFFFFFFL);

        return (crc ^ 0xFFFFFFFFL);
    }

    /**
     * Builds the same reflected CRC-32 table as ImageSet's static block, using the polynomial
     * 0xEDB88320.
     */
    private static final void initCrcTable() {
        int s = 256;

        crcTable = new int[s];

        for (int i = 0; i < s; i++) {
            int k = i;

            for (int a = 0; a < 8; a++) {
                if ((k & 0x1) == 1)
                    k = (k >>> 1) ^ 0xEDB88320;
                else
                    k >>>= 1;
            }

            crcTable[i] = k;
        }
    }

    /**
     * Encodes each char on its own into one, two or three UTF-8 bytes chosen by its value; for
     * example, 233 becomes 0xC3 0xA9. Returns null if writing fails.
     */
    public final static byte[] encodeUtf8(String s) {
        ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
        try {
            int charcodes = 0;
            for (int length = s.length(), j = 0; j < length; j++) {
                charcodes = charcodes & 0xffff0000
                        | s.charAt(j) & 0xffff;
                if (charcodes >= 0 && charcodes < 128)
                    bytearrayoutputstream.write((byte) (charcodes & 0xff));
                else if (charcodes > 127 && charcodes < 2048) {
                    bytearrayoutputstream.write((byte) (charcodes >>> 6 & 0x1f | 192));
                    bytearrayoutputstream.write((byte) (charcodes >>> 0 & 0x3f | 128));
                } else if (charcodes > 2047 && charcodes < 65536) {
                    bytearrayoutputstream.write((byte) (charcodes >>> 12 & 0xf | 224));
                    bytearrayoutputstream.write((byte) (charcodes >>> 6 & 0x3f | 128));
                    bytearrayoutputstream.write((byte) (charcodes >>> 0 & 0x3f | 128));
                } else if (charcodes > 65535 && charcodes < 1048575) {
                    bytearrayoutputstream.write((byte) (charcodes >>> 18 & 0x7 | 240));
                    bytearrayoutputstream.write((byte) (charcodes >>> 12 & 0x3f | 128));
                    bytearrayoutputstream.write((byte) (charcodes >>> 6 & 0x3f | 128));
                    bytearrayoutputstream.write((byte) (charcodes >>> 0 & 0x3f | 128));
                }
            }

            bytearrayoutputstream.flush();
            return bytearrayoutputstream.toByteArray();
        } catch (Exception exception) {
        } finally {
            if (bytearrayoutputstream != null) {
                try {
                    bytearrayoutputstream.close();
                } catch (Exception exception1) {
                }
            }
        }
        return null;
    }

    /**
     * Low 32 bits of crc32, so checksums above Integer.MAX_VALUE come out negative.
     */
    public static int crc32AsInt(byte[] bytes, int start, int end) {
        return (int) crc32(bytes, start, end);
    }
}

/*
 * Rebuilds PNG images from a compact stream and keeps them as indexed frames, each optionally with
 * palette-swapped variants or separate element images. load reads two shared chunk blocks and a
 * frame count, then, for each frame, either decodes it through readFrame or steps over it with
 * skipFrame. readFrameBytes assembles a complete PNG byte array from copyFrameHeader (IHDR),
 * writeChunks (palette chunks) and copyChunk (IDAT), and Image.decode turns that array into an
 * image. The shared chunks are kept only while load runs and are cleared at its end. getFrame and
 * getVariantFrame look up element images first, then colour variants, then plain frames.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;

public class ImageSet {
    /**
     * Element images per frame, keyed by the frame index as a decimal string; the table is created
     * when the first frame with elements is read.
     */
    private Hashtable frameElements;
    /**
     * One slot per frame; a slot stays null for frames that were skipped, that have colour
     * variants, or that are stored as elements.
     */
    protected Image[] frames;
    /**
     * Colour variant images per frame, keyed like frameElements; each array holds the variants in
     * stream order.
     */
    private Hashtable colorVariants;
    /**
     * The per-frame ints read by load, kept only until load returns.
     */
    private int[] frameInfo;
    /**
     * Raw bytes from the start of the stream, written verbatim after the IHDR of every non-data
     * frame. writeChunks adds no length, type or CRC to them, so they carry their own chunk
     * framing.
     */
    private byte[] firstSharedChunk;
    /**
     * Second such block, written right after the first.
     */
    private byte[] secondSharedChunk;
    /**
     * Lookup table for the reflected CRC-32 that PNG uses, built once in the static block.
     */
    private static int[] crcTable;

    /**
     * Table-driven CRC-32 over len bytes starting at off, processing one byte per table lookup;
     * this is the checksum PNG stores after each chunk's type and data.
     */
    public static long crc32(byte[] data, int off, int len) {
        int crc = 0xFFFFFFFF;
        while (--len >= 0)
            crc = (crc >>> 8) ^ crcTable[(data[off++] ^ crc) & 0xFF];

        // Final inversion, then masking to 0..0xFFFFFFFF so the value fits a long without sign
        // extension.
        return (long) (crc ^ 0xFFFFFFFF) & 0xFFFFFFFFL;
    }

    static {
        // Each entry is the byte value i run through eight shift rounds with the polynomial
        // 0xEDB88320.
        crcTable = new int[256];

        for (int i = 0; i < 256; i++) {
            int r = i;
            int k = 8;

            while (--k >= 0) {
                if ((r & 1) != 0)
                    r = (r >>> 1) ^ 0xEDB88320;
                else
                    r >>>= 1;
            }

            crcTable[i] = r;
        }
    }

    // Reads past a frame without decoding it
    private final void skipFrame(DataInputStream in, int frmId) throws IOException {
        // Consumes 13 bytes, then an int length and that many bytes. The variant and element
        // sections after that are read in the same order readFrame uses, which keeps the stream
        // aligned for the next frame.
        in.skipBytes(13);
        in.skipBytes(in.readInt());

        final byte nrSprite = in.readByte();

        if (nrSprite > 0) {
            final byte nrSpite = in.readByte();
            in.skipBytes(nrSpite * 4); // colour keys
            // Each of the nrSprite variants holds one replacement int per key, so the section is
            // nrSprite * nrSpite ints.
            in.skipBytes((nrSprite * nrSpite) * 4); // replacement colours of each variant
        }

        final byte aframe = in.readByte();

        if (aframe > 0) {
            for (int k = 0; k < aframe; k++) {
                // Each element is again 13 bytes followed by an int-prefixed block.
                in.skipBytes(13);
                in.skipBytes(in.readInt());
            }
        }
    }

    /**
     * Reads a block prefixed by an unsigned short length and emits it as an IDAT chunk; the four
     * bytes reserved at the front of bb receive the type, so the chunk goes out as length, type,
     * data. The CRC is copied from the stream rather than computed, so the stored value must
     * already cover "IDAT" plus the data.
     */
    private void copyChunk(DataInputStream in, DataOutputStream out) throws IOException {
        final byte[] bb = new byte[in.readUnsignedShort() + 4];
        in.readFully(bb, 4, bb.length - 4);
        System.arraycopy(new byte[]{'I', 'D', 'A', 'T'}, 0, bb, 0, 4);
        // bb.length - 4 is the data length alone, because PNG's length field excludes the type.
        out.writeInt(bb.length - 4);
        out.write(bb); // chunk data
        out.writeInt(in.readInt()); // original crc
    }

    /**
     * A data frame takes its palette chunks from the stream; any other frame uses the shared
     * blocks from load, and nothing is written once those blocks are null.
     */
    private void writeChunks(boolean isDataFrame, DataInputStream in, DataOutputStream out) throws IOException {
        if (!isDataFrame) {
            if (this.firstSharedChunk != null)
                out.write(this.firstSharedChunk);

            if (this.secondSharedChunk != null)
                out.write(this.secondSharedChunk);
        } else {
            // PLTE data comes with a signed short length prefix; the CRC is computed over type
            // plus data, as PNG requires.
            byte[] bb = new byte[in.readShort()];
            in.readFully(bb);

            byte[] b2 = new byte[bb.length + 4];
            System.arraycopy(new byte[]{'P', 'L', 'T', 'E'}, 0, b2, 0, 4);
            System.arraycopy(bb, 0, b2, 4, bb.length);

            int crc = (int) crc32(b2, 0, b2.length);

            out.writeInt(bb.length);
            out.write(b2);
            out.writeInt(crc);

            // tRNS data comes with a single signed byte as its length and is framed the same way.
            bb = new byte[in.readByte()];
            in.readFully(bb);

            b2 = new byte[bb.length + 4];
            System.arraycopy(new byte[]{'t', 'R', 'N', 'S'}, 0, b2, 0, 4);
            System.arraycopy(bb, 0, b2, 4, bb.length);
            crc = (int) crc32(b2, 0, b2.length);

            out.writeInt(bb.length);
            out.write(b2);
            out.writeInt(crc);
        }
    }

    /**
     * Decodes frame frmId. readFrameBytes first yields a complete PNG, then a variant count byte
     * decides whether that PNG is decoded directly or remapped into colour variants. Any exception
     * is printed and ends the reading of this frame.
     */
    private final void readFrame(DataInputStream in, int frmId) {
        try {
            final byte[] ff = readFrameBytes(in);
            int colorChunkData;

            // For example, a count of 2 with 3 keys reads 3 key ints, then 3 ints for the first
            // variant and 3 for the second, giving two images built from the same PNG bytes.
            if ((colorChunkData = in.readByte()) > 0) {
                if (this.colorVariants == null) {
                    this.colorVariants = new Hashtable();
                }
                final byte nrCL = in.readByte();
                final int[] colorChunk = new int[nrCL];

                for (int c = 0; c < colorChunk.length; c++)
                    colorChunk[c] = in.readInt();

                final Image[] variants = new Image[colorChunkData];
                String key = "" + frmId;

                // The array is registered before it is filled, so a failure part way through
                // leaves null entries in it.
                this.colorVariants.put(key, variants);
                for (int k = 0; k < colorChunkData; k++) {
                    final int[] tmpC = new int[colorChunk.length];

                    for (int c = 0; c < tmpC.length; c++)
                        tmpC[c] = in.readInt();

                    // ff is the same byte array for every variant; only the replacement ints
                    // passed to GameData.remapPalette differ.
                    final Image iz = GameData.remapPalette(ff, colorChunk, tmpC);

                    variants[k] = iz;
                }
            } else {
                this.frames[frmId] = Image.decode(ff, 0, ff.length);
            }

            // An element section follows in both cases; each element is another full frame read
            // through readFrameBytes.
            byte elementCount = in.readByte();
            if (elementCount > 0) {
                // A frame with elements drops its own image, so callers must ask getVariantFrame
                // for an element index.
                this.frames[frmId] = null;
                if (this.frameElements == null) {
                    this.frameElements = new Hashtable();
                }

                String k = String.valueOf(frmId);
                Image[] img_elm = new Image[elementCount];

                for (int m = 0; m < elementCount; m++) {
                    byte[] dta = this.readFrameBytes(in);
                    img_elm[m] = Image.decode(dta, 0, dta.length);
                }

                this.frameElements.put(k, img_elm);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unpacks one packed int into the PNG IHDR fields and writes "IHDR", its 13 data bytes and
     * their CRC. Bits 1-4, 5-8, 9-11 and 12 give type, rot, frm and fps; bit 13 marks a data
     * frame, and that flag is returned.
     */
    private boolean copyFrameHeader(DataInputStream in, DataOutputStream out) throws IOException {
        final int ffHead = in.readInt();
        final int type = ffHead >> 1 & 15;
        final int rot = ffHead >> 5 & 15;
        final int frm = ffHead >> 9 & 7;
        final int fps = ffHead >> 12 & 1;

        final boolean isDataFrame = ((ffHead >> 13) & 1) == 1;

        int ffDX;
        int ffDY;

        // With bit 0 set, width takes the 16 bits from bit 14 up and height comes from an extra
        // short. Otherwise both are 9 bits (0-511), width in bits 14-22 and height in bits 23-31;
        // for example, 0x08080000 gives width 32 and height 16.
        if (((ffHead & 1) == 1)) {
            ffDY = in.readShort();
            ffDX = ffHead >> 14 & 65535;
        } else {
            ffDX = ffHead >> 14 & 511;
            ffDY = ffHead >> 23 & 511;
        }

        final ByteArrayOutputStream byteout = new ByteArrayOutputStream();
        final DataOutputStream out2 = new DataOutputStream(byteout);

        out2.write(new byte[]{'I', 'H', 'D', 'R'});

        out2.writeInt(ffDX);
        out2.writeInt(ffDY);
        // These five bytes fill IHDR's bit depth, colour type, compression (always 0), filter and
        // interlace slots, in that order.
        out2.writeByte(type);
        out2.writeByte(rot);
        out2.writeByte(0);
        out2.writeByte(frm);
        out2.writeByte(fps);

        out2.flush();
        byteout.flush();

        final byte[] b2 = byteout.toByteArray();

        out2.close();
        byteout.close();

        out.write(b2);
        // The CRC covers the 17 bytes of type and data, as PNG requires.
        out.writeInt((int) crc32(b2, 0, b2.length));
        return isDataFrame;
    }

    /**
     * Output order is signature, IHDR, palette chunks, one IDAT, then IEND; the stream must be
     * positioned at a frame header.
     */
    private byte[] readFrameBytes(DataInputStream in) throws IOException {
        final ByteArrayOutputStream bout = new ByteArrayOutputStream();
        final DataOutputStream out = new DataOutputStream(bout);
        // the PNG signature and the IHDR chunk's length
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 0, 0, 0, 13});

        final boolean isDataFrame = copyFrameHeader(in, out);
        writeChunks(isDataFrame, in, out);

        copyChunk(in, out);
        // the IEND chunk
        out.write(new byte[]{0, 0, 0, 0, 'I', 'E', 'N', 'D', (byte) 0xAE, 0x42, 0x60, (byte) 0x82});
        out.flush();
        bout.flush();

        final byte[] abyte0 = bout.toByteArray();

        out.close();

        bout.close();

        return abyte0;
    }

    public int getFrameCount() {
        return (frames != null ? frames.length : 0);
    }

    /**
     * Returns variant 0 of frame frmid; any exception from that lookup, such as an index outside
     * frames, falls back to frame 0.
     */
    public final Image getFrame(int frmid) {
        Image v = null;

        try {
            v = getVariantFrame(frmid, 0);
        } catch (Exception e) {
            v = getVariantFrame(0, 0);
        }

        return v;
    }

    /**
     * When elmn is out of range for the array found, the method falls back to frames[frmid], which
     * can be null for frames stored as elements or variants.
     */
    public final Image getVariantFrame(int frmid, int elmn) {
        if (frames == null) {
            return null;
        } else {
            // A frame stored as elements has no image of its own; elmn picks the element.
            final Image[] parts = frameElements != null ? (Image[]) frameElements.get(String.valueOf(frmid)) : null;
            if (parts != null && elmn < parts.length && elmn >= 0)
                return parts[elmn];
            if (colorVariants != null) {
                final String str = String.valueOf(frmid);

                if (!colorVariants.containsKey(str)) {
                    return frames[frmid];
                } else {
                    final Image[] elements;
                    final Object obj = colorVariants.get(str);

                    if (obj != null) {
                        if (elmn < (elements = (Image[]) obj).length && elmn >= 0) {
                            return elements[elmn];
                        }

                        return frames[frmid];
                    }
                }
            }
        }

        return frames[frmid];
    }

    /**
     * Indexes outside frames are ignored; frames must already be set.
     */
    public final void setFrame(int frmid, Image img) {
        if (frmid >= 0 && frmid < frames.length)
            frames[frmid] = img;
    }

    /**
     * Cuts a horizontal strip into square res-by-res frames taken from its top rows. A
     * 96-pixel-wide strip with res 32 gives three frames copied from x = 0, 32 and 64; any width
     * beyond a multiple of res is dropped.
     */
    public void splitSheet(Image img, int res) {
        this.frames = new Image[img.getWidth() / res];

        for (int k = 0; k < this.frames.length; k++) {
            this.frames[k] = Image.create(res, res);
            ImageUtil.drawImageRegion(this.frames[k].getGraphics(), img, k * res, 0, res, res, 0, 0, 0, 20);
        }
    }

    public final void load(DataInputStream in) throws IOException {
        load(in, null);
    }

    /**
     * yy lists 1-based frame numbers to decode and every other frame is skipped; numbers outside 1
     * to the frame count are ignored. With yy {1, 3}, frames 0 and 2 are decoded, and a null yy
     * decodes all frames.
     */
    public final void load(DataInputStream in, int[] yy) throws IOException {
        // Both shared blocks are read with signed short lengths before the frame count.
        this.firstSharedChunk = new byte[in.readShort()];
        in.readFully(this.firstSharedChunk);
        this.secondSharedChunk = new byte[in.readShort()];
        in.readFully(this.secondSharedChunk);

        final short nrFrm = in.readShort();
        this.frames = new Image[nrFrm];
        this.frameInfo = new int[nrFrm];

        for (int k = 0; k < nrFrm; k++) {
            this.frameInfo[k] = in.readInt();
        }

        boolean tmpBools[];
        if (yy != null)
            tmpBools = new boolean[nrFrm];
        else
            tmpBools = null;

        if (yy != null) {
            for (int k = 0; k < yy.length; k++) {
                int i = yy[k] - 1;

                if (i >= 0 && i < tmpBools.length)
                    tmpBools[i] = true;
            }
        }

        // Frames must be read in stream order, because each one's size is only known by parsing
        // it.
        for (int k = 0; k < nrFrm; k++)
            if (tmpBools == null)
                readFrame(in, k);
            else if (tmpBools[k])
                readFrame(in, k);
            else
                skipFrame(in, k);

        // Once these are cleared, later readFrameBytes calls write no palette chunks for non-data
        // frames.
        this.firstSharedChunk = this.secondSharedChunk = null;
        this.frameInfo = null;
    }

    public final void setFrames(Image[] frm) {
        this.frames = frm;
    }
}

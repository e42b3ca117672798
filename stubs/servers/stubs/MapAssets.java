/*
 * Placeholder maps for the stand-in game server (GameServer): two small square maps, one tile
 * set of plain coloured tiles and a minimap picture per map, in the byte layouts the client reads
 * (TileMap.loadMapData for a map, TileMap.loadTileset with ImageSet.load for a tile set, a PNG
 * for the 4200 picture). The server hands these out through 5000 and 4200 when the client lacks
 * them; `main` writes them as asset container files (int length*2, then every byte inverted, as
 * ImageUtil.loadEncodedBytes reads them) for a client that ships its own placeholder map.
 * Not the game's maps: plain made-up placeholders.
 */
package stubs;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public final class MapAssets {

    /** Pixel size of a tile (GameView.pixelSize). */
    public static final int TILE = 32;
    /**
     * The maps' ids. The client looks a map's picture up as png/<id>, so they stay clear of the
     * small ids of its interface pictures.
     */
    public static final int VILLAGE = 1001;
    public static final int FIELD = 1002;
    /** The one tile set both maps use. */
    public static final int TILESET_ID = 1;

    public static final int GRASS = 0;
    public static final int PATH = 1;
    public static final int WALL = 2;
    public static final int WATER = 3;
    public static final int PORTAL = 4;
    public static final int DARK_GRASS = 5;
    /** Colour of each frame of the tile set, in frame order. */
    static final int[] COLOURS = {0x4CAF50, 0xD2B48C, 0x777777, 0x2060C0, 0x9040C0, 0x2E7D32};
    static final boolean[] BLOCKED = {false, false, true, true, false, false};

    /**
     * A map: its id, name and tile frames (row by row). Square, so columns == rows. The client's
     * camera needs a map at least a screen wide (666 game pixels on the landscape phone), else the
     * ground is drawn off from the roles and taps: 21 tiles.
     */
    public static final class MapDef {
        public final int id;
        public final String name;
        public final int size;
        public final int[][] frames;

        MapDef(int id, String name, int size) {
            this.id = id;
            this.name = name;
            this.size = size;
            this.frames = new int[size][size];
        }

        public boolean walkable(int x, int y) {
            return x >= 0 && y >= 0 && x < size && y < size && !BLOCKED[frames[y][x]];
        }
    }

    private MapAssets() {
    }

    /** Map 1: a walled village with a pond, a path and a portal on the east side. */
    public static MapDef village() {
        MapDef m = new MapDef(VILLAGE, "新手村", 21);
        fill(m, GRASS);
        for (int x = 1; x < 19; x++) {
            m.frames[10][x] = PATH;
        }
        for (int y = 13; y < 16; y++) {
            for (int x = 3; x < 7; x++) {
                m.frames[y][x] = WATER;
            }
        }
        m.frames[10][18] = PORTAL;
        return m;
    }

    /** Map 2: a darker field with a portal on the west side. */
    public static MapDef field() {
        MapDef m = new MapDef(FIELD, "城郊", 21);
        fill(m, DARK_GRASS);
        for (int x = 1; x < 19; x++) {
            m.frames[10][x] = PATH;
        }
        for (int y = 4; y < 7; y++) {
            m.frames[y][12] = WALL;
        }
        m.frames[10][1] = PORTAL;
        return m;
    }

    private static void fill(MapDef m, int inner) {
        for (int y = 0; y < m.size; y++) {
            for (int x = 0; x < m.size; x++) {
                boolean edge = x == 0 || y == 0 || x == m.size - 1 || y == m.size - 1;
                m.frames[y][x] = edge ? WALL : inner;
            }
        }
    }

    /**
     * The map as TileMap.loadMapData reads it: byte tile-set count, the ids as shorts; byte
     * reference count (none); byte columns, byte rows; one int per cell, row by row (bits 21-27
     * tile set, bits 13-20 frame, bit 31 blocked); short object count (none).
     */
    public static byte[] mapBytes(MapDef m) {
        try {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(buf);
            out.writeByte(1);
            out.writeShort(TILESET_ID);
            out.writeByte(0);
            out.writeByte(m.size);
            out.writeByte(m.size);
            for (int y = 0; y < m.size; y++) {
                for (int x = 0; x < m.size; x++) {
                    int f = m.frames[y][x];
                    out.writeInt((TILESET_ID << 21) | (f << 13) | (BLOCKED[f] ? 1 << 31 : 0));
                }
            }
            out.writeShort(0);
            out.flush();
            return buf.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The tile set as TileMap.loadTileset reads it: int type id 0 (category 0: one sheet cut
     * into TILE-wide cells), short width, short height, byte table count (none); then
     * ImageSet.load: two shared chunks (empty), short frame count 1, int frame info, and the
     * frame: int header (bit 0 clear; bits 1-4 bit depth, 5-8 colour type, 9-11 filter, 12
     * interlace, bit 13 clear = no own palette chunks, bits 14-22 width, 23-31 height), the
     * image data chunk (u16 length, zlib data, int CRC of "IDAT" and the data), byte 0 (no
     * colour variants), byte 0 (no elements).
     */
    public static byte[] tilesetBytes() {
        try {
            int w = TILE * COLOURS.length;
            int h = TILE;
            int[] rgb = new int[w * h];
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    int c = COLOURS[x / TILE];
                    // a darker rim so the grid shows
                    boolean rim = x % TILE == 0 || y == 0;
                    rgb[y * w + x] = rim ? (c >> 1) & 0x7F7F7F : c;
                }
            }
            byte[] idat = zlib(w, h, rgb);
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(buf);
            out.writeInt(0);
            out.writeShort(TILE);
            out.writeShort(TILE);
            out.writeByte(0);
            out.writeShort(0);
            out.writeShort(0);
            out.writeShort(1);
            out.writeInt(0);
            out.writeInt((8 << 1) | (2 << 5) | (w << 14) | (h << 23));
            out.writeShort(idat.length);
            out.write(idat);
            out.writeInt(crc("IDAT", idat));
            out.writeByte(0);
            out.writeByte(0);
            out.flush();
            return buf.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The map picture (minimap) as a PNG: scale pixels per tile, each tile its colour. */
    public static byte[] minimapPng(MapDef m, int scale) {
        int w = m.size * scale;
        int[] rgb = new int[w * w];
        for (int y = 0; y < w; y++) {
            for (int x = 0; x < w; x++) {
                rgb[y * w + x] = COLOURS[m.frames[y / scale][x / scale]];
            }
        }
        return png(w, w, rgb);
    }

    static byte[] png(int w, int h, int[] rgb) {
        try {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(buf);
            out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
            ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
            DataOutputStream hd = new DataOutputStream(ihdr);
            hd.writeInt(w);
            hd.writeInt(h);
            hd.write(new byte[] {8, 2, 0, 0, 0});
            chunk(out, "IHDR", ihdr.toByteArray());
            chunk(out, "IDAT", zlib(w, h, rgb));
            chunk(out, "IEND", new byte[0]);
            out.flush();
            return buf.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
        out.writeInt(data.length);
        out.writeBytes(type);
        out.write(data);
        out.writeInt(crc(type, data));
    }

    private static int crc(String type, byte[] data) {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes(java.nio.charset.StandardCharsets.US_ASCII));
        crc.update(data);
        return (int) crc.getValue();
    }

    /** RGB rows, each behind filter byte 0, deflated. */
    private static byte[] zlib(int w, int h, int[] rgb) {
        byte[] raw = new byte[h * (1 + 3 * w)];
        int p = 0;
        for (int y = 0; y < h; y++) {
            raw[p++] = 0;
            for (int x = 0; x < w; x++) {
                int c = rgb[y * w + x];
                raw[p++] = (byte) (c >> 16);
                raw[p++] = (byte) (c >> 8);
                raw[p++] = (byte) c;
            }
        }
        Deflater d = new Deflater(9);
        d.setInput(raw);
        d.finish();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] part = new byte[4096];
        while (!d.finished()) {
            out.write(part, 0, d.deflate(part));
        }
        d.end();
        return out.toByteArray();
    }

    /** The asset container ImageUtil.loadEncodedBytes reads: int length*2, every byte inverted. */
    public static byte[] container(byte[] data) {
        byte[] out = new byte[4 + data.length];
        int n = data.length << 1;
        out[0] = (byte) (n >> 24);
        out[1] = (byte) (n >> 16);
        out[2] = (byte) (n >> 8);
        out[3] = (byte) n;
        for (int i = 0; i < data.length; i++) {
            out[4 + i] = (byte) ~data[i];
        }
        return out;
    }

    /**
     * Writes the placeholder assets under DIR: MAPDIR/1.map, MAPDIR/2.map and TILEDIR/1.tpx as
     * containers, PNGDIR/1 and PNGDIR/2 (map pictures) as containers of PNG bytes.
     * Arguments: DIR [MAPDIR [TILEDIR [PNGDIR]]], defaults "map", "tpx", "png".
     */
    public static void main(String[] args) throws IOException {
        File dir = new File(args.length > 0 ? args[0] : "target/placeholder-assets");
        String mapDir = args.length > 1 ? args[1] : "map";
        String tileDir = args.length > 2 ? args[2] : "tpx";
        String pngDir = args.length > 3 ? args[3] : "png";
        for (MapDef m : new MapDef[] {village(), field()}) {
            write(new File(dir, mapDir + "/" + m.id + ".map"), container(mapBytes(m)));
            write(new File(dir, pngDir + "/" + m.id), container(minimapPng(m, 4)));
        }
        write(new File(dir, tileDir + "/" + TILESET_ID + ".tpx"), container(tilesetBytes()));
    }

    private static void write(File f, byte[] data) throws IOException {
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(data);
        }
        System.out.println(f.getPath() + " (" + data.length + " bytes)");
    }
}

/*
 * Holds one animation's frames and its sequences, and draws the frame that a caller-held position
 * selects. A sequence is a list of [frame index, duration] entries. Callers keep the playback
 * state in a short array: sequence, position in the sequence, and ticks spent on the current
 * entry. `setSequence`, `advance` and the draw methods read or update that array. Images are
 * looked up in AnimationLoader.cache through keys taken from `loadedKeys` after `load` or
 * `loadWith` has run, and from the shared AnimationLoader.keys otherwise.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public class SpriteAnimation {
    /**
     * Swaps the transform codes in pairs: 0 with 2, 1 with 3, 4 with 5, and 6 with 7.
     */
    public static final byte[] flipOrder = { 2, 3, 0, 1, 5, 4, 7, 6 };
    /**
     * Indexed [part transform][flip]; row 0 leaves a code unchanged, and each row is a permutation
     * of 0..7.
     */
    public static final byte[][] mirrorOrder = {
            {0, 1, 2, 3, 4, 5, 6, 7}, {1, 0, 3, 2, 5, 4, 7, 6},
            {2, 3, 0, 1, 6, 7, 4, 5}, {3, 2, 1, 0, 7, 6, 5, 4},
            {4, 6, 5, 7, 0, 2, 1, 3}, {5, 7, 4, 6, 1, 3, 0, 2},
            {6, 4, 7, 5, 2, 0, 3, 1}, {7, 5, 6, 4, 3, 1, 2, 0}
    };
    AnimationFrame[] frames;
    private byte[][][] frameParts;
    private java.util.Vector loadedKeys = new java.util.Vector();
    private boolean loaded = false;

    /**
     * The cache key is the texture slot followed by the key without its first four characters. On
     * a miss the frames are cached for that slot; if that fails, a request is sent and null is
     * returned, so the part is skipped until a later draw finds it.
     */
    private Image findSprite(String key, int baseSlot, int category) {
        Object image = AnimationLoader.cache.get((baseSlot - 1 + AnimationLoader.animIds[category]) + key.substring(4));
        int textureSlot = baseSlot - 1 + AnimationLoader.animIds[category];
        if (image == null) {
            if (AnimationLoader.cacheFramesFor(textureSlot, category))
                image = AnimationLoader.cache.get(textureSlot + key.substring(4));
            else {
                GameCanvas.connection.sendItemUse(6, textureSlot);
                return null;
            }
        }
        return (Image) image;
    }

    /**
     * Mutates the caller's array: an out-of-range sequence or position resets to 0.
     */
    private void clampIndex(short[] index) {
        if (index[0] >= frameParts.length || index[0] < 0)
            index[0] = 0;
        if (index[1] >= frameParts[index[0]].length)
            index[1] = 0;
    }

    public Image getSprite(int i) {
        String key = (String) (loaded ? loadedKeys.elementAt(i) : AnimationLoader.keys.elementAt(i));
        Object img = AnimationLoader.cache.get(key);
        return img == null ? null : (Image) img;
    }

    /**
     * The slot is computed once and stored back into `attrs`. Category 0 uses group*4+1, with 2
     * more when `attrs[0]` is 4 and 1 more when it is 5. Category 1 also adds `attrs[1]`*20.
     */
    public Image resolveSprite(String key, byte[] attrs) {
        Image img = null;
        if (attrs != null) {
            if (key.startsWith("" + AnimationLoader.animIds[0])) {
                if (attrs[3] == 0) {
                    attrs[3] = (byte) (Unit.frameGroup(attrs[0]) * 4 + 0 + 1);
                    if (attrs[0] > 3)
                        attrs[3] += (byte) ((attrs[0] - 3) % 2 + 1);
                }
                img = findSprite(key, attrs[3], 0);
            }
            if (key.startsWith("" + AnimationLoader.animIds[1])) {
                if (attrs[7] == 0) {
                    attrs[7] = (byte) (Unit.frameGroup(attrs[0]) * 4 + attrs[1] * 20 + 1);
                    if (attrs[0] > 3)
                        attrs[7] += (byte) ((attrs[0] - 3) % 2 + 1);
                }
                img = findSprite(key, attrs[7], 1);
            }
            // Any key without a slot image, or any call with null `attrs`, falls back to a plain
            // cache lookup.
            if (img != null) return img;
        }
        img = (Image) AnimationLoader.cache.get(key);
        return img;
    }

    /**
     * Only the cache entries are dropped; `loadedKeys` keeps its contents.
     */
    public void removeLoaded() {
        for (int i = 0; i < loadedKeys.size(); i++) {
            String key = (String) loadedKeys.elementAt(i);
            AnimationLoader.cache.remove(key);
        }
    }

    public void drawAt(int flip, int y) {
        if (frames == null || frameParts == null) return;
        drawSequence(flip, y, 0, 0, false);
    }

    public void drawSequence(int flip, int y, int seq, int flipFlag, boolean force) {
        if (frames == null || frameParts == null || frameParts.length <= 0) return;
        if (seq >= frameParts.length)
            seq = frameParts.length - 1;
        try {
            int totalFrames = 0;
            int seqFrames = 0;
            // This sums the durations as a negative number. Java's remainder takes the sign of the
            // dividend, so a counter of 7 with durations 2 and 3 gives 7 % -5 = 2. An all-zero
            // sequence throws here and is caught, so nothing is drawn.
            for (int j = 0; j < frameParts[seq].length; j++)
                totalFrames -= frameParts[seq][j][1];
            seqFrames = force ? 0 : GameCanvas.frameCounter % totalFrames;
            // pick the entry whose duration covers the current tick
            int loc = -1;
            // With remaining tick 2 and durations 2 and 3, the first step leaves 0 and the second
            // leaves -3, so index 1 is picked.
            for (int i = 0; i < frameParts[seq].length; i++)
                if ((seqFrames -= frameParts[seq][i][1]) < 0) {
                    loc = i;
                    break;
                }
            // If no entry absorbs the tick, the leftover count becomes the index, which drops to 0
            // when it is beyond the list.
            if (loc < 0)
                loc = seqFrames;
            if (loc >= frameParts[seq].length)
                loc = 0;
            // frame indices are stored as unsigned bytes
            int frameIndex = frameParts[seq][loc][0];
            if (frameIndex < 0)
                frameIndex += 256;
            frames[frameIndex].drawParts(GameCanvas.screen, flip, y, flipFlag, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void drawFrameAt(int f, int y, short[] index, byte flip) {
        if (frames == null || frameParts == null) return;
        clampIndex(index);
        int frameIndex = frameParts[index[0]][index[1]][0];
        if (frameIndex < 0)
            frameIndex += 256;
        frames[frameIndex].drawParts(GameCanvas.screen, f, y, flip, this);
    }

    public void drawFrameFlipped(int f, int y, short[] index, boolean flip) {
        if (frames == null || frameParts == null) return;
        clampIndex(index);
        int frameIndex = frameParts[index[0]][index[1]][0];
        if (frameIndex < 0)
            frameIndex += 256;
        frames[frameIndex].drawPartsFlipped(GameCanvas.screen, f, y, flip, this);
    }

    public void drawFrameWithSprites(Graphics screen, int f, int y, short[] index, boolean flip, byte[] attrs) {
        if (frames == null || frameParts == null) return;
        clampIndex(index);
        int frameIndex = frameParts[index[0]][index[1]][0];
        if (frameIndex < 0)
            frameIndex += 256;
        frames[frameIndex].drawPartsWithSprites(screen, loaded ? loadedKeys : AnimationLoader.keys, f, y, flip, attrs, this);
    }

    /**
     * The stream holds a short frame count; for each frame, an unsigned byte part count and per
     * part three shorts and a byte. Then come a byte sequence count; for each sequence, a byte
     * entry count and per entry a short frame index kept as one byte, plus a byte duration. An
     * IOException leaves the arrays partly filled.
     */
    public void readFrames(DataInputStream dis) {
        try {
            short count = dis.readShort();
            GameCanvas.logDebug("一共有几帧:  " + count);
            frames = new AnimationFrame[count];
            for (int i = 0; i < count; i++) {
                int parts = dis.readUnsignedByte();
                frames[i] = new AnimationFrame();
                frames[i].parts = new short[parts][4];
                for (int j = 0; j < parts; j++) {
                    frames[i].parts[j][0] = dis.readShort();
                    frames[i].parts[j][1] = dis.readShort();
                    frames[i].parts[j][2] = dis.readShort();
                    frames[i].parts[j][3] = (short) dis.readByte();
                }
            }
            short m = (short) dis.readByte();
            frameParts = new byte[m][][];
            for (int i = 0; i < m; i++) {
                short n = dis.readByte();
                frameParts[i] = new byte[n][2];
                for (int j = 0; j < n; j++) {
                    frameParts[i][j][0] = (byte) dis.readShort();
                    frameParts[i][j][1] = dis.readByte();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void setSequence(short[] index, short seq) {
        // Out-of-range sequences are ignored. Re-selecting the current sequence keeps its position
        // and tick.
        if (seq >= frameParts.length || seq < 0) return;
        if (index[0] != seq) {
            index[0] = seq;
            index[1] = 0;
            index[2] = 0;
        }
    }

    public boolean load(String key) {
        ByteArrayInputStream is = null;
        DataInputStream dis = null;
        // The last character of the key is replaced with "sp", so "walk1" reads "walksp".
        String name = key.substring(0, key.length() - 1) + "sp";
        try {
            // Set before reading, so key lookups switch to `loadedKeys` even when loading fails.
            loaded = true;
            byte[] data = ImageUtil.loadEncodedBytes(name);
            is = new ByteArrayInputStream(data);
            dis = new DataInputStream(is);
            AnimationLoader.loadKeys(dis, loadedKeys);
            GameCanvas.logDebug(name + ":  " + dis.readByte());
            readFrames(dis);
            return true;
        } catch (Exception e) {
            GameCanvas.logDebug("Load " + name + ".." + e.getMessage());
            return false;
        } finally {
            try {
                if (is != null)
                    is.close();
                if (dis != null)
                    dis.close();
            } catch (Exception e) {
            }
        }
    }

    public boolean loadWith(Image[] imgs, short[] index, DataInputStream dis) {
        try {
            loaded = true;
            AnimationLoader.loadKeysWithImages(imgs, index, dis, loadedKeys);
            GameCanvas.logDebug(":  " + dis.readByte());
            readFrames(dis);
            return true;
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Durations 2 and 3: two calls move from entry 0 to entry 1, and three more wrap to 0 and
     * return true, signalling that the sequence finished.
     */
    public boolean advance(short[] bodyState) {
        if (++bodyState[2] >= frameParts[bodyState[0]][bodyState[1]][1]) {
            bodyState[2] = 0;
            bodyState[1]++;
            if (bodyState[1] >= frameParts[bodyState[0]].length) {
                bodyState[1] = 0;
                return true;
            }
        }
        return false;
    }

    /**
     * True when the next `advance` will wrap: on the last entry with one tick left, such as entry
     * 1 at tick 2 with duration 3.
     */
    public boolean isLastFrame(short[] bodyState) {
        return bodyState[1] + 1 >= frameParts[bodyState[0]].length &&
                ((bodyState[2] + 1) >= frameParts[bodyState[0]][bodyState[1]][1]);
    }

}

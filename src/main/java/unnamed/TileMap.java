/*
 * Loads a binary map (tileset ids, frame blanking lists, a packed flag per tile, packed object
 * codes), takes each tileset from local files or asks the server for it, and renders the ground.
 * The ground lives in an off-screen page that wraps like a ring. After initBuffers the first
 * updateView draws the whole visible tile range, and later calls redraw only newly exposed columns
 * and rows before copying the page to the screen in up to four pieces. Animated objects, markers,
 * effects and signs go straight to the screen. A map must be loaded before refresh or render does
 * anything, and the camera is static and shared.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.lang.reflect.Array;
import java.util.Hashtable;
import java.util.Vector;

public class TileMap implements JobConstants {

    /**
     * World scroll position in pixels. It is static, so it is shared by every instance and read as
     * TileMap.cameraX by Npc.
     */
    static int cameraX;
    static int cameraY;
    /**
     * Size of the wrapped off-screen page in whole tiles, set by initBuffers. Cell and object
     * drawing place things at positions taken modulo these values.
     */
    int pageWidth;
    int pageHeight;
    /**
     * Parallel arrays indexed by label, each labelCount long and filled by readLabels; a position
     * is a linear tile index.
     */
    public short[] labelPositions;
    String[] labelTexts;
    short[] labelIds;
    byte[] labelTypes;
    byte[] labelFlags;
    public byte labelCount;
    /**
     * Each entry as drawEffects reads it: [0] is frame*10000 + sprite id, [1] is a linear tile
     * index, and [2] is passed on to drawSpriteAt.
     */
    short[][] effectEntries;
    /**
     * Indexed [row][col]. Bit 31 marks a blocked cell, bits 28-30 hold the draw transform, 21-27
     * the tileset id and 13-20 the frame. A value of -1 is an empty cell drawn black, and it also
     * counts as blocked.
     */
    int[][] tileFlags;
    /**
     * One packed long per placed object; drawObjectsInRect shows the bit layout.
     */
    long[] objectCodes;
    int mapColumns;
    int mapRows;
    short mapPixelWidth;
    short mapPixelHeight;
    Image cachedImage;
    short lastTileX;
    short lastTileY;
    byte lastLayer;
    Graphics canvas;
    Image buffer;
    /**
     * Tile range already drawn into the page; updateView compares it with the new range to find
     * what to redraw.
     */
    int viewStartCol;
    int viewEndCol;
    int viewStartRow;
    int viewEndRow;
    /**
     * False right after initBuffers, meaning the next updateView must draw the whole range.
     * updateView then sets it true, and from then on only edges are redrawn. redrawRegion also
     * chooses how to split objects by it.
     */
    boolean needsRebuild;
    /**
     * Both are keyed by the decimal tileset id. tilesets holds the images; objectDefs holds the
     * header read by loadTileset, whose pixelX and pixelY carry width and height.
     */
    Hashtable tilesets;
    Hashtable objectDefs;
    /**
     * Ids from the map file. loadMapData sets each entry to -1 once its file was found, so entries
     * that keep their id are the ones requested from the server.
     */
    short[] tilesetIds;
    boolean loaded;
    GameCanvas game;
    /**
     * While GameCanvas.isEnabled() is true, tilesets listed here are kept out of tilesets.
     * drawMarkers shows them as sprite id + 3000 instead.
     */
    public static final short[] specialTileIds;
    public String banner;
    // Safe points of the scene (2201 step 0): tile x, tile y and a byte each.
    short[][] safePoints;

    Vector cachedObjects;

    public TileMap(GameCanvas g) {
        tilesets = new Hashtable();
        objectDefs = new Hashtable();
        tilesetIds = null;
        needsRebuild = true;
        loaded = false;
        banner = "欢迎来到《永恒》世界!";
        cachedObjects = new Vector();
        game = g;
    }

    /**
     * updateView passes the page position as the first pair and the screen position as the last
     * pair.
     */
    private void drawBufferTile(int dstX, int dstY, int w, int h, int srcX, int srcY) {
        ImageUtil.drawImageRegion(GameCanvas.screen, buffer, dstX, dstY, w, h, 0, srcX, srcY, 0x14);
    }

    /**
     * Draws nothing unless both the header and the images of the tileset are loaded, so special
     * tilesets never appear as ground. The last argument fills the slot that drawObjectsInRect
     * fills with the object orientation.
     */
    private void drawTileFromSet(Graphics g, int tileId, int x, int y, int tileVariant, int layerId) {
        String s = tileId + "";
        MapObject obj = (MapObject) objectDefs.get(s);
        ImageSet imgset = (ImageSet) tilesets.get(s);
        if (obj == null || imgset == null) {
            return;
        }
        Image img = imgset.getFrame(tileVariant);
        if (img != null) {
            ImageUtil.drawImage(g, img, layerId, x, y, 20);
        }
    }

    private void loadMapData(DataInputStream in, String pathKey) {
        // Each reference names a tileset and a list of frame indices. Those frames are set to null
        // once that tileset loads, so drawing skips them.
        byte refCount = 0;
        byte refKey[][] = (byte[][]) null;
        byte refSetIds[] = null;
        try {
            byte indexCount = in.readByte();
            tilesetIds = new short[indexCount];
            for (byte i = 0; i < tilesetIds.length; i++) {
                tilesetIds[i] = in.readShort();
            }

            refCount = in.readByte();
            refKey = new byte[refCount][];
            refSetIds = new byte[refKey.length];
            for (byte refIdx = 0; refIdx < refKey.length; refIdx++) {
                refSetIds[refIdx] = in.readByte();
                refKey[refIdx] = new byte[in.readByte()];
                for (byte keyIdx = 0; keyIdx < refKey[refIdx].length; keyIdx++) {
                    refKey[refIdx][keyIdx] = in.readByte();
                }

            }

            // Read as signed bytes, so a map has at most 127 columns and 127 rows.
            mapColumns = in.readByte();
            mapRows = in.readByte();
            mapPixelWidth = (short) (mapColumns * GameView.pixelSize);
            mapPixelHeight = (short) (mapRows * GameView.pixelSize);
            int shape[] = {
                mapRows, mapColumns
            };
            // Row-major: the first dimension is the row.
            tileFlags = (int[][]) Array.newInstance(Integer.TYPE, shape);
            for (byte rowIdx = 0; rowIdx < mapRows; rowIdx++) {
                for (byte colIdx = 0; colIdx < mapColumns; colIdx++) {
                    tileFlags[rowIdx][colIdx] = in.readInt();
                }

            }

            objectCodes = new long[in.readShort()];
            for (int objIdx = 0; objIdx < objectCodes.length; objIdx++) {
                objectCodes[objIdx] = in.readLong();
            }

        } catch (Exception ignored) {
        } finally {
            try {
                in.close();
            } catch (Exception ignored) {
            }
        }
        // Parse errors above are swallowed, so tileset loading goes on with whatever was read.
        tilesets.clear();
        // Order matters. A recoloured tileset looks up its source in tilesets, so the source must
        // come earlier in tilesetIds or the recoloured load fails and returns null.
        for (byte tileIdx = 0; tileIdx < tilesetIds.length; tileIdx++) {
            byte tileData[] = ImageUtil.loadEncodedBytes((new StringBuilder()).append(pathKey).append("/").append((int) tilesetIds[tileIdx]).append(".tpx").toString());
            // A missing or one-byte file is requested from the server with type 1, and its id
            // stays in tilesetIds.
            if (tileData == null || tileData != null && tileData.length <= 1) {
                GameCanvas.connection.sendItemUse(1, tilesetIds[tileIdx]);
                GameCanvas.logDebug((new StringBuilder()).append(GameCanvas.tileErrorPrefix).append("本地缺少图素--->").append((int) tilesetIds[tileIdx]).toString());
                continue;
            }
            String tileKey = (new StringBuilder()).append("").append((int) tilesetIds[tileIdx]).toString();
            try {
                GameCanvas.logDebug(tileKey);
                ImageSet imgset = loadTileset(tileKey, tileData);
                // Blanks the listed frames of this tileset for every reference that names it.
                for (byte tileIdx2 = 0; tileIdx2 < refSetIds.length; tileIdx2++) {
                    if (tilesetIds[tileIdx] == refSetIds[tileIdx2] && imgset != null) {
                        for (byte variantIdx = 0; variantIdx < refKey[tileIdx2].length; variantIdx++) {
                            imgset.setFrame(refKey[tileIdx2][variantIdx], null);
                        }

                    }
                }

            } catch (Exception ignored) {
            }
            tilesetIds[tileIdx] = -1;
        }

    }

    /**
     * Compares by decimal string, the same form as the keys of tilesets; always false while
     * GameCanvas.isEnabled() is false.
     */
    private boolean isSpecialTileset(String tileKey) {
        if (GameCanvas.isEnabled()) {
            for (byte tileIdx = 0; tileIdx < specialTileIds.length; tileIdx++) {
                if (GameData.equalsSafe((new StringBuilder()).append("").append(specialTileIds[tileIdx]).toString(), tileKey)) {
                    return true;
                }
            }

        }
        return false;
    }

    /**
     * Draws the inclusive tile range into the page at wrapped positions: with pixel size 24 and
     * page width 288, column 13 lands at 312 % 288 = 24. Off-map cells are skipped and keep their
     * old pixels.
     */
    private void redrawRegion(int colStart, int rowStart, int colEnd, int rowEnd) {
        for (int row = rowStart; row <= rowEnd; row++) {
            for (int col = colStart; col <= colEnd; col++) {
                short tileIndex = (short) tileIndexAt(col, row);
                if (tileIndex != -1) {
                    drawCell(GameView.pixelSize * col % pageWidth, GameView.pixelSize * row % pageHeight, tileIndex, tileFlags[row][col]);
                }
            }

        }

        int startX = GameView.pixelSize * colStart;
        int startY = GameView.pixelSize * rowStart;
        int endX = GameView.pixelSize * (colEnd + 1);
        int endY = GameView.pixelSize * (rowEnd + 1);
        // The next page boundary after the start; for startX 300 and page width 288 it is 576. A
        // rect crossing it is split there because drawObjectsInRect maps each piece into the page
        // with a single modulo.
        int midX = pageWidth * (startX / pageWidth + 1);
        int midY = pageHeight * (startY / pageHeight + 1);
        // Full draw: split on each axis the range crosses, giving up to four pieces.
        if (!needsRebuild) {
            if (startX % pageWidth != 0 && startY % pageHeight != 0) {
                drawObjectsInRect(startX, startY, midX - startX, midY - startY);
                drawObjectsInRect(midX, startY, endX - midX, midY - startY);
                drawObjectsInRect(startX, midY, midX - startX, endY - midY);
                drawObjectsInRect(midX, midY, endX - midX, endY - midY);
            } else if (startX % pageWidth == 0 && startY % pageHeight != 0) {
                drawObjectsInRect(startX, startY, endX - startX, midY - startY);
                drawObjectsInRect(startX, midY, endX - startX, endY - midY);
            } else if (startX % pageWidth != 0 && startY % pageHeight == 0) {
                drawObjectsInRect(startX, startY, midX - startX, endY - startY);
                drawObjectsInRect(midX, startY, endX - midX, endY - startY);
            } else {
                drawObjectsInRect(startX, startY, endX - startX, endY - startY);
            }
        } else if (colStart == colEnd && startY % pageHeight > 0) {
            drawObjectsInRect(startX, startY, endX - startX, midY - startY);
            drawObjectsInRect(startX, midY, endX - startX, endY - midY);
        } else if (rowStart == rowEnd && startX % pageWidth > 0) {
            drawObjectsInRect(startX, startY, midX - startX, endY - startY);
            drawObjectsInRect(midX, startY, endX - midX, endY - startY);
        } else {
            drawObjectsInRect(startX, startY, endX - startX, endY - startY);
        }
    }

    /**
     * Coordinates are map pixels; the clip is the rect taken modulo the page size.
     */
    private void drawObjectsInRect(int rectX, int rectY, int rectW, int rectH) {
        if (objectCodes != null && objectDefs != null && tilesets != null) {
            if (rectX < 0) {
                rectX = 0;
            }
            if (rectY < 0) {
                rectY = 0;
            }
            canvas.clipRect(rectX % pageWidth, rectY % pageHeight, rectW, rectH);
            for (int objIdx = 0; objIdx < objectCodes.length; objIdx++) {
                // object code: bits 0-11 tileset id, 12-14 transform, 15-27 tile index
                long objCode = objectCodes[objIdx];
                int tileId = (int) (objCode & 0xfffL);
                int orientation = (int) (objCode >> 12 & 7L);
                int objPosition = (int) (objCode >> 15 & 0x1fffL);
                String key = (new StringBuilder()).append(tileId).append("").toString();
                if (isSpecialTileId(tileId) || !objectDefs.containsKey(key) || !tilesets.containsKey(key)) {
                    continue;
                }
                MapObject obj = (MapObject) objectDefs.get(key);
                ImageSet imgset = (ImageSet) tilesets.get(key);
                if (obj == null || imgset == null) {
                    continue;
                }
                // Width and height come from the header. A negative short has 256 added, so -56
                // becomes 200.
                int objW = obj.pixelX;
                int objH = obj.pixelY;
                if (objW < 0) {
                    objW += 256;
                }
                if (objH < 0) {
                    objH = objH + 256;
                }
                // The object's bottom-left sits at the bottom-left of its tile, so it grows upward
                // by its height.
                int objScreenX = clampColumn(objPosition) * GameView.pixelSize;
                int objScreenY = (tileRow(objPosition) + 1) * GameView.pixelSize - objH;
                // Rotating orientations swap width and height for the overlap test.
                int tempW = ImageUtil.isRotated(orientation) ? objH : objW;
                int tempH = ImageUtil.isRotated(orientation) ? objW : objH;
                if (GameData.inRectOffset(objScreenX, objScreenY, tempW, tempH, rectX, rectY, rectW, rectH)) {
                    // Moves to page coordinates by removing the page origin of the rect: rectX 300
                    // with page width 288 removes 288.
                    objScreenX -= rectX / pageWidth * pageWidth;
                    objScreenY -= rectY / pageHeight * pageHeight;
                    tileId = obj.typeId;
                    objH = obj.pixelY;
                    // The attribute (bits 3-10 of the header type id) sets how far frame 1 of a
                    // multi-frame set is lowered. With raw height 96 and attribute 32, it is drawn
                    // 64 px lower.
                    tileId = getTileAttr(tileId);
                    Image objImg = imgset.getFrameCount() <= 1 ? imgset.getFrame(0) : imgset.getFrame(1);
                    int animOffset = imgset.getFrameCount() <= 1 ? 0 : objH - tileId;
                    ImageUtil.drawImage(canvas, objImg, orientation, objScreenX, objScreenY + animOffset, 20);
                }
            }
        }

        canvas.clipRect(0, 0, pageWidth, pageHeight);
    }

    /**
     * Centre pixel of a tile along one axis: index 3 at pixel size 24 gives 84.
     */
    public static short tileCenter(int tileIndex) {
        return (short) ((tileIndex * GameView.pixelSize) + (GameView.pixelSize / 2));
    }

    private void drawEffects() {
        if (effectEntries == null || !GameCanvas.isEnabled()) {
            return;
        }
        for (int effectIdx = 0; effectIdx < effectEntries.length; effectIdx++) {
            int effX = tileCenterX(effectEntries[effectIdx][1]) - cameraX;
            int effY = tileCenterY(effectEntries[effectIdx][1]) - cameraY;
            // Entry 20345 gives frame 2, lowered to 1, and sprite 345; a frame of 0 stays 0.
            int effectTile = effectEntries[effectIdx][0] / 10000;
            int effectId = effectEntries[effectIdx][0] % 10000;
            if (effectTile > 0) {
                effectTile--;
            }
            AnimationLoader.drawSpriteAt(GameCanvas.getSprite(effectId), effX, effY, effectTile, effectEntries[effectIdx][2]);
        }

    }

    private void clearOverlay() {
    }

    private void updateView() {
        // The visible range reaches one tile past the screen each way. A 240 px screen at pixel
        // size 24 gives columns start..start+11, twelve tiles, matching a 288 px page.
        int colStart = cameraX / GameView.pixelSize;
        int colEnd = (GameCanvas.screenWidth / GameView.pixelSize + colStart) + 1;
        int rowStart = cameraY / GameView.pixelSize;
        int rowEnd = (GameCanvas.screenHeight / GameView.pixelSize + rowStart) + 1;
        // The first pass after initBuffers draws the full range and records it.
        if (!needsRebuild) {
            redrawRegion(colStart, rowStart, colEnd, rowEnd);
            viewStartCol = colStart;
            viewStartRow = rowStart;
            viewEndCol = colEnd;
            viewEndRow = rowEnd;
            needsRebuild = true;
        }
        // After a horizontal move only the newly exposed columns are redrawn. Old 10..21 and new
        // 12..23 draws 22..23; a move left draws from the new start to the old start minus 1.
        if (viewStartCol != colStart) {
            int fromCol;
            int toCol;
            if (viewStartCol < colStart) {
                fromCol = viewEndCol + 1;
                toCol = colEnd;
            } else {
                toCol = viewStartCol - 1;
                fromCol = colStart;
            }
            redrawRegion(fromCol, rowStart, toCol, rowEnd);
            viewStartCol = colStart;
            viewEndCol = colEnd;
        }
        // Rows are redrawn across the already updated column range, so a diagonal move covers the
        // corner once.
        if (viewStartRow != rowStart) {
            int fromRow;
            int toRow;
            if (viewStartRow < rowStart) {
                fromRow = viewEndRow + 1;
                toRow = rowEnd;
            } else {
                toRow = viewStartRow - 1;
                fromRow = rowStart;
            }
            redrawRegion(colStart, fromRow, colEnd, toRow);
            viewStartRow = rowStart;
            viewEndRow = rowEnd;
        }
        // The camera's position inside the wrapped page, and where the right and bottom screen
        // edges fall in it. When an edge lands at or before the start, the view wraps on that axis
        // and is copied in two pieces.
        int offsetX = cameraX % pageWidth;
        int offsetY = cameraY % pageHeight;
        int rX = (cameraX + GameCanvas.screenWidth) % pageWidth;
        int rY = (cameraY + GameCanvas.screenHeight) % pageHeight;
        game.setStatus("移画布前...");
        if (rX > offsetX) {
            if (rY > offsetY) {
                drawBufferTile(offsetX, offsetY, GameCanvas.screenWidth, GameCanvas.screenHeight, 0, 0);
            } else {
                drawBufferTile(offsetX, offsetY, GameCanvas.screenWidth, GameCanvas.screenHeight - rY, 0, 0);
                drawBufferTile(offsetX, 0, GameCanvas.screenWidth, rY, 0, GameCanvas.screenHeight - rY);
            }
        } else if (rY > offsetY) {
            // Page width 288, cameraX 500 and screen 240 give offsetX 212 and rX 164. So 76 px
            // from page x 212 go to screen x 0, and 164 px from page x 0 go to screen x 76.
            drawBufferTile(offsetX, offsetY, GameCanvas.screenWidth - rX, GameCanvas.screenHeight, 0, 0);
            drawBufferTile(0, offsetY, rX, GameCanvas.screenHeight, GameCanvas.screenWidth - rX, 0);
        } else {
            drawBufferTile(offsetX, offsetY, GameCanvas.screenWidth - rX, GameCanvas.screenHeight - rY, 0, 0);
            drawBufferTile(offsetX, 0, GameCanvas.screenWidth - rX, rY, 0, GameCanvas.screenHeight - rY);
            drawBufferTile(0, offsetY, rX, GameCanvas.screenHeight - rY, GameCanvas.screenWidth - rX, 0);
            drawBufferTile(0, 0, rX, rY, GameCanvas.screenWidth - rX, GameCanvas.screenHeight - rY);
        }
    }

    /**
     * Each special object's sprite is centred on its footprint, with the orientation passed as the
     * frame.
     */
    private void drawMarkers() {
        if (!GameCanvas.isEnabled()) {
            return;
        }
        if (objectCodes == null || objectDefs == null || tilesets == null) {
            return;
        }
        for (int objIdx = 0; objIdx < objectCodes.length; objIdx++) {
            long objCode = objectCodes[objIdx];
            int typeId = (int) (objCode & 0xfffL);
            String key = (new StringBuilder()).append(typeId).append("").toString();
            int orientation = (int) (objCode >> 12 & 7L);
            int tileIndex = (int) (objCode >> 15 & 0x1fffL);
            int objScreenX = clampColumn(tileIndex) * GameView.pixelSize;
            int objScreenY = (tileRow(tileIndex) + 1) * GameView.pixelSize;
            if (objectDefs == null || !objectDefs.containsKey(key)) {
                continue;
            }
            MapObject obj = (MapObject) objectDefs.get(key);
            if (obj == null) {
                continue;
            }
            int objW = obj.pixelX;
            int objH = obj.pixelY;
            if (objW < 0) {
                objW += 256;
            }
            if (objH < 0) {
                objH += 256;
            }
            for (byte tileIdx = 0; tileIdx < specialTileIds.length; tileIdx++) {
                if (specialTileIds[tileIdx] == typeId) {
                    AnimationLoader.drawSprite(GameCanvas.getSprite(specialTileIds[tileIdx] + 3000), objScreenX - cameraX + objW / 2, objScreenY - cameraY - objH / 2, orientation);
                }
            }

        }

    }

    /**
     * Same test as isSpecialTileset, but on the numeric id.
     */
    private boolean isSpecialTileId(int tileId) {
        if (GameCanvas.isEnabled()) {
            for (byte tileIdx = 0; tileIdx < specialTileIds.length; tileIdx++) {
                if (specialTileIds[tileIdx] == tileId) {
                    return true;
                }
            }

        }
        return false;
    }

    /**
     * Column of a linear tile index, clamped to map bounds.
     *
     * @param x Linear tile index
     * @return Column in range [0, mapColumns-1]
     */
    public int clampColumn(int x) {
        // Needs mapColumns > 0, or the modulo throws ArithmeticException. A negative index maps to
        // column 0.
        int n = x % mapColumns;
        if (n <= 0) {
            n = 0;
        }
        if (n >= mapColumns - 1) {
            n = mapColumns - 1;
        }
        return n;
    }

    /**
     * Compute linear tile index from 2D grid coordinates.
     *
     * @param x Tile X
     * @param y Tile Y
     * @return Linear tile index, or -1 if out of bounds
     */
    public int tileIndexAt(int x, int y) {
        if (x < 0 || x >= mapColumns || y < 0 || y >= mapRows) {
            return -1;
        }
        // With 20 columns, (3, 2) gives 43.
        return mapColumns * y + x;
    }

    /**
     * Load a tileset from raw byte data. Parses the binary tile format header,
     * extracts spritesheet, and registers in the tileset hash table.
     *
     * @param tilesetKey ID key for this tileset
     * @param rawData Raw tile data bytes
     * @return Loaded ImageSet, or null on error
     */
    public ImageSet loadTileset(String tilesetKey, byte[] rawData) {
        ByteArrayInputStream bais = new ByteArrayInputStream(rawData);
        DataInputStream dis = new DataInputStream(bais);
        MapObject obj = new MapObject();
        ImageSet imgset = new ImageSet();
        try {
            // Header: int type id, short width, short height, then a palette table of int rows,
            // each with its own byte count.
            obj.typeId = dis.readInt();
            obj.pixelX = dis.readShort();
            int v = obj.pixelX;
            int n = obj.pixelY = dis.readShort();
            int tileW = v;
            int refKey[][] = new int[dis.readByte()][];
            for (byte refIdx = 0; refIdx < refKey.length; refIdx++) {
                refKey[refIdx] = new int[dis.readByte()];
                for (byte keyIdx = 0; keyIdx < refKey[refIdx].length; keyIdx++) {
                    refKey[refIdx][keyIdx] = dis.readInt();
                }

            }

            // Category 0 splits the sheet into tile frames, 2 keeps images as read, and 3
            // recolours. Category 1 reads no image data and leaves the set empty.
            int category = getCategory(obj.typeId);
            switch (category) {
                case 0:
                    imgset.load(dis);
                    imgset.splitSheet(imgset.getFrame(0), GameView.pixelSize);
                    break;

                case 2:
                    imgset.load(dis);
                    break;

                case 3:
                    short sourceTileId = dis.readShort();
                    // The byte plus one, plus one again below, selects palette row byte+2; row 0
                    // holds the source colours.
                    byte refIndex = (byte) (dis.readByte() + 1);
                    // The source must already be in tilesets, or the exception path returns null.
                    Image srcImg = ((ImageSet) tilesets.get((new StringBuilder()).append("").append(sourceTileId).toString())).getFrame(0);
                    int pixels[] = new int[tileW * n];
                    srcImg.getPixels(pixels, 0, tileW, 0, 0, tileW, n);
                    // recolour each pixel through the palette table
                    for (int pIdx = 0; pIdx < pixels.length; pIdx++) {
                        int paletteIdx = GameData.indexOf(pixels[pIdx], refKey[0]);
                        pixels[pIdx] = refKey[refIndex + 1][paletteIdx];
                    }

                    Image dstImg = Image.fromPixels(pixels, tileW, n, true);
                    imgset.setFrames(new Image[]{
                        dstImg
                    });
                    break;
            }

            // Special tilesets keep only their header, so the drawing paths that need images skip
            // them.
            if (!isSpecialTileset(tilesetKey)) {
                tilesets.put(tilesetKey, imgset);
            }
            objectDefs.put(tilesetKey, obj);
            GameCanvas.logDebug((new StringBuilder()).append("加载图素, setId=").append(getSetId(obj.typeId)).append(", 数据长度=").append(rawData.length).toString());
        } catch (Exception e) {
            GameCanvas.logDebug((new StringBuilder()).append("error tilesetid=").append(tilesetKey).toString());
            return null;
        } finally {
            try {
                dis.close();
                bais.close();
            } catch (Exception ignored) {
            }
        }
        return imgset;
    }

    public void refresh() {
        // Nothing to do until a map grid is loaded; the page is created on first use.
        if (tileFlags == null) {
            return;
        }
        if (buffer == null) {
            initBuffers();
        }
        updateView();
    }

    protected void drawCell(int x, int y, int index, int flags) {
        // -1 fills the cell black; otherwise the flag bits pick the tileset, frame and transform.
        if (flags == -1) {
            canvas.setColor(0);
            canvas.fillRect(x, y, GameView.pixelSize, GameView.pixelSize);
        } else {
            drawTileFromSet(canvas, flags >> 21 & 0x7f, x, y, flags >> 13 & 0xff, flags >> 28 & 7);
        }
    }

    public void readLabels(DataInputStream in) throws IOException {
        labelCount = in.readByte();
        labelPositions = new short[labelCount];
        labelIds = new short[labelCount];
        labelTypes = new byte[labelCount];
        labelFlags = new byte[labelCount];
        labelTexts = new String[labelCount];
        // Per label: short position, short id, byte type, UTF text, byte flag.
        for (byte i = 0; i < labelCount; i++) {
            labelPositions[i] = in.readShort();
            labelIds[i] = in.readShort();
            labelTypes[i] = in.readByte();
            labelTexts[i] = in.readUTF();
            labelFlags[i] = in.readByte();
        }

    }

    public void drawSigns(boolean drawText) {
        if (mapColumns > 0) {
            for (byte i = 0; i < labelCount; i++) {
                // Screen x is the tile centre and y its bottom; the visibility test shifts back to
                // map pixels.
                int x = (labelPositions[i] % getColumnCount()) * GameView.pixelSize - TileMap.cameraX + GameView.pixelSize / 2;
                int y = (labelPositions[i] / getColumnCount()) * GameView.pixelSize - TileMap.cameraY + GameView.pixelSize;
                if (!GameCanvas.isOnScreen(x - GameView.pixelSize / 2 + TileMap.cameraX, y - GameView.pixelSize / 2 + TileMap.cameraY, GameView.pixelSize, GameView.pixelSize)) {
                    continue;
                }
                // Text goes 20 px above the tile top. Without text a sprite is drawn: 2300 at
                // frame 1 in local mode, 2202 at frame 2 otherwise.
                if (drawText) {
                    if (labelTexts != null) {
                        BasePanel.drawLabel(x, y - GameView.pixelSize - 20, labelTexts[i], 0x11);
                    }
                } else if (GameCanvas.isLocalMode()) {
                    AnimationLoader.drawSpriteAt(GameCanvas.getSprite(2300), x, y, 1, 0);
                } else {
                    AnimationLoader.drawSpriteAt(GameCanvas.getSprite(2202), x, y, 2, 0);
                }
            }

        }
    }

    public void loadMap(byte rawData[], String key) {
        DataInputStream dis = null;
        ByteArrayInputStream bais = null;
        // Null or empty data and a null or empty key are ignored. The key is the folder prefix for
        // the .tpx files, and parse errors are swallowed.
        if (rawData == null || rawData.length == 0 || key == null || key.equals("")) {
            return;
        }
        try {
            bais = new ByteArrayInputStream(rawData);
            dis = new DataInputStream(bais);
            loadMapData(dis, key);
        } catch (Exception ignored) {
        } finally {
            try {
                dis.close();
                bais.close();
            } catch (Exception ignored) {
            }
        }
    }

    public boolean loadMapFile(ServerLink connection, int mapId, String pathKey, String key) {
        // A missing map file is requested from the server with type 2 and false is returned; true
        // only means the file was found.
        byte mapData[] = ImageUtil.loadEncodedBytes((new StringBuilder()).append(pathKey).append("/").append(mapId).append(".map").toString());
        if (mapData != null) {
            loadMap(mapData, key);
            return true;
        } else {
            connection.sendItemUse(2, mapId);
            return false;
        }
    }

    public int getColumnCount() {
        // At least 1, so tileCenterX, tileCenterY and drawSigns never divide by zero.
        return Math.max(mapColumns, 1);
    }

    /**
     * Compute tile Y coordinate from tile index, clamped to map bounds.
     *
     * @param index Linear tile index
     * @return Clamped tile Y coordinate
     */
    public int tileRow(int index) {
        int y2 = index / mapColumns;
        if (y2 <= 0) {
            y2 = 0;
        }
        if (y2 >= mapRows - 1) {
            y2 = mapRows - 1;
        }
        return y2;
    }

    /**
     * Convert pixel coordinates to tile index.
     *
     * @param px Pixel X
     * @param py Pixel Y
     * @return Linear tile index, or 0 if out of bounds
     */
    public int tileIndexFromPixel(int px, int py) {
        // Out of bounds returns 0, the same as the top-left tile, so callers cannot tell the two
        // apart.
        if (px < 0 || px >= mapPixelWidth || py < 0 || py >= mapPixelHeight) {
            return 0;
        }
        return (py / GameView.pixelSize) * mapColumns + px / GameView.pixelSize;
    }

    public final int getTileAttr(int tileId) {
        // Bits 3-10 of a type id.
        return tileId >> 3 & 0xff;
    }

    public void render() {
        // Local mode rebuilds and copies the ground here; markers and sign sprites are drawn over
        // it.
        if (GameCanvas.isLocalMode()) {
            refresh();
        }
        drawMarkers();
        GameCanvas.instance.setStatus("画完地表");
        drawSigns(false);
        clearOverlay();
        // Debug overlay: red squares over blocked cells in the visible range plus two tiles. mapX
        // and mapY are always 0.
        if (GameCanvas.debugDraw) {
            int colStart = cameraX / GameView.pixelSize;
            byte mapX = 0;
            int rowStart = cameraY / GameView.pixelSize;
            byte mapY = 0;
            int viewW = GameCanvas.screenWidth;
            int viewH = GameCanvas.screenHeight;
            int tilesX = viewW / GameView.pixelSize + 0 + 2;
            int tilesY = viewH / GameView.pixelSize + 0 + 2;
            for (int row = rowStart; row < (mapY + rowStart) + tilesY; row++) {
                for (int col = colStart; col < (mapX + colStart) + tilesX; col++) {
                    if (col < 0 || row < 0 || row >= mapRows || col >= mapColumns || isPassable(col, row)) {
                        continue;
                    }
                    GameCanvas.screen.setColor(0xff0000);
                    GameCanvas.screen.fillRect(GameView.pixelSize * col - TileMap.cameraX + 1, GameView.pixelSize * row - TileMap.cameraY + 1, GameView.pixelSize - 2, GameView.pixelSize - 2);
                }

            }

        }
    }

    public boolean isPassable(int x, int y) {
        // Bit 31 set means blocked. There is no bounds check, so x and y must be inside the map.
        return ((tileFlags[y][x] >> 31) & 1) != 1;
    }

    public final int getSetId(int tileId) {
        // Bits 11-19 of a type id.
        return tileId >> 11 & 0x1ff;
    }

    public void initBuffers() {
        if (buffer == null || canvas == null) {
            System.gc();
            // Screen size is rounded up to whole tiles plus one, then one more tile is added: 240
            // px at pixel size 24 gives (287/24)*24 + 24 = 288.
            pageWidth = ((GameCanvas.screenWidth + GameView.pixelSize * 2) - 1) / GameView.pixelSize;
            pageWidth *= GameView.pixelSize;
            pageWidth += GameView.pixelSize;
            pageHeight = ((GameCanvas.screenHeight + GameView.pixelSize * 2) - 1) / GameView.pixelSize;
            pageHeight *= GameView.pixelSize;
            pageHeight += GameView.pixelSize;
            buffer = Image.create(pageWidth, pageHeight);
            canvas = buffer.getGraphics();
        }
        // Reset on every call, even when buffers already exist, so the next updateView redraws the
        // whole view.
        needsRebuild = false;
    }

    public short tileCenterX(int tileIndex) {
        // Centre pixel of the tile's column; tileCenterY does the same for the row.
        return (short) ((tileIndex % getColumnCount() * GameView.pixelSize) + GameView.pixelSize / 2);
    }

    public void drawObjects() {
        if (objectCodes != null && objectDefs != null && tilesets != null) {
            for (int objIdx = 0; objIdx < objectCodes.length; objIdx++) {
                long objCode = objectCodes[objIdx];
                int typeId = (int) (objCode & 0xfffL);
                String key = (new StringBuilder()).append(typeId).append("").toString();
                byte layerId = (byte) (int) (objCode >> 12 & 7L);
                int tileIndex = (int) (objCode >> 15 & 0x1fffL);
                if (isSpecialTileId(typeId)) {
                    continue;
                }
                MapObject obj = (MapObject) objectDefs.get(key);
                ImageSet imgset = (ImageSet) tilesets.get(key);
                // Only sets whose frame count is not 1 and whose attribute is nonzero are drawn
                // here, with frame 0 drawn over the screen on each call. drawObjectsInRect puts
                // frame 1 into the page.
                if (obj != null && imgset != null && imgset.getFrameCount() != 1) {
                    int typeCat = getTileAttr(obj.typeId);
                    if (typeCat <= 0) {
                        continue;
                    }
                    int objScreenX = clampColumn(tileIndex) * GameView.pixelSize - cameraX;
                    int objScreenY = (tileRow(tileIndex) + 1) * GameView.pixelSize - cameraY - obj.pixelY;
                    Image img = imgset.getFrame(0);
                    ImageUtil.drawImage(GameCanvas.screen, img, layerId, objScreenX, objScreenY, 20);
                }
            }
        }

        // Effects come last, so they sit over the objects.
        drawEffects();
    }

    public void clearCaches() {
        // Forgets tilesets and headers so the next map loads fresh, and blanks a screen-sized area
        // at the top-left of the page.
        objectDefs.clear();
        cachedObjects.removeAllElements();
        tilesets.clear();
        game.selectedRole = null;
        if (canvas != null) {
            canvas.setColor(0);
            canvas.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        }
    }

    public short tileCenterY(int tileIndex) {
        return (short) ((tileIndex / getColumnCount() * GameView.pixelSize) + GameView.pixelSize / 2);
    }

    public final int getCategory(int typeId) {
        // Checked in the order solid, A, moving: type 4 gives 0, type 3 gives 1, type 5 gives 3
        // and type 1 gives 2.
        return isTypeSolid(typeId) ? 0 : isLayerTypeA(typeId) ? 1 : isTypeMoving(typeId) ? 3 : 2;
    }

    public final boolean isLayerTypeA(int typeId) {
        return (typeId >> 1 & 1) == 1;
    }

    public final boolean isTypeSolid(int typeId) {
        return (typeId & 1) != 1;
    }

    public final boolean isTypeMoving(int typeId) {
        return (typeId >> 2 & 1) == 1;
    }

    static {
        specialTileIds = (new short[]{
            82, 97, 118, 132, 138, 155, 162, 211, 213, 225,
            228, 375, 383, 420
        });
    }
}

/*
 * Shared drawing base for game screens: static layout values, a color palette and two sprite
 * caches, plus helpers that draw text, tiled sprites, frames and buttons onto GameCanvas.screen.
 * Text goes through a chain: drawTextAt calls drawAlignedText, which either passes an "@@" item
 * record to the inventory or positions the text and calls drawMarkedText; that cuts out embedded
 * sprite markers and hands each run to drawTaggedText, which switches color on "|NN" tags and
 * draws through drawScaledText. The list helpers read the screen color back after each line, so a
 * color tag carries into the following lines. Sprites load lazily and are cached by decimal id
 * string, with a placeholder stored when a load fails. Button helpers draw their images and also
 * return a hit test from GameCanvas.isHit.
 */
package unnamed;

import java.util.Hashtable;

public abstract class BaseScreen implements JobConstants {

    public static byte pageIndex = 0;
    public static boolean soundOn = false;
    public static byte shadowOffset = 0;
    public static byte highlightIndex;
    public static byte shadowIndex = 0;
    public static byte borderIndex = 0;
    public static byte fillIndex = 0;
    public static byte iconIndex;
    public static int idleTicks;
    public static String bannerPrefix;
    public static String bannerText;
    public static short bannerX;
    public static short bannerY;
    public static short bannerIconX;
    /**
     * First visible line for drawScrollList; one static value shared by every call, advanced and
     * reset by that method.
     */
    public static byte scrollOffset;
    public static byte barWidth = 42;
    public static byte barHeight = 25;
    public static byte labelHeight = 32;
    public static byte rowHeight = 18;
    public static byte iconSize = 10;
    public static byte iconGap = 13;
    public static int buttonWidth = 40;
    public static int buttonHeight = 30;
    public static byte titleHeight = 25;
    /**
     * Copied from GameCanvas.screenWidth once, at class initialization; later changes to the
     * screen width are not seen here.
     */
    public static int panelWidth = GameCanvas.screenWidth;
    public static byte cellSize = 30;
    public static byte cellGap = 5;
    public static short cardWidth = 40;
    public static short cardHeight = 50;
    public static byte offsetX = 0;
    public static short edgeX;
    public static int selectedIndex = 0;
    /**
     * Color getPaletteColor returns for any index it rejects; setDefaultColor overrides it and
     * restoreDefaultColor puts baseColor back.
     */
    public static int defaultColor = 0xfffffe;
    public static int baseColor = 0xfffffe;
    public static int accentColor = 0x1ca4ff;
    /**
     * Built in the static initializer; entry 0 holds defaultColor, but getPaletteColor never reads
     * entry 0.
     */
    public static int[] palette;
    /**
     * Palette indices looked up by getSlotColor, e.g. slot 2 gives palette[4]; slots outside 0..6
     * throw.
     */
    public static final byte[] colorIndices = new byte[]{11, 11, 4, 2, 5, 7, 1};
    /** Palette index of each item rank's name colour. */
    public static final byte[] prefixes = colorIndices;
    public static final byte[] rowTable = new byte[]{62, 59, 0, 21, 21, 23};
    public static final String[] tabLabels = new String[]{"a", "i", "y", "f", "j", "b"};
    public static int fontScale = 1;
    public static byte tabWidth = 28;
    public static byte padding = 6;
    public static byte margin = 4;
    public static byte radius = 8;
    public static byte stroke = 3;
    public static byte inset = 6;
    public static byte spacing = 3;
    public static byte thickness = 8;
    public static byte shadowDepth = 7;
    /**
     * Keyed by "" + id; getCachedSprite also stores its placeholder here so a missing image is
     * looked up only once.
     */
    public static Hashtable spriteCache = new Hashtable();
    /**
     * Separate from spriteCache, so an icon and a sprite with the same number do not collide.
     */
    public static Hashtable iconCache = new Hashtable();
    public short[][] cellWidths;
    public short[][] cellHeights;
    public boolean initialized = false;
    public final byte itemHeight = 18;
    public static byte columns = 18;
    byte rowCount = 8;
    byte gapX = 3;
    byte gapY = 2;
    byte borderSize = 2;
    int depth = 4;
    public byte scrollTop = 0;
    public byte maxRows = 25;
    /**
     * Evaluated per instance when the screen is constructed, from the screen width at that time.
     */
    public short maxWidth = (short)(GameCanvas.screenWidth - 50);

    public void onBackButton() {
        // Draws the close button at the top right on every call; the action runs only when the hit
        // test reports a press.
        if (this.drawCircleButton(GameCanvas.screenWidth - 30, 15, true)) {
            if (GameCanvas.inGame && !GameCanvas.busy) {
                GameCanvas.instance.onBack();
            } else {
                // When not in a game or while busy, the right soft key is queued in pendingAction
                // instead of calling onBack directly.
                GameCanvas.pendingAction = GameCanvas.KEY_RIGHT_SOFT;
            }
        }

    }

    public byte drawPaged(int x, int y, int width, int height, String[] lines, int first, int color) {
        // Returns how many starting lines can be scrolled to, not a page count: with a line step
        // of 16 and height 64, rows is 4, so 7 lines give 1 + 3 = 4 positions (first 0 to 3).
        byte pages = 1;
        if (lines != null) {
            int rows;
            if ((rows = height / (GameCanvas.lineHeight + 2)) < lines.length) {
                pages += lines.length - rows;
            }

            GameCanvas.screen.setColor(color);

            for(int i = 0; i < rows && i + first < lines.length; ++i) {
                drawTextAt(lines[i + first], x, y + (GameCanvas.lineHeight + 2) * i, color);
                // Reads the color back so a "|NN" tag inside one line stays in effect for the
                // lines after it.
                color = GameCanvas.screen.getColor();
            }
        }

        return pages;
    }

    public byte drawPagedGrid(int x, int y, int width, int height, String[] lines, int first, int color) {
        byte pages = 1;
        if (lines != null) {
            int rows = height / (GameCanvas.lineHeight + 2);
            if (rows * 2 < lines.length) {
                // Same count as drawPaged, but with two columns of rows each: rows 4 and 11 lines
                // give 1 + 3 = 4.
                pages = (byte)(pages + (lines.length - rows * 2));
            }

            setDrawColor(color);
            int columnWidth = GameCanvas.screenWidth / 3;

            // two columns: the first "rows" entries left, the rest in the second column
            for(int i = 0; i < rows * 2 && i + first < lines.length; ++i) {
                // Index i goes to column i / rows and row i % rows; with rows 4, i = 5 lands in
                // column 1, row 1, one third of the screen width to the right.
                drawTextAt(lines[i + first], i / rows * columnWidth + x, y + (GameCanvas.lineHeight + 2) * (i % rows), color);
                color = GameCanvas.screen.getColor();
            }
        }

        return pages;
    }

    public int drawWrappedText(String text, int x, int y, int width, int lineStep, int visibleRows, int color) {
        // Wraps the text to width, then scrolls it through the shared scrollOffset; returns the
        // number of rows used.
        return drawScrollList(TextUtil.splitLines(text, width), x, y, lineStep, visibleRows, color);
    }

    // "|NN" switches the drawing color to palette entry NN
    public static int drawTaggedText(Graphics canvas, String text, int x, int y, int anchor, int color) {
        canvas.setColor(color);
        // Character 124 is '|'; a tag needs two characters after the bar, as the loop condition
        // checks.
        int tag = text.indexOf(124);
        int start = 0;

        while (tag != -1 && text.length() > tag + 2) {
            int colorIndex;
            try {
                colorIndex = Integer.parseInt(text.substring(tag + 1, tag + 3));
            } catch (Exception e) {
                // If the two characters are not a number, the bar stays in the text and the search
                // moves to the next bar.
                tag = text.indexOf(124, tag + 1);
                continue;
            }

            // Example "ab|03cd": "ab" is drawn in the starting color, x moves past it, the color
            // becomes palette[3], and "cd" is drawn by the final call.
            if (tag > start) {
                x += drawScaledText(canvas, text.substring(start, tag), x, y, anchor);
            }

            canvas.setColor(getPaletteColor(colorIndex));
            start = tag + 3;
            tag = text.indexOf(124, tag + 3);
        }

        drawScaledText(canvas, start > 0 ? text.substring(start) : text, x, y, anchor);
        // Returns the width of the whole string as given, tag characters included.
        return TextUtil.measureWidth(text);
    }

    public static int drawScaledText(Graphics canvas, String text, int x, int y, int anchor) {
        if (fontScale != 1) {
            canvas.getColor();
            // At a scale other than 1 the text is drawn through the outline routine in the current
            // color; the returned width is measureWidth of the text either way.
            TextUtil.drawStringWithOutline(canvas, text, x, y, canvas.getColor(), fontScale, anchor);
        } else {
            TextUtil.drawString(canvas, text, x, y, anchor);
        }

        return TextUtil.measureWidth(text);
    }

    public void drawOutlinedText(String text, int x, int y, int color, int scale, int anchor) {
        TextUtil.drawStringWithOutline(GameCanvas.screen, text, x, y, color, scale, anchor);
    }

    public static int drawScrollList(String[] lines, int x, int y, int visibleRows, int color) {
        // Uses the font line height as the line step.
        return drawScrollList(lines, x, y, GameCanvas.lineHeight, visibleRows, color);
    }

    public static int drawScrollList(String[] lines, int x, int y, int lineStep, int visibleRows, int color) {
        // Restarts the window when it would run past the end; with fewer lines than visibleRows
        // this keeps the offset at 0.
        if (scrollOffset + visibleRows > lines.length) {
            scrollOffset = 0;
        }

        // advance the visible window every 20 frames when the list does not fit
        if (lines.length > visibleRows && GameCanvas.frameCounter % 20 == 19) {
            ++scrollOffset;
        }

        setDrawColor(color);

        for(int i = 0; i < visibleRows && scrollOffset + i < lines.length; ++i) {
            drawTextAt(lines[scrollOffset + i], x, lineStep * i + y, color);
            color = GameCanvas.screen.getColor();
        }

        // Rows occupied, which does not depend on the current offset.
        return Math.min(lines.length, visibleRows);
    }

    public static int drawTextRows(String[] lines, int x, int y, int lineStep, int maxCount, int color) {
        // A null array draws nothing and reports 0 rows; there is no scrolling here, lines are
        // taken from index 0.
        if (lines == null) {
            return 0;
        } else {
            int count = Math.min(lines.length, maxCount);

            setDrawColor(color);

            for(int i = 0; i < count; ++i) {
                drawTextAt(lines[i], x, lineStep * i + y, color);
                color = GameCanvas.screen.getColor();
            }

            return count;
        }
    }

    public static void drawClippedList(String[] lines, int x, int y, int height, int color) {
        if (lines != null && lines.length > 0) {
            setDrawColor(color);
            // Clip to the list area; it is set back to the whole screen afterwards, not to any
            // earlier clip.
            GameCanvas.screen.clipRect(x, y, GameCanvas.screenWidth, height);

            for(int i = 0; i < lines.length; ++i) {
                int lineY;
                // GameCanvas.listTop shifts every line; a line is drawn only when it lies inside
                // the window by at least half a line height. With line height 16, y 100 and height
                // 64, lineY must be above 92 and below 156.
                if ((lineY = GameCanvas.listTop + y + GameCanvas.lineHeight * i) + GameCanvas.lineHeight / 2 > y && lineY < y + height - GameCanvas.lineHeight / 2) {
                    drawTextAt(lines[i], x, lineY, GameCanvas.screen.getColor());
                }
            }

            GameCanvas.screen.clipRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        }
    }

    public static Image renderLabel(String text) {
        // The font depends on GameCanvas.useLabelFont; the text and background colors are fixed.
        return ImageUtil.renderText(GameCanvas.useLabelFont ? labelFont : headerFont, text, 16773118, 1776411);
    }

    public static void drawTooltip(int x, int y, String text, int anchor) {
        // Null or empty text draws nothing.
        if (text != null && text.length() >= 1) {
            int width = TextUtil.measureWidth(text);
            int height = GameCanvas.lineHeight + 4;
            x = ImageUtil.adjustForAnchor(x, width, anchor);
            y = ImageUtil.adjustForOrigin(y, height, anchor);
            // The bubble reaches 5 pixels past the text on each side and the text sits 2 pixels
            // below its top.
            drawBubble(x - 5, y, width + 10, height);
            drawTextAt(text, x, y + 2, 16777215);
        }
    }

    public boolean handleTextTap(String text, int x, int y, int anchor, boolean pressed) {
        // Base version ignores its arguments and reports no tap.
        return false;
    }

    public static int drawTextWidth(String text, int x, int y, int anchor, int color) {
        setDrawColor(color);
        // Draws through TextUtil.drawText, so "|NN" tags and sprite markers are not processed
        // here.
        TextUtil.drawText(text, x, y, anchor);
        return TextUtil.measureWidth(text);
    }

    public int drawTaggedTextAt(String text, int x, int y, int anchor, int color) {
        return drawTaggedText(GameCanvas.screen, text, x, y, anchor, color);
    }

    public static int drawTextAt(String text, int x, int y, int color) {
        // Null or empty text is not drawn and counts as 2 pixels wide, so callers advancing x
        // still move.
        return text != null && !text.equals("") ? drawAlignedText(text, x, y, 20, color) : 2;
    }

    public static int drawAlignedText(String text, int x, int y, int anchor, int color) {
        int width;
        if (text != null && !text.equals("")) {
            // "@@" entries are slash-separated item descriptions drawn by the inventory
            if (text.startsWith("@@")) {
                // Record layout after "@@" is id/value/type/width/flag, e.g. "@@12/5/1/40/1" draws
                // item 12 with value 5, type 1, 40 pixels wide and highlighted. Parse errors are
                // not caught here.
                String[] parts = TextUtil.splitByDelimiter(text.substring(2), "/");
                int itemId = Integer.parseInt(parts[0]);
                int itemValue = Integer.parseInt(parts[1]);
                byte itemType = Byte.parseByte(parts[2]);
                // The returned width comes from the record, not from measuring the text.
                width = Integer.parseInt(parts[3]);
                boolean highlighted = Integer.parseInt(parts[4]) == 1;
                x = ImageUtil.adjustForAnchor(x, width, anchor);
                GameCanvas.inventory.drawItem(x, y + 2, width, itemId, itemValue, itemType, highlighted);
            } else {
                x = ImageUtil.adjustForAnchor(x, TextUtil.measureWidth(text), anchor);
                // Plain text is placed from its measured width and the line height, then drawn
                // with sprite markers and color tags.
                y = ImageUtil.adjustForOrigin(y, GameCanvas.lineHeight, anchor);
                drawMarkedText(GameCanvas.screen, text, x, y, color);
                width = TextUtil.measureWidth(text);
            }
        } else {
            width = 2;
        }

        return width;
    }

    // a marker character followed by three digits (group * 100 + index) embeds a sprite
    public static void drawMarkedText(Graphics canvas, String text, int x, int y, int color) {
        if (text != null && !text.equals("")) {
            int start = 0;
            int marker = text.indexOf("\u03ba");

            // A marker needs three characters after it, hence the marker + 4 bound.
            while(marker != -1 && marker + 4 <= text.length()) {
                if (marker >= start) {
                    Image icon;
                    try {
                        // The three digits split into group and index, e.g. 205 loads sprite group
                        // 2, index 5.
                        int code = Integer.parseInt(text.substring(marker + 1, marker + 4));
                        if ((icon = GameCanvas.loadSprite(code / 100, code % 100)) == null) {
                            // If the sprite is missing or the digits do not parse, start is not
                            // advanced, so the marker and digits are drawn as text with the next
                            // segment.
                            marker = text.indexOf("\u03ba", marker + 1);
                            continue;
                        }
                    } catch (Exception e) {
                        marker = text.indexOf("\u03ba", marker + 1);
                        continue;
                    }

                    // Text before the marker is drawn with tag handling; the color it ends on is
                    // kept for the rest of the line.
                    x += drawTaggedText(canvas, text.substring(start, marker), x, y, 20, color);
                    color = canvas.getColor();
                    if (icon != null) {
                        // The icon is centered vertically in the line height and followed by 1
                        // pixel of space.
                        ImageUtil.drawImage(canvas, icon, x, (GameCanvas.lineHeight - icon.getHeight()) / 2 + y, 20);
                        x += icon.getWidth() + 1;
                    }
                }

                // Skips the marker and its three digits.
                start = marker + 4;
                marker = text.indexOf("\u03ba", marker + 4);
            }

            drawTaggedText(canvas, start > 0 ? text.substring(start) : text, x, y, 20, color);
        }
    }

    public boolean checkButtonAt(int x, int y) {
        // Draws the round button and hit-tests it with pressed set to false.
        return drawCircleButton(x, y, false);
    }

    public void drawPanel(int x, int y, int width, int height) {
        Image fill;
        if ((fill = getCachedSprite(101)) != null) {
            // Sprite 101 is tiled inside a 1-pixel border, then the rounded outline is drawn over
            // it.
            tileRegion(fill, x + 1, y + 1, width - 1, height - 1);
        }

        setDrawColor(-891361065);
        GameCanvas.screen.strokeRoundRect(x, y, width, height, 5, 5);
    }

    public static void drawBubble(int x, int y, int width, int height) {
        Image fill;
        // Same as drawPanel but with sprite 100 and a different outline color.
        if ((fill = getCachedSprite(100)) != null) {
            tileRegion(fill, x + 1, y + 1, width - 1, height - 1);
        }

        setDrawColor(13420203);
        GameCanvas.screen.strokeRoundRect(x, y, width, height, 5, 5);
    }

    public void drawBox(int x, int y, int width, int height, int fillColor, int borderColor) {
        fillRectColored(x, y, width, height, fillColor);
        strokeRectColored(x, y, width - 1, height - 1, borderColor);
    }

    public static int drawLoadedIcon(int x, int y, int group, int index, int anchor) {
        Image icon = GameCanvas.loadSprite(group, index);
        ImageUtil.drawImage(GameCanvas.screen, icon, x, y, anchor);
        // Returns the icon width plus 2 pixels of spacing, or 0 when the sprite could not be
        // loaded.
        return icon == null ? 0 : icon.getWidth() + 2;
    }

    public void drawSegmentedBar(int x, int y, int width, Image left, Image middle, Image right) {
        // All three images are required; if any is null nothing is drawn.
        if (left != null && middle != null && right != null) {
            int leftWidth = left.getWidth();
            ImageUtil.drawImage(GameCanvas.screen, left, x, y, 20);
            // The middle fills the width minus two left-cap widths, so the right image is expected
            // to be as wide as the left one.
            tileSpriteX(middle, 0, x + leftWidth, y, width - leftWidth * 2, true);
            ImageUtil.drawImage(GameCanvas.screen, right, x + width, y, 24);
        }
    }

    public void drawOverlay(Image sprite, int x, int y, int width, int height) {
    }

    public boolean drawButton(int x, int y, int width, Image cap, Image middle) {
        // Without a cap nothing is drawn and no hit is reported.
        if (cap == null) {
            return false;
        } else {
            int capWidth = cap.getWidth();
            int capHeight = cap.getHeight();
            ImageUtil.drawImage(GameCanvas.screen, cap, x, y, 20);
            if (middle != null) {
                tileSpriteX(middle, 0, x + capWidth, y, width - capWidth * 2, true);
            }

            // right cap is the left one mirrored
            ImageUtil.drawImageRegion(GameCanvas.screen, cap, 0, 0, capWidth, capHeight, 2, x + width - cap.getWidth(), y, 20);
            // The hit area is 5 pixels larger than the button on every side.
            return GameCanvas.isHit(x - 5, y - 5, width + 10, capHeight + 10, false);
        }
    }

    public boolean drawCircleButton(int x, int y, boolean pressed) {
        Image icon = getIconSprite(54);
        // The icon is centered on (x, y), matching the 60 by 60 hit box centered on the same
        // point.
        ImageUtil.drawImage(GameCanvas.screen, icon, x, y, 3);
        int halfWidth = 30;
        int halfHeight = 30;
        // pressed chooses between the two isHit overloads.
        return pressed ? GameCanvas.isHit(x - halfWidth, y - halfHeight, halfWidth * 2, halfHeight * 2) : GameCanvas.isHit(x - halfWidth, y - halfHeight, halfWidth * 2, halfHeight * 2, pressed);
    }

    public static void drawIconWithFrame(Image icon, int x, int y, int action) {
        int transform = 0;
        // Direction keys pick an image transform; any other action leaves the image untransformed.
        switch (action) {
            case GameCanvas.KEY_UP:
                transform = 6;
                break;
            case GameCanvas.KEY_DOWN:
                transform = 5;
                break;
            case GameCanvas.KEY_LEFT:
                transform = 2;
        }

        ImageUtil.drawImage(GameCanvas.screen, icon, transform, x, y, 3);
        // The hit box is 20 pixels wider on each side and 5 pixels taller; on a hit the action is
        // queued in pendingAction.
        if (GameCanvas.isHit(x - icon.getWidth() / 2 - 20, y - icon.getHeight() / 2 - 5, icon.getWidth() + 40, icon.getHeight() + 10, false)) {
            GameCanvas.pendingAction = action;
        }
    }

    public int tileIndexAtCursor() {
        // Screen drag position plus camera gives world pixels, divided by pixelSize to get cells,
        // then row-major: dragX 50, cameraX 30, pixelSize 16 give column 5; dragY 10, cameraY 22
        // give row 2; with 20 map columns the index is 45.
        return (GameCanvas.dragX + TileMap.cameraX) / GameView.pixelSize + (GameCanvas.dragY + TileMap.cameraY) / GameView.pixelSize * GameCanvas.gameMap.mapColumns;
    }

    public void drawBanner() {
        if (bannerText != null) {
            // Width comes from the character count: 12 characters at fullCharWidth 8 give 86
            // pixels.
            int width = bannerText.length() * GameCanvas.fullCharWidth - 10;
            drawPanel(bannerX, bannerY, width, GameCanvas.lineHeight + 2);
            // Center from the halved length, integer division: 12 characters at width 8 put it 48
            // pixels right of bannerX.
            int centerX = bannerX + bannerText.length() / 2 * GameCanvas.fullCharWidth;
            drawAlignedText(bannerText, centerX, bannerY, 17, 0);
            // the icon below the banner bobs every 20 frames
            ImageUtil.drawImage(GameCanvas.screen, getIconSprite(106), bannerIconX, bannerY + GameCanvas.lineHeight + (GameCanvas.frameCounter % 20 == 0 ? 3 : 0), 20);
        }
    }

    public static void drawFramedPanel(int x, int y, int width, int height, Image corners, Image horizontalEdge, Image verticalEdge, Image fill) {
        int cornerWidth = corners.getWidth();
        int cornerHeight = corners.getHeight();
        // The fill is drawn first so corners and edges cover it; corners and both edge images must
        // be non-null because their sizes are read, while a null fill is skipped by tileRegion.
        tileRegion(fill, verticalEdge.getWidth() + x, y + cornerHeight, width - verticalEdge.getWidth() * 2, height - cornerHeight * 2);
        drawCorners(corners, x, y, width, height);
        // The same vertical edge serves both sides, untransformed on the left and with transform 2
        // on the right; the horizontal edge uses transforms 0 and 1 for top and bottom.
        tileSpriteY(verticalEdge, 0, x, y + cornerHeight, height - cornerHeight * 2, true);
        tileSpriteY(verticalEdge, 2, x + width - verticalEdge.getWidth(), y + cornerHeight, height - cornerHeight * 2, true);
        tileSpriteX(horizontalEdge, 0, x + cornerWidth, y, width - cornerWidth * 2, true);
        tileSpriteX(horizontalEdge, 1, x + cornerWidth, y + height - horizontalEdge.getHeight(), width - cornerWidth * 2, true);
    }

    public static void drawFramedBox(int x, int y, int width, int height, int color, Image corners, Image edge) {
        // One edge image serves all four sides; its width is taken as the border thickness.
        int edgeSize = edge.getWidth();
        fillRectColored(x + edgeSize, y + edgeSize, width - edgeSize * 2, height - edgeSize * 2, color);
        tileSpriteY(GameCanvas.screen, edge, 0, x, y + edgeSize, height - edgeSize * 2, true);
        tileSpriteY(GameCanvas.screen, edge, 2, x + width - edgeSize, y + edgeSize, height - edgeSize * 2, true);
        // Top and bottom use transforms 5 and 6 with useWidth false, so tiles step by the image
        // height.
        tileSpriteX(GameCanvas.screen, edge, 5, x + edgeSize, y, width - edgeSize * 2, false);
        tileSpriteX(GameCanvas.screen, edge, 6, x + edgeSize, y + height - edgeSize, width - edgeSize * 2, false);
        // Corners are drawn last, on top of the edges.
        drawCorners(corners, x, y, width, height);
    }

    public static void drawCorners(Image corner, int x, int y, int width, int height) {
        if (corner != null) {
            // One corner image is placed four times with a different transform and anchor per
            // corner; a null image draws nothing.
            ImageUtil.drawImage(GameCanvas.screen, corner, x, y, 20);
            ImageUtil.drawImage(GameCanvas.screen, corner, 2, x + width, y, 24);
            ImageUtil.drawImage(GameCanvas.screen, corner, 1, x, y + height, 36);
            ImageUtil.drawImage(GameCanvas.screen, corner, 3, x + width, y + height, 40);
        }
    }

    public static void tileSpriteX(Image sprite, int transform, int x, int y, int length, boolean useWidth) {
        tileSpriteX(GameCanvas.screen, sprite, transform, x, y, length, useWidth);
    }

    public static void tileRegion(Image sprite, int x, int y, int width, int height) {
        if (sprite != null) {
            int tileWidth = sprite.getWidth();
            int tileHeight = sprite.getHeight();

            for(int row = y; row < y + height; row += tileHeight) {
                for(int column = x; column < x + width; column += tileWidth) {
                    // Tiles run from the top-left and the last column and row are cut: width 50
                    // with a 20-pixel tile gives pieces of 20, 20 and 10. Zero or negative sizes
                    // draw nothing.
                    int partWidth = Math.min(x + width - column, tileWidth);
                    int partHeight = Math.min(y + height - row, tileHeight);
                    ImageUtil.drawImageRegion(GameCanvas.screen, sprite, 0, 0, partWidth, partHeight, 0, column, row, 20);
                }
            }

        }
    }

    public static void tileSpriteX(Graphics canvas, Image sprite, int transform, int x, int y, int length, boolean useWidth) {
        if (sprite != null) {
            // useWidth false steps by the image height, for transforms where the drawn image is
            // rotated.
            int step = useWidth ? sprite.getWidth() : sprite.getHeight();

            for(int position = x; position < x + length; position += step) {
                if (position + step > x + length) {
                    if (useWidth) {
                        // The final tile is cropped to the remaining length; when stepping by
                        // height the crop is taken on the source height, which becomes horizontal
                        // after the transform.
                        ImageUtil.drawImageRegion(canvas, sprite, 0, 0, x + length - position, sprite.getHeight(), transform, position, y, 20);
                    } else {
                        ImageUtil.drawImageRegion(canvas, sprite, 0, 0, sprite.getWidth(), x + length - position, transform, position, y, 20);
                    }
                } else {
                    ImageUtil.drawImage(canvas, sprite, transform, position, y, 20);
                }
            }

        }
    }

    public static void tileSpriteY(Image sprite, int transform, int x, int y, int length, boolean useHeight) {
        tileSpriteY(GameCanvas.screen, sprite, transform, x, y, length, useHeight);
    }

    public static void tileSpriteY(Graphics canvas, Image sprite, int transform, int x, int y, int length, boolean useHeight) {
        if (sprite != null) {
            // Mirror of tileSpriteX along the vertical axis; useHeight false steps by the image
            // width.
            int step = useHeight ? sprite.getHeight() : sprite.getWidth();

            for(int position = y; position < y + length; position += step) {
                if (position + step > y + length) {
                    if (useHeight) {
                        ImageUtil.drawImageRegion(canvas, sprite, 0, 0, sprite.getWidth(), y + length - position, transform, x, position, 20);
                    } else {
                        ImageUtil.drawImageRegion(canvas, sprite, 0, 0, y + length - position, sprite.getHeight(), transform, x, position, 20);
                    }
                } else {
                    ImageUtil.drawImage(canvas, sprite, transform, x, position, 20);
                }
            }

        }
    }

    public static void drawShadowedText(String text, int x, int y) {
        int shadowColor = getPaletteColor(8);
        String[] parts = TextUtil.splitByDelimiter(text, "|");
        StringBuffer plain = new StringBuffer();

        // the shadow is drawn without the "|NN" color codes
        for(int i = 0; i < parts.length; ++i) {
            String part = parts[i];
            if (i > 0) {
                // Each piece after a bar starts with the two tag digits, which are dropped:
                // "a|03b" becomes "ab".
                part = part.substring(2);
            }

            plain.append(part);
        }

        String stripped = plain.toString();
        // The tag-free copy is drawn 1 pixel off in four directions in palette color 8, then the
        // tagged text goes on top starting in palette color 11.
        drawAlignedText(stripped, x + 1, y, 17, shadowColor);
        drawAlignedText(stripped, x, y + 1, 17, shadowColor);
        drawAlignedText(stripped, x - 1, y, 17, shadowColor);
        drawAlignedText(stripped, x, y - 1, 17, shadowColor);
        drawAlignedText(text, x, y, 17, getPaletteColor(11));
    }

    public static Image getCachedSprite(int id) {
        Image sprite;
        if ((sprite = (Image)spriteCache.get("" + id)) == null) {
            // Ids 99 to 102 are built in code: 99 is a 1 by 1 image, 100 to 102 are 20 by 20 solid
            // fills; any other id loads from GameView.imageDir + id.
            switch (id) {
                case 99:
                    sprite = Image.create(1, 1);
                    break;
                case 100:
                    sprite = ImageUtil.createSolidImage(20, 20, -232842732);
                    break;
                case 101:
                    sprite = ImageUtil.createSolidImage(20, 20, -891361065);
                    break;
                case 102:
                    sprite = ImageUtil.createSolidImage(20, 20, -1358954496);
                    break;
                default:
                    sprite = ImageUtil.loadImage(GameView.imageDir + id);
            }

            if (sprite == null) {
                // A failed load stores sprite 99 under this id, so the file is not requested
                // again.
                sprite = getCachedSprite(99);
            }

            spriteCache.put("" + id, sprite);
        }

        return sprite;
    }

    public static Image getIconSprite(int id) {
        Image sprite;
        if ((sprite = (Image)iconCache.get("" + id)) == null) {
            // Icons load from a separate path with an "s" prefix and fall back to the same sprite
            // 99.
            if ((sprite = ImageUtil.loadImage(GameView.imageDir + "s" + id)) == null) {
                sprite = getCachedSprite(99);
            }

            iconCache.put("" + id, sprite);
        }

        return sprite;
    }

    public static void drawLineColored(int x1, int y1, int x2, int y2, int color) {
        GameCanvas.screen.setColor(color);
        GameCanvas.screen.drawLine(x1, y1, x2, y2);
    }

    public static void fillRectColored(int x, int y, int width, int height, int color) {
        setDrawColor(color);
        GameCanvas.screen.fillRect(x, y, width, height);
    }

    public static void strokeRectColored(int x, int y, int width, int height, int color) {
        setDrawColor(color);
        GameCanvas.screen.strokeRect(x, y, width, height);
    }

    public static int getPaletteColor(int index) {
        // Index 0, negative indices and indices at or past the end all give defaultColor, so
        // palette[0] is never returned.
        return index < palette.length && index > 0 ? palette[index] : defaultColor;
    }

    public static int getSlotColor(int slot) {
        return getPaletteColor(colorIndices[slot]);
    }

    public static String format(int index) {
        return formatTag(index);
    }

    public static String formatTag(int index) {
        // Pads to two digits, as drawTaggedText reads exactly two: 3 gives "|03", 12 gives "|12".
        return "|" + (index < 10 ? "0" : "") + index;
    }

    public static void setDrawColor(int color) {
        GameCanvas.screen.setColor(color);
    }

    public static void drawWrappedLines(String text, int x, int y, int width, int height, int color) {
        // Wraps the text to width and draws it scrolled by GameCanvas.listTop inside the clipped
        // window.
        drawClippedList(TextUtil.splitLines(text, width), x, y, height, color);
    }

    public static void drawCircle(int x, int y, int diameter, int color) {
        setDrawColor(color);
        // (x, y) is the center; the arc box is offset by half the diameter.
        GameCanvas.screen.drawArc(x - diameter / 2, y - diameter / 2, diameter, diameter, 0, 360);
    }

    public static void setFontScale(int scale) {
        // Global setting read by drawScaledText until resetFontScale puts it back to 1.
        fontScale = scale;
    }

    public static void resetFontScale() {
        fontScale = 1;
    }

    public static void setDefaultColor(int color) {
        defaultColor = color;
    }

    public static void restoreDefaultColor() {
        defaultColor = baseColor;
    }

    public static final void drawLabel(String text, int x, int y, int color, int outlineColor, int anchor, boolean outlined) {
        if (text != null) {
            // An outline color of -1 means no outline.
            if (outlineColor != -1) {
                if (outlined) {
                    // Setting 12 selects the outline: 0 draws all four offsets, 2 draws none, and
                    // any other value draws only the right and lower ones.
                    if (Settings.getBits(12) != 2) {
                        GameCanvas.screen.setColor(outlineColor);
                        TextUtil.drawText(text, x + 1, y, anchor);
                        TextUtil.drawText(text, x, y + 1, anchor);
                    }

                    if (Settings.getBits(12) == 0) {
                        setDrawColor(outlineColor);
                        TextUtil.drawText(text, x - 1, y, anchor);
                        TextUtil.drawText(text, x, y - 1, anchor);
                    }
                }
            } else if (outlined && outlineColor != -1) {
                setDrawColor(outlineColor);
                TextUtil.drawText(text, x + 1, y, anchor);
                TextUtil.drawText(text, x, y + 1, anchor);
                TextUtil.drawText(text, x - 1, y, anchor);
                TextUtil.drawText(text, x, y - 1, anchor);
            }

            setDrawColor(color);
            TextUtil.drawText(text, x, y, anchor);
        }
    }

    public static String formatSpriteTag(int group, int index) {
        // Builds the marker read by drawMarkedText, padding index to two digits: group 2, index 5
        // gives the marker plus "205"; a group of 10 or more gives more than the three digits that
        // method reads.
        return "\u03ba" + group + (index > 9 ? "" : "0") + index;
    }

    // moves a positive value toward 0, otherwise toward the target, by at least 5
    public static int approachValue(int value, int target) {
        if (value > 0) {
            // Example: value 30 drops by max(5, 15) to 15; value 3 drops by 5 to -2 and is clamped
            // to 0.
            value -= Math.max(5, value / 2);
            if (value < 0) {
                value = 0;
            }
        } else if (value < target) {
            // Example: value -40 with target 0 rises by max(5, 20) to -20; a value already at the
            // target is returned unchanged.
            value += Math.max(5, (target - value) / 2);
            if (value > target) {
                value = target;
            }
        }

        return value;
    }

    public boolean checkButtonAt(int x, int y, int unused) {
        // Base version ignores its arguments and reports no hit.
        return false;
    }

    static {
        // Set from the screen width at class initialization.
        edgeX = (short) (GameCanvas.screenWidth - 81);
        // Entry 0 copies defaultColor as it is when the class initializes.
        palette = new int[]{defaultColor, 16711680, 1877247, 16773120, 640000, 12189951, 16693504, 16082971, 0, 9868950, 16720596, 16777214, 16711778, 16732438, 2695703, 3419426, 60159, 16711680};
    }
}

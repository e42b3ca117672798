/*
 * Static UI state and thin drawing helpers that every screen and panel draws through. The static
 * fields hold the selection indexes, layout sizes and colours that the screens and the message
 * handlers read and write between frames. Most methods forward to a BaseScreen primitive with
 * fixed or rearranged arguments, so aliases with different names often do the same thing. Buttons
 * draw and hit-test in one call through GameCanvas.isHit; soft keys and text buttons can also
 * store a key in GameCanvas.pendingAction for the canvas to act on later. Each begin call must be
 * matched by an end call, which restores the saved colour and the full-screen clip.
 */
package unnamed;

/**
 * Superclass of MenuScreen. It declares the per-screen draw hooks that the canvas calls for each
 * game state (MenuScreen implements them), and holds the selection fields, colours, sprite
 * lookups and small drawing helpers shared by the menu screens and the feature panels. The
 * drawing primitives themselves come from BaseScreen.
 */
public abstract class BasePanel extends BaseScreen {

    // Selection state shared between the screens and the message handlers.
    public static int selectedRow;
    public static int selectedCol;
    public static int selectedColumn;
    public static int selectedSlot;
    public static int selectedFirst;
    public static int selectedSecond;
    public static int selectedThird;
    public static int selectedButton;
    public static int selectedMessage;
    public static int selectMode;
    public static int slotIndex;
    public static int tabIndex;
    public static int activeTab;
    public static int currentTab;
    public static int channelIndex;
    public static byte currentIndex;
    public static int focusIndex;
    /**
     * Two fields start at non-zero values, 2 here and 1 in amountValue; the other selection fields
     * start at zero, false or null.
     */
    public static int optionValue = 2;
    public static byte amountValue = 1;
    public static int rowIndex;
    public static int subIndex;
    public static byte choice;
    public static int scrollPos;
    public static boolean autoMode;
    public static String actionLabel;
    public static String pendingText;
    public static String pendingInput;
    public static String transformText;
    public static String title;

    // Server line shown on the server list.
    public static String serverName;
    /**
     * Status, load and ping default to 0 until a server line is received.
     */
    public static int serverStatus;
    public static int serverLoad;
    public static int serverPing;

    // Colours: palette entries 11 (text), 3 (highlight) and 9 (grey).
    public static int textColor = getPaletteColor(11);
    public static int normalColor = getPaletteColor(11);
    public static int highlightColor = getPaletteColor(3);
    public static int font = getPaletteColor(11);
    public static int textStyle;
    public static int lineStyle = getPaletteColor(11);
    /** Colour tags a text may use ("|NN"); the palette is the table they index. */
    public static int[] tags = palette;
    public static int defaultResult = 131072;

    // Layout.
    public static int slotSize = 24;
    public static int slotInner = 22;
    public static int buttonSize = 40;
    public static int pointerSize = 20;
    public static int marginX = 40;
    public static int marginY = 10;
    public static int topY = 40;
    public static int headerY = 40;
    public static byte contentTop = 40;
    public static int listTop = 40;
    public static int listGap = 5;
    public static int lineHeight = 24;
    public static int bottomMargin = 10;
    public static int bottomBarHeight = 40;
    public static byte panelY = 30;
    public static byte rows;
    public static byte colCount;
    public static byte visibleRows;
    public static int gridLeft;
    public static short leftColumnWidth;
    public static short rightColumnX;
    /**
     * Seven fixed widths in pixels, from 40 to 200, in ascending order.
     */
    public static int[] widths = new int[]{40, 60, 80, 100, 120, 160, 200};
    /**
     * Three zero-filled entries. The arrays below stay null until a screen assigns them.
     */
    public static short[] trainCosts = new short[3];
    public static short[][] hotspots;
    public static short[][] worldNodes;
    public static short[][] worldLinks;
    public static ScrollPhysics scroll;
    public static ScrollPhysics scrollPhysics;

    /** Colour saved when a panel, region or scroll area opens, put back when it ends. */
    private static int savedColor;

    // Sprite and icon lookups: "png/<id>" sprites and "png/s<id>" icons, cached by BaseScreen.
    public static Image getImage(int id) { return getCachedSprite(id); }
    public static Image getSprite(int id) { return getCachedSprite(id); }
    public static Image loadSprite(int id) { return getCachedSprite(id); }
    public static Image loadPartImage(int id) { return getCachedSprite(id); }
    public static Image loadImage(int id) { return getCachedSprite(id); }
    public static Image getUiImage(int id) { return getCachedSprite(id); }
    public static Image uiImage(int id) { return getCachedSprite(id); }
    public static Image getUiIcon(int id) { return getCachedSprite(id); }
    public static Image iconImage(int id) { return getCachedSprite(id); }
    public static Image getIcon(int id) { return getCachedSprite(id); }
    public static Image getFrame(int id) { return getCachedSprite(id); }
    /**
     * This is the one lookup in the group that goes through getIconSprite instead of the sprite
     * cache.
     */
    public static Image loadIcon(int id) { return getIconSprite(id); }
    /** Renders a text the map shows as a label into an image. */
    public static Image decodeText(String text) { return renderLabel(text); }

    // Palette colours by index.
    public static int getColor(int index) { return getPaletteColor(index); }
    /**
     * All seven of these return getPaletteColor(index), an int colour, whatever the method name
     * says.
     */
    public static int getFont(int index) { return getPaletteColor(index); }
    public static int paletteColor(int index) { return getPaletteColor(index); }
    public static int getTextColor(int index) { return getPaletteColor(index); }
    public static int colorOf(int index) { return getPaletteColor(index); }
    public static int isOptionOn(int index) { return getPaletteColor(index); }
    public static int lineColor(int index) { return getPaletteColor(index); }
    // Colour of an item by its rank or quality.
    public static int getRankColor(int rank) { return getSlotColor(rank); }
    /**
     * These map to getSlotColor, so rank and quality share one colour table.
     */
    public static int rankColor(int rank) { return getSlotColor(rank); }
    public static int getQualityColor(int quality) { return getSlotColor(quality); }
    public static int qualityColor(int quality) { return getSlotColor(quality); }
    /**
     * The grade indexes colorIndices before formatting. A grade outside that array throws
     * ArrayIndexOutOfBoundsException.
     */
    public static String getGradeName(int grade) { return formatTag(colorIndices[grade]); }

    // Text tags: "|NN" selects palette colour NN, the marker followed by three digits an icon.
    public static String codeTag(int index) { return formatTag(index); }
    public static String colorTag(int index) { return formatTag(index); }
    public static String colorPrefix(int index) { return formatTag(index); }
    public static String colorCodeString(int index) { return formatTag(index); }
    public static String getText(int index) { return formatTag(index); }
    /**
     * The two-argument forms build a sprite tag from a group and an index, not a colour tag.
     */
    public static String formatPair(int group, int index) { return formatSpriteTag(group, index); }
    public static String buildCommand(int group, int index) { return formatSpriteTag(group, index); }

    // Fonts.
    public static void useFont(int scale) { setFontScale(scale + 1); }
    public static void setFont(int scale) { setFontScale(scale + 1); }
    public static void selectFont(int scale) { setFontScale(scale + 1); }
    public static void restoreFont() { resetFontScale(); }
    public static void resetFont() { resetFontScale(); }
    /**
     * This resets both the font scale and the default draw colour. restoreFont and resetFont reset
     * only the font.
     */
    public static void resetPaint() { resetFontScale(); restoreDefaultColor(); }

    // Text.
    public static int drawString(String text, int x, int y, int color) { return drawTextAt(text, x, y, color); }
    public static int drawString(String text, int x, int y, int anchor, int color) { return drawTextWidth(text, x, y, anchor, color); }
    public static int drawStringCentered(String text, int x, int y, int anchor, int color) { return drawTextWidth(text, x, y, anchor, color); }
    public static int drawCenteredText(String text, int x, int y, int anchor, int color) { return drawAlignedText(text, x, y, anchor, color); }
    public static int drawTextAnchored(String text, int x, int y, int anchor, int color) { return drawTextWidth(text, x, y, anchor, color); }
    public static int drawText(String text, int x, int y, int anchor, int color) { return drawAlignedText(text, x, y, anchor, color); }
    /**
     * Rich text draws on GameCanvas.screen and interprets the "|NN" colour tags and icon markers.
     */
    public static int drawRichText(String text, int x, int y, int anchor, int color) { return drawTaggedText(GameCanvas.screen, text, x, y, anchor, color); }
    /**
     * The label is drawn outlined, with palette colour 8 as the outline.
     */
    public static int drawShadedText(String text, int x, int y, int anchor, int color) {
        drawLabel(text, x, y, color, getPaletteColor(8), anchor, true);
        // The return value is the measured width of the whole raw text, which callers can use to
        // place the next item.
        return TextUtil.measureWidth(text);
    }
    public static int drawLabelText(String text, int x, int y, int anchor, int color) { return drawAlignedText(text, x, y, anchor, color); }
    public static int drawTextColored(String text, int x, int y, int color) { return drawTextAt(text, x, y, color); }
    public static int drawTextBox(Graphics g, String text, int x, int y, int anchor, int color) { return drawTaggedText(g, text, x, y, anchor, color); }
    public static int drawLine(Graphics g, String text, int x, int y, int anchor, int color) { return drawTaggedText(g, text, x, y, anchor, color); }
    public static void drawText(String text, int x, int y, int color, int outlineColor, int anchor, boolean outlined) { drawLabel(text, x, y, color, outlineColor, anchor, outlined); }
    public static void drawPanelText(String text, int x, int y, int color, int outlineColor, int anchor, boolean outlined) { drawLabel(text, x, y, color, outlineColor, anchor, outlined); }
    public static void drawOutlinedText(String text, int x, int y, int color, int outlineColor, int anchor, boolean outlined) { drawLabel(text, x, y, color, outlineColor, anchor, outlined); }
    public static void drawLabel(String text, int x, int y, int color) { drawTextAt(text, x, y, color); }
    public static void drawCaption(String text, int x, int y) { drawShadowedText(text, x, y); }
    /** Draws at most maxCount lines, one text line apart; returns the number drawn. */
    public static int drawTextBlock(String[] lines, int x, int y, int maxCount, int color) { return drawTextRows(lines, x, y, GameCanvas.lineHeight, maxCount, color); }
    public static int drawLines(String[] lines, int x, int y, int maxCount, int color) { return drawTextRows(lines, x, y, GameCanvas.lineHeight, maxCount, color); }

    // Shapes.
    public static void fillRect(int x, int y, int width, int height) { GameCanvas.screen.fillRect(x, y, width, height); }
    public static void fillRect(int x, int y, int width, int height, int color) { fillRectColored(x, y, width, height, color); }
    public static void fillBox(int x, int y, int width, int height, int color) { fillRectColored(x, y, width, height, color); }
    public static void drawRect(int x, int y, int width, int height, int color) { strokeRectColored(x, y, width, height, color); }
    public static void drawLine(int x1, int y1, int x2, int y2, int color) { drawLineColored(x1, y1, x2, y2, color); }
    /** A horizontal line width pixels long. */
    public static void drawLine(int x, int y, int width, int color) { drawLineColored(x, y, x + width, y, color); }
    /**
     * The default box uses palette colours 14 and 9.
     */
    public void drawBox(int x, int y, int width, int height) { drawBox(x, y, width, height, getPaletteColor(14), getPaletteColor(9)); }
    public void drawPanelBox(int x, int y, int width, int height) { drawPanel(x, y, width, height); }
    public void drawAlertBox(int x, int y, int width, int height) { drawBubble(x, y, width, height); }
    public void drawSelectionBox(int x, int y, int width, int height) { strokeRectColored(x, y, width, height, highlightColor); }
    public void drawGlow(int x, int y, int width, int height) { strokeRectColored(x, y, width, height, getPaletteColor(3)); }
    public void drawFramedBoxFill(int x, int y, int width, int height, int color) { fillRectColored(x, y, width, height, color); }
    public void drawColoredBar(int x, int y, int width, int height, int color) { fillRectColored(x, y, width, height, color); }
    /** A bar from (x1,y1) to (x2,y2), three pixels thick. */
    public void drawHealthBar(int x1, int y1, int x2, int y2, int color) { fillRectColored(x1, y1 - 1, x2 - x1, y2 - y1 + 3, color); }
    /**
     * The square is centred on (x, y). With slotSize 24 and x 100, it spans x 88 to 112.
     */
    public void drawEmptySlot(int x, int y) { strokeRectColored(x - slotSize / 2, y - slotSize / 2, slotSize, slotSize, getPaletteColor(9)); }
    public void drawDimmedBackground() { fillRectColored(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight, 0); }
    public void drawDialogBackground(int x, int y, int width, int height) { drawPanel(x, y, width, height); }
    public void drawBackground() { drawBackground(0); }
    /**
     * The screen is filled with colour 0 first, so areas the tiled sprite leaves transparent are
     * not left over from the last frame.
     */
    public void drawBackground(int style) {
        fillRectColored(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight, 0);
        // The style selects sprite 105 + style, so style 0 uses sprite 105.
        tileRegion(getCachedSprite(105 + style), 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
    }
    /**
     * Both ends use sprite 1 + style and the middle uses sprite 5 + style, across the full screen
     * width at y 0.
     */
    public void drawTabBar(int style) { drawSegmentedBar(0, 0, GameCanvas.screenWidth, getCachedSprite(1 + style), getCachedSprite(5 + style), getCachedSprite(1 + style)); }

    // Sprites.
    public static void drawHorizontalEdge(Image sprite, int transform, int x, int y, int length, boolean useWidth) { tileSpriteX(sprite, transform, x, y, length, useWidth); }
    public static void drawVerticalEdge(Image sprite, int transform, int x, int y, int length, boolean useHeight) { tileSpriteY(sprite, transform, x, y, length, useHeight); }
    public static void fillTiled(Image sprite, int x, int y, int width, int height) { tileRegion(sprite, x, y, width, height); }
    public static void drawImageAt(Image image, int x, int y, int action) { drawIconWithFrame(image, x, y, action); }
    public static void drawArrow(Image image, int x, int y, int action) { drawIconWithFrame(image, x, y, action); }
    public void drawImageWindow(Image border, int x, int y, int width, int height) { drawFramedPanel(x, y, width, height, border, border, border, null); }
    /** A bar width wide: the cap, the middle tiled, the cap mirrored (drawPanel's top and bottom caps, a text button's pair); returns the tap. */
    public boolean drawIconPair(int x, int y, int width, Image cap, Image middle) { return drawButton(x, y, width, cap, middle); }
    // Icons from the sprite groups: group, frame, anchor.
    public static int drawMarker(int x, int y, int group, int index, int anchor) { return drawLoadedIcon(x, y, group, index, anchor); }
    public static int drawSlotIcon(int x, int y, int group, int index, int anchor) { return drawLoadedIcon(x, y, group, index, anchor); }
    public static int drawItemIcon(int x, int y, int group, int index, int anchor) { return drawLoadedIcon(x, y, group, index, anchor); }
    public static int drawTile(int x, int y, int group, int index, int anchor) { return drawLoadedIcon(x, y, group, index, anchor); }
    public static int drawIconRow(int x, int y, int group, int index, int anchor) { return drawLoadedIcon(x, y, group, index, anchor); }
    /** The left (true) or right marker arrow of group 1 at (x, y). */
    public static void drawMarker(boolean left, int x, int y, int anchor) { drawLoadedIcon(x, y, 1, left ? 0 : 1, anchor); }
    public void drawSoftKeyIcon(int x, int y, int index) { drawLoadedIcon(x, y, 2, index, 20); }

    // Buttons: drawn and hit-tested in the same pass.
    /** x, y: an item cell's corner (its icon is drawn 2 px in); the hit square is centred on the icon. */
    public boolean checkButton(int x, int y) { return checkButtonAt(x + GameCanvas.iconSize / 2 + 2, y + GameCanvas.iconSize / 2 + 2); }
    public boolean closeButtonPressed(int x, int y) { return drawCircleButton(x, y, true); }
    /** A text button, highlighted when selected; returns a tap on it (a second tap confirms a selected one). */
    public boolean textButton(String text, int x, int y, int width, boolean selected) {
        // The button is one text line plus 6 px tall; the text is placed 3 px below the top at the
        // button's horizontal centre.
        drawPanel(x, y, width, GameCanvas.lineHeight + 6);
        drawTextWidth(text, x + width / 2, y + 3, 17, selected ? highlightColor : textColor);
        // The hit area is the whole drawn box, not just the text.
        return GameCanvas.isHit(x, y, width, GameCanvas.lineHeight + 6, false);
    }
    public boolean drawNameField(String text) {
        // The field is half the screen wide and centred. With a 480 px screen it is 240 wide at x
        // 120, and its top is 80 px above the bottom.
        int width = GameCanvas.screenWidth / 2;
        int x = (GameCanvas.screenWidth - width) / 2;
        int y = GameCanvas.screenHeight - 80;
        drawPanel(x, y, width, GameCanvas.lineHeight + 8);
        drawTextWidth(text, GameCanvas.screenWidth / 2, y + 4, 17, textColor);
        return GameCanvas.isHit(x, y, width, GameCanvas.lineHeight + 8, false);
    }
    /** The first status row under the minimap; nothing in the game gives one, so none is drawn and no space is kept. */
    public boolean drawStatusLine(int y) { return false; }
    /**
     * The text is drawn whether or not the box is, so callers without a box must supply their own
     * background.
     */
    public void drawValueBox(String text, int x, int y, int width, boolean boxed) {
        if (boxed) {
            drawPanel(x, y, width, GameCanvas.lineHeight + 6);
        }
        drawTextWidth(text, x + width / 2, y + 3, 17, textColor);
    }
    public void drawSoftKeys(String left, String right) {
        // Both labels sit with their baselines 5 px above the screen bottom, 5 px in from their
        // sides.
        int y = GameCanvas.screenHeight - 5;
        if (left != null) {
            drawTextWidth(left, 5, y, 36, textColor);
            // The left hit area is 80 by 35 px in the bottom-left corner. A tap queues KEY_FIRE
            // instead of acting here, so the screen handles it like a key press on its next
            // update.
            if (GameCanvas.isHit(0, y - 30, 80, 35, false)) {
                GameCanvas.pendingAction = GameCanvas.KEY_FIRE;
            }
        }
        // The right key is checked after the left, so if both were hit in one frame,
        // KEY_RIGHT_SOFT would be the pending action. A null label skips both the drawing and the
        // hit test for that side.
        if (right != null) {
            drawTextWidth(right, GameCanvas.screenWidth - 5, y, 40, textColor);
            if (GameCanvas.isHit(GameCanvas.screenWidth - 80, y - 30, 80, 35, false)) {
                GameCanvas.pendingAction = GameCanvas.KEY_RIGHT_SOFT;
            }
        }
    }

    // Forms the screens call with other arguments.
    public static int drawText(String text, int x, int y, int color) { return drawTextAt(text, x, y, color); }
    public static int drawNote(String text, int x, int y, int anchor, int color) { return drawTextWidth(text, x, y, anchor, color); }
    public static int drawTextAligned(String text, int x, int y, int anchor, int color) { return drawAlignedText(text, x, y, anchor, color); }
    public static int drawTextLine(String text, int x, int y, int color) { return drawTextAt(text, x, y, color); }
    public static void drawCaption(String text, int x, int y, int color) { drawTextAt(text, x, y, color); }
    public static void drawCaption(String text, int x, int y, int anchor, int color) { drawTextWidth(text, x, y, anchor, color); }
    public static void drawTextButtonAligned(String text, int x, int y, int color, int outlineColor, int anchor) { drawLabel(text, x, y, color, outlineColor, anchor, true); }
    public static void drawBorderedText(String text, int x, int y, int color, int outlineColor, int anchor) { drawLabel(text, x, y, color, outlineColor, anchor, true); }
    public static void drawDetailText(String text, int x, int y, int color, int outlineColor, int anchor) { drawLabel(text, x, y, color, outlineColor, anchor, true); }
    public static void setColor(int color) { setDrawColor(color); }
    public static void setTextColor(int color) { setDrawColor(color); }
    public void drawWrappedText(String text, int x, int y, int width, int height, int color) { drawWrappedLines(text, x, y, width, height, color); }
    /**
     * The text goes only on the right soft key, with no left label.
     */
    public void drawSingleLine(String text) { drawSoftKeys(null, text); }
    /**
     * The separator runs 10 px in from each side, 45 px above the screen bottom.
     */
    public void drawSeparator(int color) { drawLineColored(10, GameCanvas.screenHeight - 45, GameCanvas.screenWidth - 10, GameCanvas.screenHeight - 45, color); }
    public void drawPanel(int x, int y, int width, int height, int color, Image corners, Image edge) { drawFramedBox(x, y, width, height, color, corners, edge); }
    public boolean drawStretchBar(int x, int y, int width, Image cap, Image middle) { return drawButton(x, y, width, cap, middle); }
    public boolean drawBar(int x, int y, int width, Image cap, Image middle) { return drawButton(x, y, width, cap, middle); }
    public boolean drawImageButton(int x, int y, int width, Image cap, Image middle) { return drawButton(x, y, width, cap, middle); }
    public void drawImageBox(Image fill, int x, int y, int width, int height) { tileRegion(fill, x, y, width, height); }
    public void drawFullButton(Image fill, int x, int y, int width, int height) { tileRegion(fill, x, y, width, height); }
    /**
     * This is a 45 px wide button on the bottom row, 40 px above the screen bottom, never drawn as
     * selected.
     */
    public boolean drawButton(String text, int x) { return textButton(text, x, GameCanvas.screenHeight - 40, 45, false); }
    public boolean checkTextButton(String text, int x, int y, int width, boolean pressed) { return textButton(text, x, y, width, pressed); }
    /** A text whose tap sets the given key as pending. */
    public boolean softButton(String text, int x, int y, int action) {
        drawTextWidth(text, x, y, 20, textColor);
        // The hit area pads the text by 5 px on each side: its measured width plus 10, one line
        // plus 10 high.
        boolean hit = GameCanvas.isHit(x - 5, y - 5, TextUtil.measureWidth(text) + 10, GameCanvas.lineHeight + 10, false);
        if (hit) {
            GameCanvas.pendingAction = action;
        }
        return hit;
    }
    /**
     * Runs a dialog option's command: the server request it names. A page's option is only
     * selected here; the left soft key its button queued runs it through the page's own keys.
     */
    public void runAction(DialogData dialog, String command) {
        // For a SocialMenu, only the option index is copied and the command is not sent.
        if (dialog instanceof SocialMenu) {
            ((SocialMenu) dialog).selectedIndex = dialog.selectedOption;
        } else {
            // Other dialogs pass the command to the connection's request handler, with the
            // connection itself as the first argument.
            GameCanvas.connection.handleRequest(GameCanvas.connection, command);
        }
    }
    public static void drawIcon(int x, int y, int group, int index, int anchor) { drawLoadedIcon(x, y, group, index, anchor); }
    public void drawNumber(int x, int y, int value) {
        // Sprite 36 is used as a digit strip. Each digit cell is one tenth of its width, and the
        // last argument, 3, is the anchor.
        Image digits = getCachedSprite(36);
        ImageUtil.drawNumber(GameCanvas.screen, digits, value, x, y, digits.getWidth() / 10, 3);
    }
    /** Draws the tab labels in a row along the top; returns the tab tapped this frame, else selected. */
    public byte drawTabs(String[] names, int selected) {
        // The Math.max keeps an empty array from dividing by zero: the loop does not run and
        // selected is returned. For example, 480 px and 4 names give 120 px tabs, and tab 2 is
        // centred at x 300.
        int width = GameCanvas.screenWidth / Math.max(1, names.length);
        byte result = (byte) selected;
        for (int i = 0; i < names.length; ++i) {
            drawTextWidth(names[i], i * width + width / 2, 4, 17, i == selected ? highlightColor : textColor);
            // Each tab's hit band is 28 px tall at the screen top. Tabs do not overlap, so at most
            // one can match per frame.
            if (GameCanvas.isHit(i * width, 0, width, 28, false)) {
                // The index is cast to byte, so tab counts over 127 would wrap to negative values.
                result = (byte) i;
            }
        }
        return result;
    }

    /**
     * These overloads draw onto the given Graphics instead of the default screen.
     */
    public static void drawRepeatedImage(Graphics g, Image sprite, int transform, int x, int y, int length, boolean useWidth) { tileSpriteX(g, sprite, transform, x, y, length, useWidth); }
    public static void drawEdgeX(Graphics g, Image sprite, int transform, int x, int y, int length, boolean useWidth) { tileSpriteX(g, sprite, transform, x, y, length, useWidth); }
    public static void drawEdgeY(Graphics g, Image sprite, int transform, int x, int y, int length, boolean useHeight) { tileSpriteY(g, sprite, transform, x, y, length, useHeight); }
    public static void drawStretched(Image sprite, int x, int y, int width, int height) { tileRegion(sprite, x, y, width, height); }
    public static void fillScreen(int x, int y, int width, int height, int color) { fillRectColored(x, y, width, height, color); }
    public static void fillBackground(int x, int y, int width, int height, int color) { fillRectColored(x, y, width, height, color); }
    public static int drawAnchoredText(String text, int x, int y, int anchor, int color) { return drawTextWidth(text, x, y, anchor, color); }
    public static int drawMenuItem(String text, int x, int y, int anchor, int color) { return drawTextWidth(text, x, y, anchor, color); }
    public static int drawSideLabel(String text, int x, int y, int anchor, int color) { return drawTextWidth(text, x, y, anchor, color); }
    /**
     * The arguments are in the order x, y, text, and the current textColor is always used.
     */
    public static int drawStringAt(int x, int y, String text, int anchor) { return drawTextWidth(text, x, y, anchor, textColor); }
    public static void drawInfoText(String text, int x, int y, int width, int height, int color) { drawWrappedLines(text, x, y, width, height, color); }
    /** Lines lineStep apart, as many as fit in height. */
    /** The first count lines, lineStep apart. */
    public static int drawTextLines(String[] lines, int x, int y, int lineStep, int count, int color) { return drawTextRows(lines, x, y, lineStep, count, color); }
    public void drawTextPanel(int x, int y, int width, int height) { drawPanel(x, y, width, height); }
    /** Frames 0 to frames-1 of a sprite group in turn, three loop frames each. */
    public static void drawAnimation(int x, int y, int group, int frames, int anchor) { drawLoadedIcon(x, y, group, GameCanvas.frameCounter / 3 % frames, anchor); }
    public static void drawPortrait(int x, int y, int type, int id, int value) {
        drawLoadedIcon(x, y, type, id, 20);
        // The number is drawn only for positive values, 30 px right of and 20 px below the icon
        // position.
        if (value > 0) {
            drawTextWidth(String.valueOf(value), x + 30, y + 20, 20, textColor);
        }
    }
    public static int scrollTowards(int value, int target) { return approachValue(value, target); }
    /**
     * The result is kept in the range [min, 0], where min is the most negative scroll offset. For
     * example, 5 gives 0, and -300 with min -200 gives -200.
     */
    public static int clampScroll(int value, int min) { return value > 0 ? 0 : (value < min ? min : value); }
    /**
     * The index wraps to the other end rather than taking a modulo. Any negative index gives count
     * - 1, and any index at or past count gives 0; for example, -1 with count 5 gives 4.
     */
    public static int clampIndex(int index, int count, String[] options) { return index < 0 ? count - 1 : (index >= count ? 0 : index); }
    /** A scroll bar height pixels tall at x, its thumb at position of count. */
    public static void drawScrollBar(int x, int y, int height, int position, int count) {
        drawLineColored(x, y, x, y + height, getPaletteColor(9));
        if (count > 0) {
            // The thumb is height / count tall but never under 6 px. For example, height 100,
            // count 5 and position 2 give a thumb of 20 and an offset of (100 - 20) * 2 / 4 = 40.
            int thumb = Math.max(6, height / count);
            // Position is capped at count - 1 so the thumb never passes the track's end. The
            // max(1, ...) divisor keeps count 1 from dividing by zero, leaving a full-height thumb
            // at offset 0. With count 0, only the track line is drawn.
            fillRectColored(x - 2, y + (height - thumb) * Math.min(position, count - 1) / Math.max(1, count - 1), 5, thumb, getPaletteColor(11));
        }
    }
    public static void drawPageIndicator(int x, int y, int height, int position, int count) { drawScrollBar(x, y, height, position, count); }
    /** A row that is highlighted when selected; returns the tap. */
    public boolean drawListItem(int x, int y, int width, boolean selected) {
        // The selection fill is the same height as the hit area: one line plus 6 px.
        if (selected) {
            fillRectColored(x, y, width, GameCanvas.lineHeight + 6, getPaletteColor(14));
        }
        return GameCanvas.isHit(x, y, width, GameCanvas.lineHeight + 6, false);
    }
    public boolean rowButton(int x, int y, int width, boolean selected) { return drawListItem(x, y, width, selected); }
    public boolean drawOptionButton(String text, int x, int y, int width, boolean selected, boolean pressed) {
        drawPanel(x, y, width, 30);
        drawTextWidth(text, x + width / 2, y + 6, 17, selected ? highlightColor : textColor);
        // The pressed flag goes straight to isHit, unlike most buttons here, which pass false.
        return GameCanvas.isHit(x, y, width, 30, pressed);
    }

    public static void drawTextLine(String text, int x, int y, int color, int outlineColor, int anchor) { drawLabel(text, x, y, color, outlineColor, anchor, true); }
    public static void drawWrappedLines(String[] lines, int x, int y, int height, int color) { drawClippedList(lines, x, y, height, color); }
    /** Lines from first on, in the box; returns how many positions the text can be scrolled. */
    public byte drawWrappedText(int x, int y, int width, int height, String[] lines, int first, int color) { return drawPaged(x, y, width, height, lines, first, color); }
    public byte drawText(int x, int y, int width, int height, String[] lines, int first, int color) { return drawPaged(x, y, width, height, lines, first, color); }
    public static int drawCenteredText(int x, int y, String text, int anchor) { return drawTextWidth(text, x, y, anchor, textColor); }
    /** Text wrapped to the screen's width less the margins, within height pixels. */
    public static void drawTextButton(String text, int x, int y, int height, int color) { drawWrappedLines(text, x, y, GameCanvas.screenWidth - x * 2, height, color); }
    /** A line under the row, width pixels from x. */
    public static void drawLabelPair(int x, int y, int width, int height, int color, int lineColor) { drawLineColored(x, y + height, x + width, y + height, lineColor); }
    public void drawFrame(int x, int y, int width, int height) { drawPanel(x, y, width, height); }
    public void drawCraftOptions(int x, int y, int width, int height) { drawPanel(x, y, width, height); }
    /** The soul row: its choice is slotIndex, the soul the detail below shows. */
    public void drawSlider(String[] names, boolean pressed) { slotIndex = drawTabs(names, GameData.clampInt(slotIndex, names.length - 1)); }
    /** Arrows each side of a two-way choice; a tap on either flips it. Returns the choice. */
    public int drawSelector(int x, int y, int value) {
        // The two arrows sit 60 px either side of x. Their 40 by 40 hit boxes span x - 80 to x -
        // 40 and x + 40 to x + 80.
        drawLoadedIcon(x - 60, y, 1, 0, 3);
        drawLoadedIcon(x + 60, y, 1, 1, 3);
        if (GameCanvas.isHit(x - 80, y - 20, 40, 40, false) || GameCanvas.isHit(x + 40, y - 20, 40, 40, false)) {
            // 1 - value flips 0 and 1. A tap on either arrow flips it once per call, and a value
            // other than 0 or 1, such as 2, becomes -1.
            value = 1 - value;
        }
        return value;
    }

    // Grid cursor of the tab screens.
    public int gridRow;
    public int gridCol;
    public byte gridRows = 4;
    public byte gridCols = 5;

    public static void setupPanel(int style) { beginPanel(); }
    public void dimBackground() { drawDimmedBackground(); }
    public void setPaintStyle(int style) { resetPaint(); }
    public void drawHeaderBar() { drawTabBar(0); }
    public void drawDialogBox(int x, int y, int width, int height) { drawPanel(x, y, width, height); }
    public void drawFrameEdges(int x, int y, int width, Image left, Image middle, Image right) { drawSegmentedBar(x, y, width, left, middle, right); }
    public void drawButtonGroup(int x, int y, int width, int height, Image corners, Image horizontal, Image vertical, Image fill) { drawFramedPanel(x, y, width, height, corners, horizontal, vertical, fill); }
    public void drawBarImage(Image sprite, int transform, int x, int y, int length, boolean useWidth) { tileSpriteX(sprite, transform, x, y, length, useWidth); }
    /**
     * This bar is one line plus 4 px tall in palette colour 14, 2 px shorter than the drawListItem
     * highlight.
     */
    public void drawSelectionBar(int x, int y, int width) { fillRectColored(x, y, width, GameCanvas.lineHeight + 4, getPaletteColor(14)); }
    public void drawPanelFrame(int x, int y, int width, int height, int color, int borderColor) { drawBox(x, y, width, height, color, borderColor); }
    public static int drawColoredText(String text, int x, int y, int anchor, int color) { return drawAlignedText(text, x, y, anchor, color); }
    public static int drawColoredText(String text, int x, int y, int color) { return drawTextAt(text, x, y, color); }
    public static int drawTimerText(String text, int x, int y, int anchor, int color) { return drawTextWidth(text, x, y, anchor, color); }
    public static int drawCounter(String text, int x, int y, int anchor, int color) { return drawTextWidth(text, x, y, anchor, color); }
    public static int drawInfoLines(String[] lines, int x, int y, int maxCount, int color) { return drawTextRows(lines, x, y, GameCanvas.lineHeight, maxCount, color); }
    public static void drawInfoArea(String text, int x, int y, int width, int height, int color) { drawWrappedLines(text, x, y, width, height, color); }
    public static int drawDigitIcon(int x, int y, int group, int index, int anchor) { return drawLoadedIcon(x, y, group, index, anchor); }
    public static int drawCharLabel(int x, int y, int group, int index, int anchor) { return drawLoadedIcon(x, y, group, index, anchor); }
    /**
     * The hint is three lines tall, starting at the left column's width and ending 10 px above the
     * bottom, with 20 px kept from the right edge. It is drawn in palette colour 9.
     */
    public void drawHint(String text) { drawWrappedLines(text, leftColumnWidth, GameCanvas.screenHeight - 3 * GameCanvas.lineHeight - 10, GameCanvas.screenWidth - leftColumnWidth - 20, 3 * GameCanvas.lineHeight, getPaletteColor(9)); }
    /** Rows that fit in height, at least one. */
    public int calcRowHeight(int y, int height) { return Math.max(1, height / 40); }
    public int scrollPos(int value, int target) { return approachValue(value, target); }
    public boolean drawSelectableRow(int x, int y, int width, boolean selected) { return drawListItem(x, y, width, selected); }
    /** Colour of an item quality. */
    public int drawStats(byte quality) { return getSlotColor(quality); }
    /** The player's level and points under the tab bar. */
    public void drawStats(int y) {
        drawTextAt("LV " + GameCanvas.player.level, 20, y, textColor);
    }
    /**
     * The panel sits 10 px in from each side and 5 px under titleHeight, and its height leaves its
     * bottom edge 10 px above the screen bottom.
     */
    public void drawBreedingPanel() { drawPanel(10, titleHeight + 5, GameCanvas.screenWidth - 20, GameCanvas.screenHeight - titleHeight - 15); }
    /** Two lines in a box width wide centred on x + width / 2. */
    public void drawDetailPair(int x, int y, int width, String first, String second, byte style, boolean boxed) {
        if (boxed) {
            drawPanel(x, y, width, GameCanvas.lineHeight * 2 + 8);
        }
        // The first line takes the palette colour at index style; the second always uses
        // textColor, one line lower.
        drawTextWidth(first, x + width / 2, y + 3, 17, getPaletteColor(style));
        drawTextWidth(second, x + width / 2, y + 5 + GameCanvas.lineHeight, 17, textColor);
    }
    /** Label, then a box with the value; returns the tap on the box. */
    public boolean drawInputField(int x, int y, int width, String label, String value, boolean selected) {
        // The value drawTextAt returns is used as the label's width to place the box 5 px after
        // it.
        int labelWidth = drawTextAt(label, x, y + 3, textColor);
        drawBox(x + labelWidth + 5, y, width - labelWidth - 5, GameCanvas.lineHeight + 6, 0, selected ? highlightColor : getPaletteColor(9));
        // The value is drawn 8 px after the label, 3 px inside the box's left edge.
        drawTextAt(value, x + labelWidth + 8, y + 3, textColor);
        // The hit area covers the label as well as the box.
        return GameCanvas.isHit(x, y, width, GameCanvas.lineHeight + 6, false);
    }
    public void drawValueRow(int x, int y, String label, String value, boolean selected) {
        drawTextAt(label, x, y, selected ? highlightColor : textColor);
        // The value starts 5 px after the label's measured width.
        drawTextAt(value, x + TextUtil.measureWidth(label) + 5, y, textColor);
    }
    public void drawValueRow(int x, int y, String label, int value, boolean selected) { drawValueRow(x, y, label, String.valueOf(value), selected); }
    /** A text button that sets action as pending when tapped; returns the tap. */
    public boolean checkTextButtonAt(String text, int x, int y, int action) {
        // The button is the text's width plus 20 px. An action of 0 records the tap without
        // setting a pending key.
        boolean hit = textButton(text, x, y, TextUtil.measureWidth(text) + 20, false);
        if (hit && action != 0) {
            GameCanvas.pendingAction = action;
        }
        return hit;
    }
    public abstract int drawItemSlot(int x, int y, int w, int h, int c, boolean marked, int flag);
    /**
     * This seven-argument form calls the eight-argument drawItemSlot; the drawItemIcon forms below
     * call the seven-argument one.
     */
    public int drawItemCell(int x, int y, int icon, int frame, int color, boolean fixed, int mark, int count) { return drawItemSlot(x, y, icon, frame, color, fixed, mark, count); }
    public int drawItemIcon(int x, int y, int icon, int frame, int color, boolean fixed, int mark) { return drawItemSlot(x, y, icon, frame, color, fixed, mark); }
    /**
     * The item's rank is turned into a colour before the call. Its category, quality, fixed flag
     * and count pass through.
     */
    public int drawItemIcon(int x, int y, Item item) { return drawItemSlot(x, y, item.category, item.quality, getRankColor(item.rank), item.isFixed(), item.count); }
    public abstract boolean drawTextButton(String text, int x, int y, int width, boolean selected);
    public boolean drawTabButton(String text, int x, int y, int width, boolean selected) { return drawTextButton(text, x, y, width, selected); }

    // The names the feature panels and entities call this panel's parts by (through the canvas).
    public boolean skipResume;
    /**
     * This is computed when the panel is constructed, from the screen width at that time. Later
     * changes to GameCanvas.screenWidth do not update it.
     */
    public int textWidth = GameCanvas.screenWidth - 40;
    public int originX;
    public byte visibleRowCount;
    /** The list page shown over the game, if any. */
    public SocialMenu currentPage;
    /**
     * These names forward to the abstract hooks below; MenuScreen's implementations decide what is
     * drawn.
     */
    public void setTitle(String title, boolean bottom) { drawSingleLine(title, bottom); }
    public void setSoftKeys(String left, String right) { drawCaption(left, right); }
    public void setLeftLabel(String left, String right) { drawCaption(left, right); }
    public boolean button(String text, int y) { return checkTextButton(text, y); }
    public boolean smallButton(String text, int y) { return checkTextButton(text, y); }
    public boolean slotButton(Item item, String label, int x, int y, int color, boolean selected, String suffix, String empty) { return drawItemSlot(item, label, x, y, color, selected, suffix, empty); }
    public boolean equipSlot(Item item, String label, int x, int y, int color, boolean selected, String suffix, String empty) { return drawItemSlot(item, label, x, y, color, selected, suffix, empty); }
    /** A text button whose left edge is at x. */
    public boolean actionButton(String text, int x, int y, int width, boolean selected) { return drawTextButton(text, x + width / 2, y, width, selected); }
    public boolean drawField(int x, int y, int width, boolean held) { return checkWideButton(x, y, width, held); }
    public boolean drawBar(int x, int y, int width, boolean held) { return checkWideButton(x, y, width, held); }
    public void drawBar(int x, int y, int width, int value, int max, byte style, boolean showLabel) { drawSlider(x, y, width, value, max, style, showLabel); }
    /** A bar of the given size in the progress colour. */
    public void drawBar(int x, int y, int width, int height) { fillRectColored(x, y, width, height, getPaletteColor(4)); }
    public boolean drawCell(int x, int y) { return drawSlot(x, y); }
    public boolean drawFrame(int x, int y) { return drawSlot(x, y); }
    public boolean isSlotPressed(int x, int y) { return drawSlot(x, y); }
    public int drawItem(int x, int y, int category, int quality, int color, boolean fixed, int count, int level) { return drawItemSlot(x, y, category, quality, color, fixed, count, level); }
    /** An "@@" item entry of a text: its icon and whether it is highlighted. */
    public int drawItem(int x, int y, int width, int itemId, int itemValue, byte itemType, boolean highlighted) { return drawItemSlot(x, y, itemId, itemValue, getRankColor(itemType), highlighted, -1); }
    /** A number drawn with the digit strip image. */
    public void drawIconAt(Image digits, int x, int y, int value, int anchor) { ImageUtil.drawNumber(GameCanvas.screen, digits, value, x, y, digits.getWidth() / 10, anchor); }
    public void drawProgress(int value, int max) { drawBottomBar(value, max); }
    // The shadow under an entity.
    public void drawRole(int x, int y) { drawCursor(x, y); }
    public void selectAt(int x, int y) { drawCursor(x, y); }
    public void setPosition(int x, int y) { drawCursor(x, y); }
    /**
     * This is the inverse of the abstract isTouchBlocked.
     */
    public boolean isReady() { return !isTouchBlocked(); }
    public int getSelectedOption() { return selectedIndex; }
    public void prepare() { beginPanel(); }
    /**
     * The text is only stored in the static pendingText; nothing is drawn here.
     */
    public void showText(String text) { pendingText = text; }
    /** The banner at (x, y). */
    public void show(int x, int y) {
        // The position is cast to short, so values outside that range wrap before drawBanner uses
        // them.
        bannerX = (short) x;
        bannerY = (short) y;
        drawBanner();
    }
    /**
     * One page is held at a time, so showing another page replaces the current one.
     */
    public void showPage(SocialMenu page) { currentPage = page; }
    public void showBack(SocialMenu page) { currentPage = page; }
    public void showTyped(SocialMenu page, byte type) { currentPage = page; }
    /** A chat bubble: its text in a bubble centred at y. */
    public void drawBubble(ChatBubble bubble, int y) { drawTooltip(GameCanvas.screenWidth / 2, y, bubble.label, 17); }
    public void showMenu(SocialMenu page, boolean popup, boolean back) { currentPage = page; }
    public void hidePage(SocialMenu page) {
        // A page is cleared only if it is still the current one, so hiding a page that was already
        // replaced leaves the newer page shown.
        if (currentPage == page) {
            currentPage = null;
        }
    }
    /** A damage number rising from (x, y); the player's own take the highlight colour. */
    public void showDamage(int x, int y, int value, int type, int rise, boolean own) {
        // The number is drawn rise pixels above y. Other damage uses palette colour 1.
        drawTextWidth(String.valueOf(value), x, y - rise, 33, own ? highlightColor : getPaletteColor(1));
    }
    /**
     * Here color is a palette index, not a colour value.
     */
    public void drawLabelBox(int x, int y, int width, int color) { fillRectColored(x, y, width, GameCanvas.lineHeight, getPaletteColor(color)); }
    public static int drawLabel(Graphics g, String text, int x, int y, int color) { return drawTaggedText(g, text, x, y, 20, color); }
    public static int drawLabel(int x, int y, String text, int anchor) { return drawTextWidth(text, x, y, anchor, textColor); }
    public static int drawLabel(String text, int x, int y, int anchor, int color) { return drawTextWidth(text, x, y, anchor, color); }

    public static void drawDescription(String text, int x, int y, int width, int height, int color) { drawWrappedLines(text, x, y, width, height, color); }
    public static int drawItemText(String text, int x, int y, boolean selected) { return drawTextAt(text, x, y, selected ? highlightColor : textColor); }

    public void drawStatRow(int x, int y, String label, String value) { drawValueRow(x, y, label, value, false); }
    public static void drawTextBox(String text, int x, int y, int width, int height, int color) { drawWrappedLines(text, x, y, width, height, color); }

    // Panels, clips and scroll areas: begin saves the colour, end puts back the full-screen clip.
    public static void beginPanel() { savedColor = GameCanvas.screen.getColor(); }
    public static void beginPanel(int style) { beginPanel(); }
    public static void endPanel() { endClip(); }
    public static void flushPanel() { endClip(); }
    public static void beginClip(int style) { beginPanel(); }
    /**
     * Every end form comes here. The clip is reset to the full screen, not to any earlier clip, so
     * panels cannot rely on an outer clip surviving an inner end.
     */
    public static void endClip() {
        GameCanvas.screen.clipRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        GameCanvas.screen.setColor(savedColor);
    }
    public static void beginRegion(int style) { beginPanel(); }
    public static void endRegion() { endClip(); }
    public static void beginScroll(int style) { beginPanel(); }
    public static void endScroll() { endClip(); }
    public static void endPage() { endClip(); }
    public static void resetScroll() { ScrollPhysics.resetDrag(); }
    /**
     * A dialog opens at its first row, with any scroll drag cleared.
     */
    public static void prepareDialog() { resetScroll(); selectedRow = 0; }

    public abstract void drawClaimScreen();
    public abstract void drawHelpScreen();
    public abstract void drawShortcutScreen();
    public abstract void drawSplashScreen();
    public abstract void drawLoadingScreen();
    public abstract void drawLogoScreen();
    public abstract void drawMailScreen();
    public abstract void drawMainMenu();
    public abstract void drawCharacterCreation();
    public abstract void drawSoundPrompt();
    public abstract void drawOptionsMenu();
    public abstract void drawInventory();
    public abstract void drawExploreMenu();
    public abstract void drawTabContent();
    public abstract void drawShop();
    public abstract void drawPartyPanel();
    public abstract void drawCharacterSelect();
    public abstract void drawItemListPanel();
    public abstract void drawSkillTree();
    public abstract void drawStorage();
    public abstract void drawTradeDialog();
    public abstract void drawAboutPage();
    public abstract void drawSoulSlots();
    public abstract void drawSoulDetail();
    public abstract void handleBackClick();
    /**
     * The eight-argument slot drawer, reached through drawItemCell and drawItem.
     */
    public abstract int drawItemSlot(int x, int y, int w, int h, int c, boolean marked, int flag, int number);
    public abstract void drawOwnerDialog();
    public abstract void drawOperatorKey(char c, int x, int y, int anchor);
    public abstract void drawCenterImage(int id);
    public abstract void drawLevelIcon(int x, int y, int level, byte inBattleA, byte resetB, boolean skipCond);
    public abstract void drawFramedBox(int x, int y, int w, int h);
    public abstract void drawSlider(int x, int y, int w, int value, int max, byte style, boolean showLabel);
    /**
     * onShow is the one hook that receives a Graphics.
     */
    public abstract void onShow(Graphics g);
    public abstract void drawSkillSlot(SkillInfo sk, int Y);
    public abstract void drawDialog(DialogData dialog);
    public abstract void drawEventPanel(DialogData dialog, int status);
    public abstract void drawQuestPanel(DialogData dialog, boolean task, boolean cansel);
    /**
     * setSoftKeys and setLeftLabel both forward to drawCaption.
     */
    public abstract void drawCaption(String caption, String menuright);
    public abstract void drawSingleLine(String text, boolean dbottom);
    public abstract void drawTooltip(String[] text, int X, int Y);
    /**
     * drawCell, drawFrame and isSlotPressed all come here, so they share one hit test.
     */
    public abstract boolean drawSlot(int bx, int by);
    /**
     * drawField and the four-argument drawBar forward here.
     */
    public abstract boolean checkWideButton(int x, int y, int width, boolean held);
    public abstract boolean checkRoundButton(int x, int y, boolean held);
    public abstract boolean drawItemSlot(Item item, String descript, int X, int Y, int color, boolean draggable, String desripsuffix, String noitem);
    /**
     * button and smallButton both use this to get a tap at row y.
     */
    public abstract boolean checkTextButton(String text, int Y);
    public abstract void drawConfirmDialog();
    /**
     * drawProgress forwards its value and max here.
     */
    public abstract void drawBottomBar(int value, int max);
    public abstract void drawIcon(int x, int y, int width, int height);
    public abstract void drawListDialog(SocialMenu panel);
    public abstract void scrollChat();
    /**
     * drawRole, selectAt and setPosition all draw through this cursor hook.
     */
    public abstract void drawCursor(int x, int y);
    public abstract void drawChatList(SocialMenu panel);
    public abstract boolean drawLabel(String text, int x, int y, int width, boolean selected);
    public abstract void drawTimedMessage();
    public abstract void drawStatusBar(int y, int x);
    public abstract void drawInfoList();
    public abstract boolean isTouched(int x, int y);
    public abstract void checkConnection();
    public abstract void updateMessages();
    public abstract void renderSynthesis();
    public abstract void drawConfirmPage();
    public abstract void drawMinimap();
    public abstract void drawDialog();
    public abstract void drawItemList();
    public abstract void drawInputDialog();
    public abstract void initLayout();
    public abstract void resetState();
    /**
     * isReady returns the opposite of this, so a blocked touch makes the panel report not ready.
     */
    public abstract boolean isTouchBlocked();
    public abstract void drawBag();
    public abstract void drawChannel();
    public abstract void drawBeauty();
    public abstract void drawSearch();
    public abstract void drawNameInput();
    public abstract void drawTarget();
    public abstract void drawTab();
    public abstract void drawExitConfirm();
    public abstract void drawEmoteSelect();
    public abstract void drawFilter();
}

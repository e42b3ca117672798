/*
 * Draws the menu and HUD widgets onto GameCanvas.screen and reads touch input for them in the same
 * pass: item rows and grids, label/value rows, icon buttons, the on-screen joystick, quick-bar
 * slots, a clock, and the appearance and stat-point panels. Most draw helpers hit-test the
 * rectangle they just drew. They then either return a click flag or write selection state
 * directly: selectedIndex, selectMode, selectedRow/selectedCol from BasePanel, or
 * GameCanvas.pendingTarget. A frame's input is therefore consumed while that frame is drawn.
 * handleCommand interprets the two-character-prefixed command strings coming from a SocialMenu. It
 * sends them over GameCanvas.connection, shows them in the chat panel, or maps numeric menu ids to
 * actions on game and GameCanvas. Shared state lives in statics of GameCanvas and SocialMenu and
 * in fields of game.
 */
package unnamed;
import java.util.Vector;

/**
 * Relies on BasePanel for selection fields, text and box helpers, checkButton and the icon and
 * sprite lookups used in every method below.
 */
public class MenuScreen extends BasePanel {

    /**
     * Only the array length is used here: drawNumber splits sprite 21 into this many equal cells
     * and draws cell index 7 as the clock separator.
     */
    public static final char[] colorCodeChars = {'+', '-', '*', '#', '/', ',', '%', ':'};
    private static final short[] calculations = {11, 30, 45, 55, 62, 55, 45, 30, 11};
    public static final int[] colorCodeColors = {0xFF0000, 0xF5B01B, 0xFFFF00, 0x9C400};

    /**
     * Source of inventories, slot arrays, points and the action methods that handleCommand and the
     * panels call.
     */
    private GameCanvas game;
    private Image image;
    ColorKeyImage helper;

    public final int margin;
    public int selection;
    int scrollOffset;
    int hoverIndex;

    /** 面板左侧偏移 */
    short panelX;

    /**
     * Row r holds as many entries as row r of attributeTable (1, 1, 2, 4, 4, 6 and 2), so
     * grid[r][k] lines up with the pair attributeTable[r][k].
     */
    byte[][] grid;
    /**
     * Each innermost array is a pair of shorts. Within a row the second value is shared and the
     * first values are spread roughly symmetrically around zero.
     */
    short[][][] attributeTable;

    public byte frame;
    boolean dirty;
    private boolean isExpanded; // 方向摇杆区是否展开
    private boolean bottomRightVisible;

    public MenuScreen() {
        this.margin = 10;
        this.selection = 40;
        this.scrollOffset = 32;
        this.hoverIndex = 38;
        this.panelX = 0;
        this.grid = new byte[][]{new byte[]{4}, new byte[]{4}, new byte[]{2, 6}, new byte[]{1, 3, 5, 7}, new byte[]{1, 3, 5, 7}, new byte[]{1, 2, 3, 5, 6, 7}, new byte[]{3, 6}};
        this.attributeTable = new short[][][]{new short[][]{new short[]{0, -114}}, new short[][]{new short[]{0, -70}}, new short[][]{new short[]{-132, -50}, new short[]{131, -50}}, new short[][]{new short[]{-212, -5}, new short[]{-51, -5}, new short[]{51, -5}, new short[]{211, -5}}, new short[][]{new short[]{-212, 40}, new short[]{-51, 40}, new short[]{51, 40}, new short[]{211, 40}}, new short[][]{new short[]{-212, 84}, new short[]{-132, 84}, new short[]{-51, 84}, new short[]{51, 84}, new short[]{131, 84}, new short[]{211, 84}}, new short[][]{new short[]{-51, 130}, new short[]{131, 130}}};
        this.frame = 25;
        this.dirty = false;
        isExpanded = true; // 默认展开
        bottomRightVisible = true;
    }

    /**
     * 绘制二选一控件，返回当前选中项索引
     */
    private byte drawBinaryChoice(int x, int y, byte idx) {
        // Starts as the caller's choice and is replaced by whichever option is tapped this frame.
        // The caller stores the returned byte and passes it back on the next frame.
        int selectedIdx = idx;

        for (int i = 0; i < 2; i++) {
            // Uses selectedIdx as it stands at this iteration, so a tap on option 1 is reflected
            // only from that option's own drawing onward.
            Image spacerImg = getIcon(selectedIdx != i ? 84 : 83);

            // Option i is centred at x - 30 + 60*i, so x = 100 puts the options at 70 and 130. The
            // hit box below subtracts half the image width to match that centred placement.
            ImageUtil.drawImage(GameCanvas.screen, spacerImg, x - 30 + i * 30 * 2, y, 17);

            if (GameCanvas.hitTest(
                    x - 30 + i * 30 * 2 - spacerImg.getWidth() / 2, y,
                    spacerImg.getWidth(), spacerImg.getHeight())) {
                selectedIdx = i;
            }

            // These two markers sit at fixed positions x - 30 and x + 30 whatever i is. The
            // drawing from the last iteration, which uses the final selectedIdx, is the one left
            // on screen.
            ImageUtil.drawImage(GameCanvas.screen, getIcon(selectedIdx != i ? 76 : 77), x - 30, y + 8, 17);

            ImageUtil.drawImage(GameCanvas.screen, getIcon(selectedIdx == i ? 78 : 79), x + 30, y + 8, 17);
        }

        return (byte) selectedIdx;
    }

    /**
     * 按屏幕宽度自动换行绘制文本
     */
    public static int drawLabel(String text, int x, int y, int width, int availableHeight) {
        // Wraps to the space between x and the right screen edge minus 40, not to the width
        // argument. For example, screenWidth 640 and x 100 give 500 px. width and availableHeight
        // only bound the block that drawTextBlock draws, and its return value is passed through.
        String[] lines = TextUtil.splitLines(text, GameCanvas.screenWidth - x - 40);
        return drawTextBlock(lines, x + 2, y, width, availableHeight);
    }

    /**
     * 绘制物品列表行（图标、名称、数量、数值、状态图标）
     */
    private void drawCharacterCard(int panelX, int y, int col, Item2 item) {
        checkButton(panelX, y);
        // 物品图标
        drawItemIcon(panelX, y, item.iconId, item.iconFrame, getRankColor(item.rank), item.isFixed(), item.mark);

        // 物品名称
        int textX = GameCanvas.gap + panelX + 5;
        // In selectMode 0 the row shows the base name with no count. In any other mode it shows
        // the full name followed by the count.
        int lineW = drawText(selectMode == 0 ? item.getBaseName() : item.name,
                textX, y, getRankColor(item.rank));

        // 数量
        if (selectMode != 0 && item.count > 0) {
            // The count is cast to int and shown only when it is positive, right after the
            // measured name width.
            drawNote(" * " + (int) item.count, textX + lineW, y, 20, textColor);
        }

        // The value is right-aligned at 30 + gap + 3 px from the right edge (anchor 24).
        drawNote("" + item.value, GameCanvas.screenWidth - 30 - GameCanvas.gap - 3, y, 24, textColor);

        // 行尾状态图标
        int tag;
        // Only selectMode 0 reflects item.state: states 0, 3 and any unknown state give tag 10, 1
        // gives 9, 2 gives 8 and 4 gives 32. Other modes always use 10.
        if (selectMode == 0) {
            switch (item.state) {
                case 0: case 3:  tag = 10; break;
                case 1:          tag = 9;  break;
                case 2:          tag = 8;  break;
                case 4:          tag = 32; break;
                default:         tag = 10; break;
            }
        } else {
            tag = 10;
        }
        // Anchor 3 centres the icon on half the glyph height, which keeps it vertically aligned
        // with the text line.
        drawIcon(GameCanvas.screenWidth - 30 - GameCanvas.gap / 2,
                GameCanvas.glyphHeight / 2 + y, 0, tag, 3);
    }

    /**
     * 绘制图标及其右侧带框的数字
     */
    private void drawTitledIcon(int x, int y, Image icon, int pageIndex) {
        // The digit strip holds ten equal glyphs, so one glyph is a tenth of its width; a 200 px
        // strip gives 20 px per digit.
        Image digits = getSprite(36);
        int itemHeight = digits.getWidth() / 10;
        // The box is a sixth of the screen wide (106 px on a 640 px screen). The number is centred
        // in it at gap + x + colWidth/2.
        int colWidth = GameCanvas.screenWidth / 6;
        drawFramedBox(GameCanvas.gap + x, y + 3, colWidth, GameCanvas.glyphHeight);
        ImageUtil.drawImage(GameCanvas.screen, icon, x, y, 20);
        ImageUtil.drawNumber(GameCanvas.screen, digits, pageIndex,
                GameCanvas.gap + x + colWidth / 2, y + 6, itemHeight, 17);
    }

    /**
     * 紧凑型物品行（图标、名称、数量）
     */
    private void drawCompactCard(int x, int y, Item2 item) {
        // The whole compact row, including its hit test, is lifted 3 px above the given y.
        int adjY = y - 3;
        checkButton(x, adjY);
        drawItemIcon(x, adjY, item.iconId, item.iconFrame,
                getRankColor(item.rank), item.isFixed(), item.mark);

        int tx = GameCanvas.gap + 8 + x;
        int nameW = drawTextAnchored(item.name, tx, adjY, 20, getRankColor(item.rank));

        // 数量 (* N)
        if (item.count > 0) {
            String starText = " * " + (int) item.count;
            drawNote(starText, tx + nameW, adjY, 20, textColor);
        }
    }

    /**
     * 执行指令字符串
     * @param target 发出指令的菜单
     * @param cookie 命令文本（前缀 B: / L: / R: / S:）
     */
    private void handleCommand(SocialMenu target, String cookie) {
        // A command needs at least two characters and ':' as the second. Anything else is ignored
        // without effect.
        if (cookie == null || cookie.length() < 2) return;
        char prefix = cookie.charAt(0);
        if (cookie.charAt(1) != ':') return;

        switch (prefix) {
            // The S branch sends to the server. A '0' third character sends the cookie unchanged
            // and skips the appended context.
            case 'S': {
                String finalCmd;
                if (cookie.charAt(2) == '0') {
                    GameCanvas.connection.sendCommand(GameCanvas.connection, cookie);
                    break;
                }
                // When an entry is selected and its desc is non-empty, "&" plus context is
                // appended. The context is the chosen option at target.selectedIndex when desc is
                // exactly "DYREQ&", and desc itself otherwise. For example, "S:5" with desc "abc"
                // is sent as "S:5&abc".
                if (SocialMenu.selectedEntry != null && !SocialMenu.selectedEntry.desc.equals("")) {
                    finalCmd = SocialMenu.selectedEntry.desc.equals("DYREQ&")
                        ? cookie + "&" + SocialMenu.selectedEntry.options[target.selectedIndex]
                        : cookie + "&" + SocialMenu.selectedEntry.desc;
                } else {
                    finalCmd = cookie;
                }
                GameCanvas.connection.sendCommand(GameCanvas.connection, finalCmd);
                break;
            }
            case 'R': {
                // R re-dispatches the selected entry's desc. An S: desc is sent as-is, an R: desc
                // is dropped so R never chains into another R, and anything else goes through
                // handleCommand again; a desc like "L:4" therefore triggers the L branch.
                if (SocialMenu.selectedEntry != null && !SocialMenu.selectedEntry.desc.startsWith("R:")) {
                    if (SocialMenu.selectedEntry.desc.startsWith("S:")) {
                        GameCanvas.connection.sendCommand(GameCanvas.connection, SocialMenu.selectedEntry.desc);
                    } else {
                        String remaining = SocialMenu.selectedEntry.desc;
                        handleCommand(target, remaining);
                    }
                }
                break;
            }
            case 'B':
                // B shows everything after the prefix in the chat panel.
                GameCanvas.chatPanel.showText(cookie.substring(2, cookie.length()));
                break;
            case 'L': {
                // A tail that is not a decimal integer makes Integer.parseInt throw
                // NumberFormatException, which nothing in this method catches.
                int menuId = Integer.parseInt(cookie.substring(2, cookie.length()));
                switch (menuId) {
                    case 4:
                        // chatOpen is cleared before logout, so the chat does not stay flagged as
                        // open after logging out.
                        GameCanvas.chatOpen = false;
                        game.logout();
                        break;
                    case 24:
                        // The same id either logs out, when connected, or switches GameCanvas to
                        // state 24.
                        if (GameCanvas.connected) {
                            game.logout();
                        } else {
                            GameCanvas.setState(24);
                        }
                        break;
                    case 27:
                        if (SocialMenu.selectedEntry != null) {
                            // The trade request is addressed using the selected entry's desc.
                            // Nothing happens when no entry is selected.
                            game.tradeView.requestTrade((byte) 1, SocialMenu.selectedEntry.desc, true);
                        }
                        break;
                    case 33:
                        game.switchMode((byte) 1);
                        break;
                    case 34:
                        game.switchMode((byte) 2);
                        break;
                    case 36: {
                        String receiver = "";
                        // Friend and blacklist menus open a directed chat with the name taken from
                        // the highlighted row. When scrollOffset is past the end of the list, the
                        // receiver stays empty. Every other menu opens an undirected chat.
                        if (target.text.trim().startsWith("好友") || target.text.trim().startsWith("黑名单")) {
                            if (target.listItems.size() > target.scrollOffset) {
                                receiver = target.extractName(
                                    ((ItemInfo) target.listItems.elementAt(target.scrollOffset)).name);
                            }
                            game.openChat(receiver, true);
                        } else {
                            game.openChat("", false);
                        }
                        break;
                    }
                    case 120:
                        game.openPanel((byte) 11);
                        break;
                    case 52:
                        game.switchMode((byte) 20);
                        break;
                    case 71:
                        // Ids 71 and 70 both select the row at scrollOffset and send its desc to
                        // the NPC with code 166. 70 also passes the entry's value, and both do
                        // nothing when scrollOffset is out of range.
                        if (target.scrollOffset < target.listItems.size()) {
                            SocialMenu.selectedEntry = (ItemInfo) target.listItems.elementAt(target.scrollOffset);
                            GameView.sendNpcCommand(GameCanvas.instance, SocialMenu.selectedEntry.desc, (short) 166);
                        }
                        break;
                    case 70:
                        if (target.scrollOffset < target.listItems.size()) {
                            SocialMenu.selectedEntry = (ItemInfo) target.listItems.elementAt(target.scrollOffset);
                            GameView.sendNpcCommand(GameCanvas.instance,
                                SocialMenu.selectedEntry.desc, (short) 166, SocialMenu.selectedEntry.value);
                        }
                        break;
                    case 150:
                        // Stores the highlighted entry as the shared selectedEntry and then
                        // requests its name.
                        SocialMenu.selectedEntry = (ItemInfo) target.listItems.elementAt(target.scrollOffset);
                        game.requestName(SocialMenu.selectedEntry.name);
                        break;
                    case 260:
                        game.openChat("", true);
                        break;
                    case 119:
                        game.switchMode((byte) 0);
                        break;
                    default:
                        // Ids with no case of their own go to enterState. Id 1 on a menu whose
                        // title starts with the server-selection text also calls returnToServer
                        // first.
                        if (target.text.startsWith("选择服务器") && menuId == 1) {
                            game.returnToServer();
                        }
                        game.enterState(menuId);
                        break;
                }
                break;
            }
        }
    }

    /**
     * 绘制两列物品网格（第 9 格居中）
     */
    private void drawItemGrid(Vector items, int offsetX, int offsetY) {
        // selectedIndex is clamped into the list, and any clamp drops grid focus by setting
        // selectMode to 1. With an empty list, an index of 0 or more becomes -1, so no cell
        // matches.
        if (selectedIndex > items.size() - 1) {
            selectedIndex = items.size() - 1;
            selectMode = 1;
        } else if (selectedIndex < 0) {
            selectedIndex = 0;
            selectMode = 1;
        }

        ImageUtil.drawImage(GameCanvas.screen, getIcon(124), offsetX, offsetY, 20);

        int startX = offsetX + 19;
        int startY = offsetY + 39;
        int selX = 0, selY = 0;

        for (int i = 0; i < items.size(); i++) {
            // Two columns 113 px apart, rows 44 px apart; i = 5 lands at (startX + 113, startY +
            // 88). Index 8 would otherwise start a fifth row, so it is moved to the middle of row
            // 3 (56 ≈ 113/2, 132 = 3 × 44).
            int cellX = startX + (i % 2) * 113;
            int cellY = startY + (i / 2) * 44;
            if (i == 8) { cellX = startX + 56; cellY = startY + 132; }

            Item2 entry = Item2.getItemFromVector(items, i);
            // Records the focused cell so the highlight can be drawn after the loop, on top of all
            // cells. Coordinates (0,0) mean none was found.
            if (selectMode == 0 && selectedIndex == i) {
                GameCanvas.selectedItem = entry;
                selY = cellY; selX = cellX;
            }

            // Tapping a cell gives this grid focus (selectMode 0) and clears any shown message.
            if (checkButton(cellX, cellY)) {
                selectMode = 0; selectedIndex = i;
                GameCanvas.clearMessage();
            }

            if (entry != null) {
                // Special items pass count -1 to drawItemCell. Other items pass their count cast
                // to int.
                drawItemCell(cellX, cellY, entry.iconId, entry.iconFrame,
                    getRankColor(entry.rank), entry.isFixed(), entry.mark,
                    entry.isSpecial() ? -1 : (int) entry.count);
                if (selectMode == 0 && selectedIndex == i) {
                    game.showItemTip(entry.name, cellX + GameCanvas.gap / 2, cellY - GameCanvas.gap / 2);
                }
            }
        }

        // The highlight is skipped when nothing is focused. A focused cell at exactly (0,0) is
        // skipped as well.
        if (selX != 0 || selY != 0) {
            drawHighlight(selX, selY);
        }
        game.setHoverArea(startX + 77, startY + 85, true);
    }

    /**
     * 绘制可滚动的分页物品网格
     */
    private void drawPagedGrid(Vector items, int offsetX, int offsetY, boolean hasExtra) {
        // Row count is the ceiling of size/columns, using columns as left by the previous call,
        // because columns is recomputed just below. A null list counts as one row.
        int totalRows = 1;
        if (items != null) {
            totalRows = items.size() / columns;
            if (items.size() % columns > 0) totalRows++;
        }

        int bgW = GameCanvas.screenWidth - offsetX - 20;
        // Cells are 43 px and leftover width is shared as spacing. For example, bgW 600 gives
        // (600-22)/43 = 13 columns and 19/13 = 1 px extra spacing.
        columns = (byte) ((bgW - 22) / 43);
        int spaceX = (bgW - 22) % 43 / columns;

        int bgH = 250;
        // The height is fixed at 250 px: (250-8)/43 = 5 rows, with 27/5 = 5 px extra spacing
        // between rows.
        rows = (byte) ((bgH - 8) / 43);
        int spaceY = (bgH - 8) % 43 / rows;

        // 绘制背景面板
        drawFramedBox(offsetX, offsetY, bgW, bgH);
        // The scroll limit uses the full 250 px height. bgH is then reduced by 10, and the reduced
        // value is what the clip and the page indicator use.
        scroll.limitY1 = bgH;
        bgH -= 10;

        int scrollBarY = offsetY + 5;
        // Short lists are padded to a full page so the scroll range and indicator never go below
        // one screen.
        if (totalRows < rows) totalRows = rows;
        scroll.limitY2 = (totalRows + 1) * rowHeight;

        selectedRow = GameData.clampInt(selectedRow, totalRows - 1);
        selectedCol = GameData.clampInt(selectedCol, columns - 1);

        // Cells scrolled partly out of the panel are clipped here. The clip is reset to the full
        // screen at the end; without that reset every later draw this frame would be cut to this
        // box.
        GameCanvas.screen.setClip(offsetX, offsetY, bgW, bgH);

        int gridStartY = offsetY + 10;
        int gridStartX = offsetX + 10;
        // Stays -1 when no row is visible. It is passed to the page indicator together with
        // totalRows - rows + 1 positions, so 12 rows with 5 visible gives 8 positions.
        byte firstVisibleRow = -1;
        int selX = 0, selY = 0;

        for (byte rowIdx = 0; rowIdx < totalRows; rowIdx++) {
            for (byte colIdx = 0; colIdx < columns; colIdx++) {
                // GameCanvas.listOffset shifts every row vertically, and this is how the grid
                // scrolls.
                int cy = gridStartY + (43 + spaceY) * rowIdx + GameCanvas.listOffset;
                // A row is drawn only if its middle is below the top edge and its top is above
                // gridStartY + 197. Rows outside that band are neither drawn nor hit-tested.
                if (cy + 43 / 2 > gridStartY && cy < gridStartY + 240 - 43) {
                    if (firstVisibleRow == -1) firstVisibleRow = rowIdx;
                    int cx = gridStartX + (43 + spaceX) * colIdx;
                    int idx = columns * rowIdx + colIdx;

                    // With hasExtra the grid shares focus with another control and tracks the
                    // selection only while selectMode is 1. Without hasExtra it always tracks it.
                    if ((hasExtra && selectMode == 1 || !hasExtra)
                        && selectedRow == rowIdx && selectedCol == colIdx) {
                        GameCanvas.selectedItem = Item2.getItemFromVector(items, idx);
                        selY = cy; selX = cx;
                    }

                    if (checkButton(cx, cy)) {
                        if (hasExtra) selectMode = 1;
                        selectedRow = rowIdx; selectedCol = colIdx;
                        GameCanvas.clearMessage();
                    }

                    // Cells past the end of the list draw an empty slot centred 18 px into the
                    // cell.
                    if (items == null || idx < items.size()) {
                        Item2 entry = Item2.getItemFromVector(items, idx);
                        if (entry != null) {
                            drawItemCell(cx, cy, entry.iconId, entry.iconFrame,
                                getRankColor(entry.rank), entry.isFixed(), entry.mark,
                                entry.isSpecial() ? -1 : (int) entry.count);
                            if (selectMode == 1 && selectedRow == rowIdx && selectedCol == colIdx) {
                                game.showItemTip(entry.name, cx + GameCanvas.gap / 2, cy);
                            }
                        }
                    } else {
                        drawEmptySlot(cx + 18, cy + 18);
                    }
                }
            }
        }

        // 滚动条
        drawPageIndicator(GameCanvas.screenWidth - 40, scrollBarY, bgH,
            firstVisibleRow, totalRows - rows + 1);
        // The highlight is drawn after every cell so no neighbouring icon covers it.
        if (selX != 0 || selY != 0) drawHighlight(selX, selY);
        GameCanvas.screen.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
    }

    /**
     * 绘制“标签: 值”行，值框宽度由参数指定
     * @return true=点击了此行
     */
    private boolean drawLabeledRow(int x, int y, int boxWidth, String label, String value, boolean isMarked) {
        // beginPanel(0) and flushPanel() bracket the row's drawing; keep them paired when adding
        // drawing calls.
        beginPanel(0);
        drawText(label, x, y, textColor);
        // The value box starts 5 px after the measured label and the value text 15 px after it.
        // The box is boxWidth wide and 24 px tall.
        drawAlertBox(TextUtil.measureWidth(label) + x + 5, y, boxWidth, 24);
        drawText(value, TextUtil.measureWidth(label) + x + 15, y, textColor);
        flushPanel();
        // The tap area spans from x to screenWidth - x, 30 px tall. For example, x = 20 on a 640
        // px screen gives a 600 px wide area.
        return GameCanvas.hitTest(x, y, GameCanvas.screenWidth - x * 2, 30);
    }

    /**
     * 绘制“标签: 值”行，值框宽度随值文字
     * @return true=点击了此行
     */
    private boolean drawKeyValueRow(int x, int y, String labelText, String valueText) {
        beginPanel(0);
        drawText(labelText, x, y, textColor);
        // The box width follows the value text plus 20 px. The text sits 10 px after the label,
        // and the tap area is only 20 px tall.
        drawAlertBox(TextUtil.measureWidth(labelText) + x + 5, y,
            TextUtil.measureWidth(valueText) + 20, 24);
        drawText(valueText, TextUtil.measureWidth(labelText) + x + 10, y, textColor);
        flushPanel();
        return GameCanvas.hitTest(x, y, GameCanvas.screenWidth - x * 2, 20);
    }

    /**
     * 绘制三列行（标签、值框、附加文字），选中时带标记
     * @return true=点击了此行
     */
    private boolean drawThreeColumnRow(int x, int y, String labelText, String valueText,
                                         String itemName, boolean showValueBox) {
        beginPanel(0);
        drawText(labelText, x, y, textColor);
        // Later columns are positioned from valX: the value box at +30 (60 wide), the button at
        // +90 (40 wide), and itemName centred at +110, which is the button's centre.
        int valX = x + (TextUtil.measureWidth(labelText) + 26);

        beginPanel(0);
        drawValueBox(valueText, valX + 30, y - 3, 60, showValueBox);
        drawFramedButton(valX + 90, y - 2, 40, false);
        drawTextAnchored(itemName, valX + 110, y, 17, 0xFCFF);

        if (showValueBox) {
            // The selection marker is drawn 25 px left of valX, only for the selected row.
            drawMarker(true, valX - 25, y, 104);
        }
        flushPanel();
        // The tap area ignores x: it always spans from 20 px to 20 px before the right edge, and
        // from 10 px above y to 30 px below it.
        return GameCanvas.hitTest(20, y - 10, GameCanvas.screenWidth - 40, 40);
    }

    /**
     * 绘制两列行（标签: 值），值框宽度随值文字
     * @param labelText 左侧标签
     * @param valueText 右侧值文字
     * @param showBox 传给行绘制的标记
     * @return true=点击了此行
     */
    private boolean drawRowWithValue(int x, int y, String labelText, String valueText, boolean showBox) {
        // The value box is sized to the value text plus 20 px. showBox is forwarded as
        // drawLabeledRow's isMarked.
        return drawLabeledRow(x, y, TextUtil.measureWidth(valueText) + 20, labelText, valueText, showBox);
    }

    /**
     * 绘制圆形图标按钮（可叠加图层）
     * @param icon 图标
     * @param overlay 叠加图层（可为 null）
     * @param actionId 点击后写入的待处理目标
     * @return true=点击此按钮
     */
    private boolean drawIconButton(Image icon, Image overlay, int x, int y, int actionId) {
        boolean clicked = false;
        // The hit square uses the icon width for both sides and is centred on (x, y), so tall
        // icons get a square area.
        int halfW = icon.getWidth() / 2;

        // Taps are ignored while GameCanvas.isBusy(). A hit stores actionId in
        // GameCanvas.pendingTarget as well as returning true.
        if (!GameCanvas.isBusy() &&
            GameCanvas.hitTestCentered(x - halfW, y - halfW, halfW * 2, halfW * 2, false)) {
            clicked = true;
            GameCanvas.pendingTarget = actionId;
        } else {
            clicked = false;
        }

        // Anchor 3 centres both the icon and the optional overlay on (x, y).
        ImageUtil.drawImage(GameCanvas.screen, icon, x, y, 3);
        if (overlay != null) {
            ImageUtil.drawImage(GameCanvas.screen, overlay, x, y, 3);
        }
        return clicked;
    }

    /**
     * 清除缓存精灵并重置计时
     */
    public static void resetCache() {
        // Clears the cached sprite and sets cacheTimer back to 100.
        GameCanvas.cachedSprite = null;
        GameCanvas.cacheTimer = 100;
    }

    /**
     * 全屏绘制背景
     */
    private void drawBackground2() {
        Image bg = getSprite(102);
        // Sprite 102 is stretched over the whole screen through drawFullButton.
        drawFullButton(bg, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
    }

    /**
     * 绘制形象面板：形象预览、名称、形象列表、经验条与属性
     */
    private void drawCharacterDetails() {
        // The index wraps instead of clamping: past the end goes to 0, and below 0 goes to the
        // last item.
        if (selectedIndex >= game.inventories[0].size()) {
            selectedIndex = 0;
        } else if (selectedIndex < 0) {
            selectedIndex = game.inventories[0].size() - 1;
        }
        GameCanvas.selectedItem = Item2.getItemFromVector(game.inventories[0], selectedIndex);
        // 形象预览
        if (GameCanvas.selectedItem.itemId <= 0) {
            drawIcon(GameCanvas.screenWidth / 3 + 50, 70, 0, 4, 17);
        } else {
            SpriteDrawer.draw(GameCanvas.spriteById(GameCanvas.selectedItem.itemId + 2720),
                    GameCanvas.screenWidth / 2 + 30, 100, 0);
            // Matching player.stats[6] marks this appearance as the one currently worn.
            if (GameCanvas.selectedItem.itemId == GameCanvas.player.stats[6]) {
                drawTextButtonAligned("当前", GameCanvas.screenWidth / 2 + 30, 100, textColor, 0, 17);
            }
        }

        // 名称栏
        int nameX = panelX + 10;
        int nameY = panelY + 15;
        drawTextButtonAligned("形象名称", nameX + 5, nameY, textColor, 0, 20);
        int valueY = nameY + (GameCanvas.glyphHeight + 2);
        drawRowWithValue(nameX, valueY, "", GameCanvas.selectedItem.name, false);

        // 图标网格
        int cellSize = GameCanvas.screenHeight / 7;
        // A 4 × 3 grid of 12 cells, each screenHeight/7 px; 480 px gives 68 px cells. Positions
        // beyond the inventory size draw empty slots.
        int gridY = valueY + (listGap + 5);
        for (byte i = 0; i < 12; i++) {
            int tx = (i % 4) * cellSize + nameX + 10;
            int ty = gridY + (i / 4) * cellSize;
            // Hit-testing happens before the highlight is drawn, but selectedIndex changes only
            // after it. A tap therefore moves the highlight on the next frame.
            boolean clicked = checkButton(tx, ty);

            if (i < game.inventories[0].size()) {
                Item2 item = Item2.getItemFromVector(game.inventories[0], i);
                drawItemIcon(tx, ty, item.iconId, item.iconFrame, getQualityColor(item.rank), item.isFixed(), item.mark);
            } else {
                drawEmptySlot(tx + 18, ty + 18);
            }

            if (selectedIndex == i) drawHighlight(tx, ty);
            if (clicked) {
                selectedIndex = i;
            }
        }

        // 经验条
        int bottomY = GameCanvas.screenHeight - cellSize;
        drawTextButtonAligned("经验:", nameX, bottomY, textColor, 0, 20);
        drawSlider(nameX + 60, bottomY + 3, cellSize * 3, game.expBar, 100, (byte) 3, false);

        // 右侧属性列表
        int attrX = panelY + 15;
        int attrCol = GameCanvas.screenWidth * 2 / 3;
        int rowH = GameCanvas.screenHeight / 8;
        drawLabeledRow(attrCol, attrX, rowH, "等级:", "" + (int) game.level, false);
        attrX += rowH;
        drawLabeledRow(attrCol, attrX, rowH, "战力:", "" + game.combatPower, false);
        attrX += rowH;
        for (int i = 0; i < 4; i++, attrX += rowH) {
            drawLabeledRow(attrCol, attrX, rowH,
                    GameStrings.attributeNames[i],
                    "" + (int) GameData.getOrZero(game.attributes, i), false);
        }

        // 底部按钮
        transformText = (GameCanvas.selectedItem.itemId > 0
                && GameCanvas.selectedItem.itemId != GameCanvas.player.stats[6]) ? "变身" : null;
        // The left caption "变身" appears only for a real appearance that is not already worn.
        // Otherwise null is passed and only "返回" is shown.
        drawCaption(transformText, "返回");
    }

    /**
     * 绘制左下角开关及方向摇杆
     */
    private void drawExpandToggle() {
        Image btnImg = getSprite(17);
        // A tap on the bottom-left toggle flips isExpanded once per frame the hit is reported.
        // Taps are ignored while busy.
        if (!GameCanvas.isBusy() && GameCanvas.hitTest(0, GameCanvas.screenHeight - btnImg.getHeight(), btnImg.getWidth(), btnImg.getHeight())) {
            isExpanded = !isExpanded;
        }

        if (!isExpanded) {
            // 收起状态：绘制翻转后的开关图
            ImageUtil.drawImage(GameCanvas.screen, btnImg, 3, 0, GameCanvas.screenHeight, 36);
        } else {
            // 展开状态：绘制开关、底座和摇杆
            ImageUtil.drawImage(GameCanvas.screen, btnImg, 0, GameCanvas.screenHeight, 36);

            Image stickBg = getSprite(4);
            // The base is centred half its width plus 15 px in from the left and bottom edges. For
            // example, a 100 px base sits at (65, screenHeight - 65) and accepts pointers within
            // 80 px.
            int centerX = stickBg.getWidth() / 2 + 15;
            int centerY = GameCanvas.screenHeight - 15 - stickBg.getWidth() / 2;

            int maxRadius = stickBg.getWidth() / 2 + 30;
            int dir = DataCalc.getDirection(GameCanvas.pointerX, GameCanvas.pointerY, centerX, centerY, maxRadius);
            // Pointers in the upper screen area, above the base height plus 10 px, do not steer.
            // Neither does any pointer while busy. This keeps taps on other UI from moving the
            // player.
            boolean isUIArea = GameCanvas.pointerY > 0 && GameCanvas.pointerY <= GameCanvas.screenHeight - stickBg.getHeight() - 10;
            if (GameCanvas.isBusy() || isUIArea) {
                dir = 0;
            }

            // 绘制底座或摇杆
            Image currentStick = (dir != 0) ? getSprite(5) : stickBg;
            ImageUtil.drawImage(GameCanvas.screen, currentStick, centerX, centerY, 3);
            if (dir != 0) {
                Image stickImg = getSprite(6);
                ImageUtil.drawImage(GameCanvas.screen, stickImg, GameCanvas.pointerX, GameCanvas.pointerY, 3);
            } else {
                Image stickImg = getSprite(7);
                ImageUtil.drawImage(GameCanvas.screen, stickImg, centerX, centerY, 3);
            }

            if (dir != 0) {
                // Only a nonzero direction is written, so steering never clears a target set by
                // another control this frame.
                GameCanvas.pendingTarget = dir;
            }
        }
    }

    private boolean drawButton(Image icon, int x, int y, int cookieId) {
        // Same as drawIconButton without an overlay.
        return drawIconButton(icon, null, x, y, cookieId);
    }

    /**
     * 绘制标题栏（屏幕顶部居中，左右对称）
     */
    private boolean drawTitleBar(String action) {
        Image mirror = getIcon(10);
        // One image is drawn ending at the screen centre (anchor 24), and again with transform 2
        // starting there (anchor 20), to form a symmetric bar. The tap area covers both halves.
        ImageUtil.drawImage(GameCanvas.screen, mirror, GameCanvas.screenWidth / 2, 0, 24);
        ImageUtil.drawImage(GameCanvas.screen, mirror, 2, GameCanvas.screenWidth / 2, 0, 20);
        beginPanel(0);
        drawTextAnchored(action, GameCanvas.screenWidth / 2, 35, 33, 0xFFFFFF);
        flushPanel();
        return GameCanvas.hitTest(GameCanvas.screenWidth / 2 - mirror.getWidth(), 0, mirror.getWidth() * 2, mirror.getHeight());
    }

    /**
     * 绘制对话框（带文本换行）
     */
    private boolean drawDialog(String text) {
        // The box starts half panelX right of the screen centre and ends 24 px from the right and
        // bottom edges. On a 640 px screen with panelX 0 that gives x = 320 and width 296.
        int x = GameCanvas.screenWidth / 2 + panelX / 2;
        int w = GameCanvas.screenWidth - 24 - x;
        byte y = panelY;
        int h = GameCanvas.screenHeight - y - bottomBarHeight;
        int sh = GameCanvas.screenHeight - y - 24;
        drawAlertBox(x, y, w, sh);
        drawWrappedText(text, x + 5, y + 4, w - 10, sh - 8, textColor);
        return GameCanvas.hitTest(x, y, w, sh);
    }

    /**
     * 绘制左右对称的按钮框
     * @param category 为 3 时不绘制，为 0 时先绘制背景
     */
    private boolean drawArrowButton(int x, int y, int category) {
        // category % 3 + 11 picks the frame, so category 3 reuses frame 11. It draws nothing but
        // still returns a hit test over that frame's area.
        Image frameImg = getIcon(category % 3 + 11);
        if (category != 3) {
            if (category == 0) {
                // Category 0 first fills a background inset 10 px inside the combined frame.
                drawFullButton(getSprite(102), x - 
                    frameImg.getWidth() + 10, y + 10, 
                    frameImg.getWidth() * 2 - 20, 
                    frameImg.getHeight() - 20);
            }
            ImageUtil.drawImage(GameCanvas.screen, frameImg, x, y, 24);
            ImageUtil.drawImage(GameCanvas.screen, frameImg, 2, x, y, 20);
        }
        return GameCanvas.hitTest(x - frameImg.getWidth(), y, frameImg.getWidth() * 2, frameImg.getHeight());
    }

    /**
     * 以“前两位:后两位”格式绘制数字
     */
    public static void drawNumber(int x, int y) {
        Image img = BasePanel.getSprite(36);
        // The method returns without drawing when the digit sprite is unavailable.
        if (img == null) return;
        int cw = img.getWidth() / 10;

        // 前半部分
        ImageUtil.drawNumber(GameCanvas.screen, img, GameCanvas.clockTime / 100, x - cw / 2, y, cw, 24);

        // 冒号
        Image symbols = getSprite(21);
        // The symbol strip is split into colorCodeChars.length cells, and cell 7 is drawn as the
        // separator.
        int cwG = symbols.getWidth() / colorCodeChars.length;
        ImageUtil.drawImageRegion(GameCanvas.screen, symbols, cwG * 7, 0, cwG, symbols.getHeight(), 0,
                x - cw / 2, y, 20);

        // 后半部分，不足两位补 0
        int timeX = x + (cwG - 2);
        if (GameCanvas.clockTime % 100 < 10) {
            ImageUtil.drawNumber(GameCanvas.screen, img, 0, timeX, y, cw, 20);
            timeX += cw;
        }
        ImageUtil.drawNumber(GameCanvas.screen, img, GameCanvas.clockTime % 100, timeX, y, cw, 20);
    }

    /**
     * 绘制快捷栏格子（图标、冷却、数字）
     */
    private void drawEquipSlot(int x, int y, int slotIdx) {
        // The slot background is a drawButton, so tapping it sets pendingTarget to
        // slotIds[slotIdx].
        drawButton(getSprite(9), x, y, GameCanvas.slotIds[slotIdx]);

        // Slot 7 has a separate display when inactive: a fixed icon plus either its own cooldown
        // or the shared extraCount cooldown.
        if (slotIdx == 7 && game.slotActive[slotIdx] <= 0) {
            drawIcon(x, y, 4, 10, 3);
            // 冷却显示
            if (game.slotCountA[slotIdx] > 0 && game.slotCountB[slotIdx] > 0) {
                drawCircle(x, y, 36, game.slotCountA[slotIdx], game.slotCountB[slotIdx]);
            } else if (game.extraCount > 0) {
                drawCircle(x, y, 36, game.extraCount, GameCanvas.framesToMs(1));
            }
        } else {
            // Settings bit 13 chooses the second bank of slot data. For example, slotIdx 3 reads
            // index 11 when the bit is set and index 3 when it is not.
            byte offset = (Settings.getBits(13) == 0) ? (byte) 0 : (byte) 8;
            Image numBg = getSprite(36);

            if (game.slotActive[offset + slotIdx] > 0) {
                // Kind -1 maps the slot value through GameStrings.levelCaps before drawing the
                // icon.
                if (game.slotKind[offset + slotIdx] == -1) {
                    drawIcon(x, y, 0, GameStrings.levelCaps[game.slotValue[offset + slotIdx]], 3);
                } else {
                    drawIcon(x, y, game.slotKind[offset + slotIdx], game.slotValue[offset + slotIdx], 3);

                    // Kind 1 slots show slotIcon as a number at the lower right. Other kinds can
                    // instead be triggered by touch.
                    if (game.slotKind[offset + slotIdx] == 1) {
                        ImageUtil.drawNumber(GameCanvas.screen, numBg, game.slotIcon[offset + slotIdx],
                                x + 12, y + 12, numBg.getWidth() / 10, 40);
                    } else if (!GameCanvas.isBusy() && game.slotCountA[offset + slotIdx] <= 0
                            && DataCalc.distance(GameCanvas.pointerX, GameCanvas.pointerY, x, y) <= 16) {
                        // A pointer within 16 px of the slot centre selects the slot, but only
                        // when it has no running count and the canvas is not busy.
                        GameCanvas.pendingTarget = GameCanvas.slotIds[slotIdx];
                    }

                    // A cooldown ring is drawn only when both counts are positive. The shared
                    // extraCount ring may be drawn on top of it.
                    if (game.slotCountA[offset + slotIdx] > 0 && game.slotCountB[offset + slotIdx] > 0) {
                        drawCircle(x, y, 36, game.slotCountA[offset + slotIdx],
                                game.slotCountB[offset + slotIdx]);
                    }
                    if (game.extraCount > 0) {
                        drawCircle(x, y, 36, game.extraCount, GameCanvas.framesToMs(1));
                    }
                }
            }
        }
    }

    /**
     * 绘制延伸到屏幕底部的文本框（带文本换行）
     * @param text 文本
     * @param x 文本框X坐标
     * @param y 文本框Y坐标
     * @param width 文本框宽度
     */
    private boolean drawMessageBox(String text, int x, int y, int width, int height) {
        // The height parameter is not used: the box always extends to 24 px above the screen
        // bottom.
        int h = GameCanvas.screenHeight - y - 24;
        drawAlertBox(x, y, width, h);
        drawWrappedText(text, x + 5, y + 4, width - 10, h - 8, textColor);
        return GameCanvas.hitTest(x, y, width, h);
    }

    /**
     * 绘制属性点分配面板（剩余点数、四项属性、保存与重置）
     */
    private void drawPointsPanel(int y) {
        // Keeps the selected row within the four attribute rows.
        selectedIndex = GameData.clampInt(selectedIndex, 3);

        int h = GameCanvas.screenHeight - y - 10;

        // Remaining points are freePoints[0] minus allocatedPoints[4..7]. Negative allocations are
        // first reset to 0 in the game's array. For example, 10 free points with 2, 0, 3, 0
        // allocated leaves 5.
        int totalLeftPoints = GameData.getOrZero(game.freePoints, 0);
        for (int i = 4; i < 8; i++) {
            if (game.allocatedPoints[i] < 0) {
                game.allocatedPoints[i] = 0;
            }
            totalLeftPoints -= game.allocatedPoints[i];
        }
        drawCraftOptions(15, y - 10, GameCanvas.screenWidth / 2 - 15 * 2, h);

        // Six equal row slots split the box height: the remaining-points row, four attributes, and
        // the buttons.
        int rowH = h / 6;
        int labelCol = GameCanvas.screenWidth / 15;
        drawRowWithValue(labelCol, y, "剩余SP:", "" + totalLeftPoints, false);
        y += rowH;

        for (int i = 0; i < 4; i++, y += rowH) {
            String freeStr = "" + GameData.getOrZero(game.freePoints, i + 15);
            // The base value comes from freePoints[i+15]. A positive allocatedPoints[i] appends
            // colorCodeString(3) and "+N", and a positive allocatedPoints[i+4] fills the third
            // column with "-N".
            String pointStr = (game.allocatedPoints[i] > 0)
                ? freeStr + colorCodeString(3) + "+" + game.allocatedPoints[i] : freeStr;
            if (drawThreeColumnRow(labelCol, y, GameStrings.attributeNames[i],
                    pointStr, (game.allocatedPoints[i + 4] > 0)
                        ? "-" + game.allocatedPoints[i + 4] : "", i == selectedIndex)) {
                selectedIndex = i;
            }
        }

        // Save and reset share the y after the last attribute row. Each sends its action string to
        // game when tapped.
        if (checkTextButton("保存", y)) {
            game.sendAction("配点保存");
        }
        if (handleTextButton("点数重置", labelCol + panelX, y, 0)) {
            game.sendAction("点数重置");
        }
    }

}

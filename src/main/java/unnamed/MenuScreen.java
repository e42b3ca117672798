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
import java.util.Enumeration;
import java.util.Vector;

/**
 * Relies on BasePanel for selection fields, text and box helpers, checkButton and the icon and
 * sprite lookups used in every method below.
 */
public class MenuScreen extends BasePanel {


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
    private void drawCharacterCard(int panelX, int y, int col, Item item) {
        checkButton(panelX, y);
        // 物品图标
        drawItemIcon(panelX, y, item.category, item.quality, getRankColor(item.rank), item.isFixed(), item.extra);

        // 物品名称
        int textX = GameCanvas.iconSize + panelX + 5;
        // In selectMode 0 the row shows the base name with no count. In any other mode it shows
        // the full name followed by the count.
        int lineW = drawText(selectMode == 0 ? item.getBaseName() : item.itemName,
                textX, y, getRankColor(item.rank));

        // 数量
        if (selectMode != 0 && item.count > 0) {
            // The count is cast to int and shown only when it is positive, right after the
            // measured name width.
            drawNote(" * " + (int) item.count, textX + lineW, y, 20, textColor);
        }

        // The value is right-aligned at 30 + gap + 3 px from the right edge (anchor 24).
        drawNote("" + item.price, GameCanvas.screenWidth - 30 - GameCanvas.iconSize - 3, y, 24, textColor);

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
        drawIcon(GameCanvas.screenWidth - 30 - GameCanvas.iconSize / 2,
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
        drawFramedBox(GameCanvas.iconSize + x, y + 3, colWidth, GameCanvas.glyphHeight);
        ImageUtil.drawImage(GameCanvas.screen, icon, x, y, 20);
        ImageUtil.drawNumber(GameCanvas.screen, digits, pageIndex,
                GameCanvas.iconSize + x + colWidth / 2, y + 6, itemHeight, 17);
    }

    /**
     * 紧凑型物品行（图标、名称、数量）
     */
    private void drawCompactCard(int x, int y, Item item) {
        // The whole compact row, including its hit test, is lifted 3 px above the given y.
        int adjY = y - 3;
        checkButton(x, adjY);
        drawItemIcon(x, adjY, item.category, item.quality,
                getRankColor(item.rank), item.isFixed(), item.extra);

        int tx = GameCanvas.iconSize + 8 + x;
        int nameW = drawTextAnchored(item.itemName, tx, adjY, 20, getRankColor(item.rank));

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
                    GameCanvas.connection.handleRequest(GameCanvas.connection, cookie);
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
                GameCanvas.connection.handleRequest(GameCanvas.connection, finalCmd);
                break;
            }
            case 'R': {
                // R re-dispatches the selected entry's desc. An S: desc is sent as-is, an R: desc
                // is dropped so R never chains into another R, and anything else goes through
                // handleCommand again; a desc like "L:4" therefore triggers the L branch.
                if (SocialMenu.selectedEntry != null && !SocialMenu.selectedEntry.desc.startsWith("R:")) {
                    if (SocialMenu.selectedEntry.desc.startsWith("S:")) {
                        GameCanvas.connection.handleRequest(GameCanvas.connection, SocialMenu.selectedEntry.desc);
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
                            game.tradeView.setInputText((byte) 1, SocialMenu.selectedEntry.desc, true);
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
                        if (target.title.trim().startsWith("好友") || target.title.trim().startsWith("黑名单")) {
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
                            GameView.logEvent(GameCanvas.instance, SocialMenu.selectedEntry.desc, (short) 166);
                        }
                        break;
                    case 70:
                        if (target.scrollOffset < target.listItems.size()) {
                            SocialMenu.selectedEntry = (ItemInfo) target.listItems.elementAt(target.scrollOffset);
                            GameView.logEventWithCount(GameCanvas.instance,
                                SocialMenu.selectedEntry.desc, (short) 166, SocialMenu.selectedEntry.value);
                        }
                        break;
                    case 150:
                        // Stores the highlighted entry as the shared selectedEntry and then
                        // requests its name.
                        if (target.scrollOffset < target.listItems.size()) {
                            SocialMenu.selectedEntry = (ItemInfo) target.listItems.elementAt(target.scrollOffset);
                            game.requestName(SocialMenu.selectedEntry.name);
                        }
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
                        if (target.title.startsWith("选择服务器") && menuId == 1) {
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

            Item entry = Item.getItemFromVector(items, i);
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
                drawItemCell(cellX, cellY, entry.category, entry.quality,
                    getRankColor(entry.rank), entry.isFixed(), entry.extra,
                    entry.isSpecial() ? -1 : (int) entry.count);
                if (selectMode == 0 && selectedIndex == i) {
                    game.showItemTip(entry.itemName, cellX + GameCanvas.iconSize / 2, cellY - GameCanvas.iconSize / 2);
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
        GameCanvas.screen.clipRect(offsetX, offsetY, bgW, bgH);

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
                        GameCanvas.selectedItem = Item.getItemFromVector(items, idx);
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
                        Item entry = Item.getItemFromVector(items, idx);
                        if (entry != null) {
                            drawItemCell(cx, cy, entry.category, entry.quality,
                                getRankColor(entry.rank), entry.isFixed(), entry.extra,
                                entry.isSpecial() ? -1 : (int) entry.count);
                            if (selectMode == 1 && selectedRow == rowIdx && selectedCol == colIdx) {
                                game.showItemTip(entry.itemName, cx + GameCanvas.iconSize / 2, cy);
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
        GameCanvas.screen.clipRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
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
        drawFramedButton(false, valX + 90, y - 2, 40);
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
    private void drawStretchedBackground() {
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
        GameCanvas.selectedItem = Item.getItemFromVector(game.inventories[0], selectedIndex);
        // 形象预览
        if (GameCanvas.selectedItem == null || GameCanvas.selectedItem.itemId <= 0) {
            drawIcon(GameCanvas.screenWidth / 3 + 50, 70, 0, 4, 17);
        } else {
            ImageUtil.drawImage(GameCanvas.screen, GameCanvas.spriteById(GameCanvas.selectedItem.itemId + 2720),
                    GameCanvas.screenWidth / 2 + 30, 100, 0);
            // Matching player.attrs[6] marks this appearance as the one currently worn.
            if (GameCanvas.selectedItem.itemId == GameCanvas.player.attrs[6]) {
                drawTextButtonAligned("当前", GameCanvas.screenWidth / 2 + 30, 100, textColor, 0, 17);
            }
        }

        // 名称栏
        int nameX = panelX + 10;
        int nameY = panelY + 15;
        drawTextButtonAligned("形象名称", nameX + 5, nameY, textColor, 0, 20);
        int valueY = nameY + (GameCanvas.glyphHeight + 2);
        drawRowWithValue(nameX, valueY, "", GameCanvas.selectedItem != null ? GameCanvas.selectedItem.itemName : "", false);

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
                Item item = Item.getItemFromVector(game.inventories[0], i);
                drawItemIcon(tx, ty, item.category, item.quality, getQualityColor(item.rank), item.isFixed(), item.extra);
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
        drawLabeledRow(attrCol, attrX, rowH, "等级:", "" + game.level, false);
        attrX += rowH;
        drawLabeledRow(attrCol, attrX, rowH, "战力:", "" + game.combatPower, false);
        attrX += rowH;
        for (int i = 0; i < 4; i++, attrX += rowH) {
            drawLabeledRow(attrCol, attrX, rowH,
                    GameStrings.attributeNames[i],
                    "" + GameData.getOrZero(game.petStats, i), false);
        }

        // 底部按钮
        transformText = (GameCanvas.selectedItem != null && GameCanvas.selectedItem.itemId > 0
                && GameCanvas.selectedItem.itemId != GameCanvas.player.attrs[6]) ? "变身" : null;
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
            int dir = MathUtil.getDirection(GameCanvas.pointerX, GameCanvas.pointerY, centerX, centerY, maxRadius);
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
        // The symbol strip is split into symbols.length cells, and cell 7 is drawn as the
        // separator.
        int cwG = symbols.getWidth() / MenuScreen.symbols.length;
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
                    drawIcon(x, y, 0, GameStrings.itemIcons[game.slotValue[offset + slotIdx]], 3);
                } else {
                    drawIcon(x, y, game.slotKind[offset + slotIdx], game.slotValue[offset + slotIdx], 3);

                    // Kind 1 slots show slotIcon as a number at the lower right. Other kinds can
                    // instead be triggered by touch.
                    if (game.slotKind[offset + slotIdx] == 1) {
                        ImageUtil.drawNumber(GameCanvas.screen, numBg, game.slotIcon[offset + slotIdx],
                                x + 12, y + 12, numBg.getWidth() / 10, 40);
                    } else if (!GameCanvas.isBusy() && game.slotCountA[offset + slotIdx] <= 0
                            && MathUtil.distance(GameCanvas.pointerX, GameCanvas.pointerY, x, y) <= 16) {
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



    // ---- MenuScreen.2 part ----
    /*
     * Draws the game's non-gameplay screens: logo, splash, loading, main menu, help list, shortcut
     * grid, mail and claim. It also draws the player stat panel, a countdown and the side message
     * panel. Each method is called once per frame and works in immediate mode: it draws and, in the
     * same pass, tests touches with GameCanvas.isTouched. A touch updates selectedIndex, the selected
     * grid cell or static GameCanvas fields such as pressedKey, which take effect on later frames.
     * Data comes from the static GameCanvas.player and the game reference's arrays. Timing comes only
     * from GameCanvas.frameCount, so the logo and splash screens switch scenes once frame thresholds
     * pass.
     */

	/**
	 * drawNumber splits sprite 21 into symbols.length equal cells and draws cell index 7 as the
	 * clock separator.
	 */
	public static final char[] symbols = { '+', '-', '*', '#', '/', ',', '%', ':' };

	public static final int[] colors = { 16711680, 16101403, 16776960, 640000 };

	int counter;

	int limit;


	/**
	 * Fills the right half of the screen, from y-10 down to 10 px above the bottom, with HP and MP
	 * bars and four rows of paired stats. The box height is split into seven equal steps for the
	 * rows.
	 */
	private void drawPlayerStats(int y) {
		int x = GameCanvas.screenWidth / 2;
		int height = GameCanvas.screenHeight - y - 10;
		drawInfoBox(x, y - 10, GameCanvas.screenWidth - x - 10, height);
		int step = height / 7;
		y += 25;
		x += 10;
		int barWidth = GameCanvas.screenWidth / 4;
		drawLabel("\u751f\u547d", x, y, getColor(11));
		// Bar value is the level scaled against the base: hpLevel 10 with baseHp 200 gives
		// 10*200/25 = 80. The bar's maximum is the base plus bonus 0 (bonus 1 for MP).
		int value = GameCanvas.player.lives * GameCanvas.player.maxHp / 25;
		int base = GameCanvas.player.maxHp;
		drawSlider(x + 60, y + 5, barWidth, value, GameCanvas.player.getBonusStat(0) + base, (byte) 0, true);
		y += step;
		drawLabel("\u9b54\u6cd5", x, y, getColor(11));
		value = GameCanvas.player.mp * GameCanvas.player.maxMp / 25;
		base = GameCanvas.player.maxMp;
		drawSlider(x + 60, y + 5, barWidth, value, GameCanvas.player.getBonusStat(1) + base, (byte) 1, true);

		y += step;
		// Left column: stats 0 and 1 show a range built from text indices stat+5 and stat+13
		// (5-13, 6-14), and stats 2 and 3 show one value (7, 8). The right column uses names
		// stat+4 and text stat+9 (9..12). Any positive bonus on the shown indices prefixes the
		// text with color 3.
		for (int stat = 0; stat < 4; stat++) {
			String string;
			if (stat <= 1) {
				if (GameCanvas.player.getBonusStat(stat + 5) > 0 || GameCanvas.player.getBonusStat(stat + 13) > 0)
					string = colorPrefix(3);
				else
					string = "";
				drawStatRow(x, y, GameStrings.combatStatNames[stat], string + GameCanvas.player.getTotalStat(stat + 5) + "-" + GameCanvas.player.getTotalStat(stat + 13));
			} else {
				if (GameCanvas.player.getBonusStat(stat + 5) > 0)
					string = colorPrefix(3);
				else
					string = "";
				drawStatRow(x, y, GameStrings.combatStatNames[stat], string + GameCanvas.player.getTotalStat(stat + 5));
			}
			if (GameCanvas.player.getBonusStat(stat + 9) > 0)
				string = colorPrefix(3);
			else
				string = "";
			drawStatRow(GameCanvas.screenWidth / 4 + x, y, GameStrings.combatStatNames[stat + 4], string + GameCanvas.player.getTotalStat(stat + 9));
			y += step;
		}
	}

	private void drawCountdown(int y) {
		// Seconds left are the starting seconds minus elapsed milliseconds / 1000: 60 s with
		// frameCount 300 at an interval of 100 gives 60 - 30 = 30. The multiplication happens
		// before the division, so partial seconds are only dropped at the end.
		int remaining = game.countdownSeconds - GameCanvas.frameCount * GameCanvas.frameInterval / 1000;
		setColor(textColor);
		TextUtil.drawText("\u5012\u8ba1\u65f6" + remaining + " s", GameCanvas.screenWidth - 5, y, 24);
		// The value is drawn before this check, so the frame that reaches zero still shows 0 (or a
		// negative number) once.
		if (remaining <= 0)
			GameCanvas.countdownRunning = false;
	}

	private void drawInfoBox(int x, int y, int width, int height) {
		drawPanel(x, y, width, height, 2367770, getImage(69), getImage(70));
	}

	private void drawDarkBox(int x, int y, int width, int height) {
		drawPanel(x, y, width, height, 985868, getImage(96), getImage(97));
	}

	/**
	 * Returns how many item rows of itemHeight + 2 fit into height, for example 200 / (38 + 2) =
	 * 5, and draws the framed list box from panelX + 6 to 26 px short of the right edge.
	 */
	private int layoutRows(int startY, int height) {
		int rows = height / (itemHeight + 2);
		int x = panelX + 6;
		drawFramedBox(x, startY, GameCanvas.screenWidth - x - 26, height);
		return rows;
	}

	private void drawToggleButtons(int x, int y) {
		// While closed, only the open icon is shown, with a hit box covering the 33 px above y.
		// Opening takes effect on the next frame.
		if (!GameCanvas.sidePanelOpen) {
			Image image = getUiIcon(70);
			ImageUtil.drawImage(GameCanvas.screen, image, x - 10, y, 36);
			if (GameCanvas.isTouched(x - 10, y - 33, 33, 33))
				GameCanvas.sidePanelOpen = true;
		} else {
			// Paired with restoreState at the end of this branch, so font changes made while
			// drawing the panel do not leak out.
			TextUtil.applyAltFont();
			int panelWidth = 9 * GameCanvas.fullCharWidth;
			int panelHeight = GameCanvas.screenHeight - y - 150;
			ScrollPhysics.hitLeft = x - 10;
			ScrollPhysics.hitTop = y - 2;
			// hitRight and hitBottom are only assigned here, on creation. Later frames keep the
			// width and height from the first open panel, while hitLeft and hitTop are refreshed
			// every frame.
			if (helper == null) {
				ScrollPhysics.hitRight = panelWidth;
				panelHeight += 9;
				ScrollPhysics.hitBottom = panelHeight;
				helper = new ColorKeyImage(ScrollPhysics.hitRight, ScrollPhysics.hitBottom);
			}
			helper.draw(GameCanvas.screen, ScrollPhysics.hitLeft, ScrollPhysics.hitTop);
			Image image = getUiIcon(game.showMessages ? 72 : 71);
			ImageUtil.drawImage(GameCanvas.screen, image, x, y, 36);
			// Each tab only switches when the state differs, so touching the tab that is already
			// active changes nothing.
			if (GameCanvas.sidePanelOpen && !game.showMessages && GameCanvas.isTouched(x, y - 33, 33, 33))
				game.showMessages = true;
			image = getUiIcon(!game.showMessages ? 74 : 73);
			ImageUtil.drawImage(GameCanvas.screen, image, x + 35, y, 36);
			if (GameCanvas.sidePanelOpen && game.showMessages && GameCanvas.isTouched(x + 35, y - 33, 33, 33))
				game.showMessages = false;
			image = getUiIcon(70);
			// The close button reuses icon 70, the same image as the open button, drawn with
			// transform 2.
			ImageUtil.drawImage(GameCanvas.screen, image, 2, x + 70, y, 36);
			if (GameCanvas.sidePanelOpen && GameCanvas.isTouched(x + 70, y - 33, 33, 33))
				GameCanvas.sidePanelOpen = false;
			byte rowHeight = GameCanvas.lineHeight;
			if (game.showMessages && game.messageLines != null) {
				int count = game.messageLines.length;
				GameCanvas.screen.clipRect(ScrollPhysics.hitLeft, ScrollPhysics.hitTop, ScrollPhysics.hitRight, ScrollPhysics.hitBottom);
				for (byte line = 0; line < count; line++) {
					int lineY = ScrollPhysics.hitTop + GameCanvas.sideScrollY + (GameCanvas.lineHeight + (line > 0 ? 5 : 0)) * line;
					// Each message must be at least four characters long: the first four are drawn
					// as a colored label and the rest as rich text.
					String prefix = game.messageLines[line].substring(0, 4);
					String text = game.messageLines[line].substring(4);
					BasePanel.drawLabel(prefix, x, lineY, getColor(4));
					if (line == game.selectedMessage) {
						// A send only happens when the line that is already selected is touched. A
						// touch on any other line only selects it, further down.
						if (GameCanvas.isTouched(x - 2, lineY, panelWidth, rowHeight)) {
							GameCanvas.messenger.handleRequest(GameCanvas.messenger, "S:12711&" + game.messageIds[line]);
						}
						// the selected line is drawn with color code 03
						if (text.startsWith("|"))
							text = "|03" + text.substring(3);
						else
							text = "|03" + text;
					}
					drawRichText(text, x + 16, lineY, 20, 1877247);
					// The selection hit box starts 2 px further right and is 30 px narrower than
					// the send hit box.
					if (GameCanvas.isTouched(x, lineY, panelWidth - 30, rowHeight) && line < count)
						game.selectedMessage = line;
				}
				// Resets the clip to the full screen rather than to any earlier clip.
				GameCanvas.screen.clipRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
			} else if (GameCanvas.player.hasFlag(1) && game.entryCount > 0) {
				for (int index = 0; index < game.entryCount; index++) {
					int left = 2;
					drawPortrait(left, y, game.entryTypes[index], game.entryIds[index], game.entryValues[index]);
					// Names are drawn with font mode off, and it is turned back on right after.
					GameCanvas.setFontMode(false);
					drawOutlinedText(game.entryNames[index], left + 16 * 2, y + 15, 16777215, 0, 36, true);
					GameCanvas.setFontMode(true);
					// The first entry gets an extra overlay icon until player flag 2 is set.
					if (index == 0 && !GameCanvas.player.hasFlag(2)) {
						Image icon = GameCanvas.getIcon(0, 11);
						ImageUtil.drawImage(GameCanvas.screen, icon, left, y, 20);
					}
					y += 40;
				}
			}
			TextUtil.resetFont();
		}
	}

	@Override
	public void drawClaimScreen() {
		// Clamps the selection and all three options before any array lookup. Option 0 is capped
		// at the last claim type, option 1 at claimData[3], and option 2 at claimData[0].
		selectedIndex = GameData.clampInt(selectedIndex, 2);
		game.claimOptions[0] = (short) GameData.clampInt(game.claimOptions[0], GameStrings.rewardTypeNames.length - 1);
		game.claimOptions[1] = (short) GameData.clampInt(game.claimOptions[1], GameData.getOrZero(game.claimData, 3));
		game.claimOptions[2] = (short) GameData.clampInt(game.claimOptions[2], GameData.getOrZero(game.claimData, 0));

		drawSingleLine(GameStrings.expLabels[0], false);
		int step = GameCanvas.screenHeight / 7;
		int y = (GameCanvas.screenHeight / 3) - 10;

		selectFont(0);
		drawLabel("L V: " + (int) GameCanvas.player.level, 25, y, textColor);
		y += step;
		drawLabel(GameStrings.expLabels[1] + GameData.getOrZero(game.claimData, 0) + "/" + GameData.getOrZero(game.claimData, 1), 25, y, textColor);
		y += step;
		drawLabel(GameStrings.expLabels[2], 25, y, textColor);
		drawLabel(GameData.getOrZero(game.claimData, 2) + GameStrings.expLabels[3], 25, y + GameCanvas.lineHeight + 3, textColor);
		int x = GameCanvas.screenWidth / 2;
		int top = headerY;
		int height = GameCanvas.screenHeight - top - 20;
		drawInfoBox(x - 10, top, GameCanvas.screenWidth / 2 - 10, height);

		int rowY = GameCanvas.screenHeight / 10 + top;
		// Option 1 is a multiplier in tenths above 1.0. With a per-type base of claimData[4+type]
		// = 20, option 2 = 3 and option 1 = 5, the result is 20*3*15/10 = 90. claimData must
		// therefore hold one base per claim type after index 3.
		int amount = GameData.getOrZero(game.claimData, GameData.getShortOrZero(game.claimOptions, 0) + 4) * game.claimOptions[2] * (game.claimOptions[1] + 10) / 10;
		drawRowWithValue(x, rowY, GameStrings.expLabels[5], amount + " " + GameStrings.rewardTypeNames[GameData.getShortOrZero(game.claimOptions, 0)], false);
		rowY += step;
		// Uses the same quantity and multiplier, but with the single base claimData[2] whatever
		// the selected type.
		amount = GameData.getOrZero(game.claimData, 2) * game.claimOptions[2] * (game.claimOptions[1] + 10) / 10;
		drawRowWithValue(x, rowY, GameStrings.expLabels[4], amount + " \u03ba041", false);
		rowY += step;

		// A row whose draw call reports true becomes the selected row, and later rows checked on
		// the same frame can override it.
		if (drawLabelPair(GameStrings.expLabels[6], GameStrings.rewardTypeNames[GameData.getShortOrZero(game.claimOptions, 0)], x, rowY + 5, GameCanvas.screenWidth / 2 - 40, selectedIndex == 0))
			selectedIndex = 0;
		rowY += step;
		// Displays the multiplier as a decimal: option 1 = 5 gives 15/10 = 1 and 15%10 = 5, so
		// "1.5".
		if (drawLabelPair(GameStrings.expLabels[7], (game.claimOptions[1] + 10) / 10 + "." + ((game.claimOptions[1] + 10) % 10), x, rowY + 5, GameCanvas.screenWidth / 2 - 40, selectedIndex == 1))
			selectedIndex = 1;
		rowY += step;
		if (drawLabelPair(GameStrings.expLabels[8], "" + game.claimOptions[2], x, rowY + 5, GameCanvas.screenWidth / 2 - 40, selectedIndex == 2))
			selectedIndex = 2;

		drawCaption("领取", "返回");
	}

	@Override
	public void drawHelpScreen() {
		drawSingleLine("游戏帮助", true);
		int top = headerY + 3;
		int height = GameCanvas.screenHeight - top - 30;
		int rows = layoutRows(top, height);
		int itemX = panelX + 15;
		int listTop = top + 5;
		// The box height is split evenly by the row count from layoutRows. That count is used as a
		// divisor, so the list height must fit at least one item row.
		int rowHeight = (height - 6) / rows;
		for (int index = 0; index < GameStrings.howToTopics.length; index++) {
			// Row position combines the settled scroll offset with the current drag offset.
			int rowY = GameCanvas.scrollY + listTop + GameCanvas.scrollDragY + index * rowHeight;
			// only rows inside the visible list area are drawn
			if (rowHeight / 2 + rowY > listTop && rowY < GameCanvas.screenHeight - 30 - rowHeight / 2) {
				// Touching a row selects it, clears pressedKey and resets scrolling. The selected
				// row's content is drawn on the right half, starting at the list top.
				if (drawListItem(itemX, rowY, GameCanvas.screenWidth - itemX - 33, selectedIndex == index)) {
					selectedIndex = index;
					GameCanvas.pressedKey = 0;
					resetScroll();
				}
				if (selectedIndex == index)
					game.showHelpContent(GameStrings.howToContents[index], GameCanvas.screenWidth / 2, listTop);
				drawItemText(GameStrings.howToTopics[index], panelX + 25, rowY + 5, false);
				rowY += rowHeight;
			}
		}
		showMessage("返回");
	}

	@Override
	public void drawShortcutScreen() {
		// Mode 1 hands the whole frame to the picker instead of the grid.
		if (game.viewMode == 1)
			drawShortcutSettings();
		else {
			int top = headerY;
			drawSingleLine("快捷键配置", true);

			int left = this.panelX;
			// The 2x8 grid uses one ninth of the width right of panelX per cell, with a half-cell
			// margin. Screen width 800 and panelX 80 give a cell of 80 and columns starting at
			// 120.
			int cell = (GameCanvas.screenWidth - left) / 9;
			left += cell / 2;
			int gridTop = top + 28;
			String title = null;

			String description = null;
			for (byte row = 0; row < 2; row++) {
				for (byte column = 0; column < 8; column++) {
					int cellX = left + column * cell;
					int cellY = gridTop + row * cell;
					if (row == 0)
						drawBorderedText(column + 1 + "", cellX + slotSize / 2, cellY - 2, 16777215, 0, 33);

					drawSlot(cellX, cellY);
					if (selectedColumn == column && selectedRow == row) {
						drawHighlight(cellX, cellY);
					}

					// Touching a cell selects it and zeroes the drag offsets, so the touch is not
					// also treated as a drag.
					if (GameCanvas.isTouched(cellX, cellY, cell, cell)) {
						selectedColumn = column;
						selectedRow = row;
						GameCanvas.dragX = 0;
						GameCanvas.dragY = 0;
					}
					// While ability 5 is not learned, column 7 shows a fixed icon and fixed text
					// whatever slot data it holds.
					if (column == 7 && GameCanvas.instance.skillLevels[5] <= 0) {
						drawItemIcon(cellX + 1, cellY + 1, 4, 10, 20);
						if (selectedColumn == column && selectedRow == row) {
							title = "魂魄捕捉";
							description = "只能对怪物使用,可吸收部分怪物的魂魄到自己的魂器中.";
						}
					}
					// Slots are indexed row*8+column (0..15). Type -1 marks a skill: its icon
					// comes from skillIcons[id], but its name and description come from
					// skillTexts[id-1].
					if (game.keyViewFlags[row * 8 + column] > 0) {
						if (game.slotTypes[row * 8 + column] == -1) {
							drawItemIcon(cellX + 1, cellY + 1, 0, GameStrings.itemIcons[game.slotIds[row * 8 + column]], 20);
						} else {
							drawItemIcon(cellX + 1, cellY + 1, game.slotTypes[row * 8 + column], game.slotIds[row * 8 + column], 20);
						}
						// Amounts are drawn on every filled slot except skills and type 4.
						if (game.slotTypes[row * 8 + column] != 4 && game.slotTypes[row * 8 + column] != -1) {
							Image image = getUiIcon(36);
							ImageUtil.drawNumber(GameCanvas.screen, image, game.keyViewLevels[row * 8 + column], cellX
									+ slotSize, cellY + slotSize, image.getWidth() / 10, 40);
						}
						if (selectedColumn == column && selectedRow == row) {
							title = game.slotTypes[selectedRow * 8 + selectedColumn] == -1 ? GameStrings.itemTexts[game.slotIds[selectedRow * 8 + selectedColumn] - 1][0]
									:
											game.keyViewNames[selectedRow * 8 + selectedColumn];
							description = game.slotTypes[selectedRow * 8 + selectedColumn] == -1 ? GameStrings.itemTexts[game.slotIds[selectedRow * 8 + selectedColumn] - 1][1]
									:
											game.keyViewTexts[selectedRow * 8 + selectedColumn];
						}
					}
				}
			}
			int boxY = cell * 2 + 10 + gridTop;
			int boxHeight = GameCanvas.screenHeight - boxY - 25;
			int boxWidth = GameCanvas.screenWidth - 30 - left;
			drawInfoBox(left, boxY, boxWidth, boxHeight);
			int textY = boxY + 5;
			if (title != null)
				drawAnchoredText(title, GameCanvas.screenWidth / 2 + this.panelX / 2, textY, 17, textColor);
			textY += GameCanvas.lineHeight + 5;
			boxHeight -= GameCanvas.lineHeight + 15;
			if (description != null)
				drawWrappedText(description, left + 10, textY, boxWidth - 20, boxHeight, textColor);
			// Clears pressedKey on every grid frame before the buttons are drawn. The set and
			// clear buttons are hidden when column 7 is selected.
			GameCanvas.pressedKey = 0;
			if (selectedColumn != 7) {
				if (drawButton("设置", 50)) {
					game.handleCommand("设置");
				}

				if (drawButton("清空", 50 + 50)) {
					game.handleCommand("清空");
				}
			}

			drawCaption(null, "返回");
		}
	}

	@Override
	public void drawSplashScreen() {
		fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight, 16777215);
		ImageUtil.drawImage(GameCanvas.screen, getImage(0), GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2, 3);
		// From frame 4 on, the loading bar is enabled for the loading screen.
		if (GameCanvas.frameCount > 3) {
			GameCanvas.instance.showLoadingBar = true;

		}
		// Moves to scene 1 after 30 frames, or after 10 frames once any drag is seen. The logo
		// screen uses the same rule to go to scene 0.
		if (GameCanvas.frameCount > 30 || (GameCanvas.frameCount > 10 && (GameCanvas.dragX != 0 || GameCanvas.dragY != 0)))

			game.switchScene(1);

	}

	@Override
	public void drawLoadingScreen() {
		int screenCenterX = GameCanvas.screenWidth / 2;
		int screenCenterY = GameCanvas.screenHeight / 2;
		fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight, 0);
		// When enabled, the bar shows loadProgress out of a maximum of 10.
		if (GameCanvas.instance.showLoadingBar)
			drawSlider(GameCanvas.screenWidth / 4, GameCanvas.screenHeight * 3 / 4, GameCanvas.screenWidth / 2, GameCanvas.instance.loadProgress, 10, (byte) 3, false);
		else {
			Image image = getImage(201);
			int centerY = GameCanvas.screenHeight / 2;
			int sideWidth = (GameCanvas.screenWidth - image.getWidth()) / 2;
			int stripHeight = image.getHeight();
			// Tiles the image's leftmost 20 px strip across both side margins. Screen width 800
			// with a 400 px image gives sideWidth 200, so 10 strips on each side.
			for (int offset = 0; offset < sideWidth; offset += 20) {
				ImageUtil.drawImageRegion(GameCanvas.screen, image, 0, 0, 20, stripHeight, 0, offset, GameCanvas.screenHeight / 2 - stripHeight / 2, 20);
				ImageUtil.drawImageRegion(GameCanvas.screen, image, 0, 0, 20, stripHeight, 0,
						GameCanvas.screenWidth + offset - sideWidth, GameCanvas.screenHeight / 2 - stripHeight / 2, 20);
			}
			ImageUtil.drawImage(GameCanvas.screen, image, screenCenterX, centerY, 3);
			// For the first 10 frames three fixed pieces are shown. After that each piece cycles
			// through images 205-207 with phase offsets 0, 1 and 2, so neighbors differ.
			if (GameCanvas.frameCount < 10) {
				image = getImage(202);
				ImageUtil.drawImage(GameCanvas.screen, image, screenCenterX - 53, centerY, 3);
				image = getImage(203);
				ImageUtil.drawImage(GameCanvas.screen, image, screenCenterX - 1, centerY, 3);
				image = getImage(204);
				ImageUtil.drawImage(GameCanvas.screen, image, screenCenterX + 52, centerY, 3);
			} else {

				int frameIndex = GameCanvas.frameCount % 3;
				// The pieces settle at different frames: the middle one after frame 20, the left
				// after 28 and the right after 36.
				if (GameCanvas.frameCount > 28) {
					image = getImage(208);
				} else
					image = getImage(205 + frameIndex);
				ImageUtil.drawImage(GameCanvas.screen, image, screenCenterX - 53, centerY, 3);
				frameIndex = (GameCanvas.frameCount + 1) % 3;
				if (GameCanvas.frameCount > 20)
					image = getImage(202);
				else
					image = getImage(205 + frameIndex);
				ImageUtil.drawImage(GameCanvas.screen, image, screenCenterX - 1, centerY, 3);
				frameIndex = (GameCanvas.frameCount + 2) % 3;
				if (GameCanvas.frameCount > 36)
					image = getImage(209);
				else
					image = getImage(205 + frameIndex);
				ImageUtil.drawImage(GameCanvas.screen, image, screenCenterX + 51, centerY, 3);
			}
			// Only the exact frame 40 turns the bar on.
			if (GameCanvas.frameCount == 40)
				GameCanvas.instance.showLoadingBar = true;
		}
	}

	@Override
	public void drawLogoScreen() {
		fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight, 0);
		ImageUtil.drawImage(GameCanvas.screen, getImage(200), GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2, 3);

		if (GameCanvas.frameCount > 30 || (GameCanvas.frameCount > 10 && (GameCanvas.dragX != 0 || GameCanvas.dragY != 0)))

			game.switchScene(0);

	}

	@Override
	public void drawMailScreen() {
		// Indexes 0-4 map to recipient, attachment, gold, the first button, and either the next
		// button (reading, state 37) or the body (state 36).
		this.selectedIndex = GameData.clampInt(this.selectedIndex, 4);
		int y = headerY + 10;
		drawSingleLine(GameStrings.mailLabels[GameCanvas.gameState == 37 ? 1 : 0], false);
		int x = this.panelX;
		int step = GameCanvas.screenHeight / 7;
		int fieldWidth = GameCanvas.screenWidth / 5;

		String string = game.mailFields[0];
		// When the recipient is empty, the placeholder label is shown so the field is not
		// blank.
		if (string == null || string.length() < 1) {
			string = GameStrings.mailLabels[2];
		}
		if (this.drawInputField(x, y, fieldWidth, GameStrings.mailLabels[GameCanvas.gameState == 37 ? 4 : 3], string, (this.selectedIndex == 0)))
		{
			this.selectedIndex = 0;
			// A touch sets pressedKey to the same code the main menu uses when an already-selected
			// button is touched.
			GameCanvas.pressedKey = GameCanvas.KEY_FIRE;
		}
		y = y + step;
		if (this.drawItemSlot(game.mailAttachment, GameCanvas.gameState == 37 ? "无" : "请添加附件", x + 10, y, textColor, (this.selectedIndex == 1), "NUM", null))
			this.selectedIndex = 1;
		y = y + step;
		x += 10;
		if (this.drawInputField(x, y, fieldWidth, "金币", "" + game.mailNumbers[2], (this.selectedIndex == 2))) {
			this.selectedIndex = 2;
			GameCanvas.pressedKey = GameCanvas.KEY_FIRE;
		}
		y = y + step;
		if (this.drawTextButton(GameCanvas.gameState == 37 ? "上一封" : "发 送", 20, y, this.panelX - 24, false)) {
			this.selectedIndex = 3;
			GameCanvas.pressedKey = GameCanvas.KEY_FIRE;
		}
		if (GameCanvas.gameState == 37 && this.drawTextButton("下一封", this.panelX + 20, y, this.panelX - 24, false)) {
			this.selectedIndex = 4;
			GameCanvas.pressedKey = GameCanvas.KEY_FIRE;
		}
		y = y + step;
		string = game.mailFields[1];
		if (string == null || string.length() < 1) {
			string = GameStrings.mailLabels[5];
		}
		// a blinking cursor is appended while the body is being edited
		if (this.drawDialog(string + ((GameCanvas.gameState == 36 && (this.selectedIndex == 4) && (GameCanvas.frameCount / 3 % 2) == 0) ? " |" : ""))) {
			if (GameCanvas.gameState == 36) {
				GameCanvas.pressedKey = GameCanvas.KEY_FIRE;
				this.selectedIndex = 4;
			}
		}
		// Both tip arrays are indexed by selectedIndex, so each needs five entries.
		string = GameCanvas.gameState == 37 ? GameStrings.mailButtons[this.selectedIndex] : GameStrings.writeMailTips[this.selectedIndex];
		if (GameCanvas.gameState == 36 && this.selectedIndex == 0) {
			string = "收信人";
		} else if (GameCanvas.gameState == 37 && this.selectedIndex > 2) {
			string = "删除";
		}
		this.drawCaption(string, "返回");
	}

	@Override
	public void drawMainMenu() {
		// Releases the asset bundle once on returning to the menu and switches font mode back off.
		if (game.assetBundle != null) {
			game.assetBundle.release();
			game.assetBundle = null;
			GameCanvas.setFontMode(false);
		}
		// Only three entries unless dualColumn is set, in which case the full item list for the
		// active variant is used.
		int maxIndex = 2;
		if (Flags.dualColumn)
			if (Flags.altVersion)
				maxIndex = GameStrings.menuItemsRecharge.length - 1;
			else
				maxIndex = GameStrings.menuItemsInGame.length - 1;
		selectedIndex = GameData.clampInt(selectedIndex, maxIndex);

		Image image = getImage(29);
		ImageUtil.drawImage(GameCanvas.screen, image, GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2, 3);
		image = getImage(30);
		ImageUtil.drawImage(GameCanvas.screen, image, GameCanvas.screenWidth / 2 + 20, -20, 17);

		if (!Flags.altVersion)
			ImageUtil.drawImage(GameCanvas.screen, getImage(Settings.getBits(7) == 0 ? 25 : 26), GameCanvas.screenWidth - 20, 10, 24);

		// Touching the 80x80 top-right corner sets pressedKey to a separate code.
		if (GameCanvas.isTouched(GameCanvas.screenWidth - 80, 0, 80, 80))
			GameCanvas.pressedKey = GameCanvas.KEY_RIGHT_SOFT;

		int y = GameCanvas.screenHeight / 2 + 40;
		// these channels show a single entry button only
		if (Flags.store.getChannelId() == 1 || Flags.store.getChannelId() == 10 || Flags.store.getChannelId() == 15) {
			selectedIndex = 1;
			y += 20;
			for (int index = 0; index < 1; index++) {
				int item = index * 2 + 1;

				int width = item == selectedIndex ? 180 : 140;
				if (drawImageButton(GameCanvas.screenWidth / 2 - width / 2, y, width, getImage(132), getImage(133))) {
					if (selectedIndex == item) {
						GameCanvas.pressedKey = GameCanvas.KEY_FIRE;
					}
					selectedIndex = 1;
				}
				// shake alternates between 0 and 3 every three frames. The left decoration moves
				// left and the mirrored right one moves right, so the selected button's
				// decorations pulse outward.
				int shake = 0;
				image = getImage(134);
				if (item == selectedIndex)
					shake = GameCanvas.frameCount / 3 % 2 * 3;

				ImageUtil.drawImage(GameCanvas.screen, image, GameCanvas.screenWidth / 2 - width / 2 + 10 - shake, -9 + y,

						24);
				ImageUtil.drawImage(GameCanvas.screen, image, 2, width / 2 + GameCanvas.screenWidth / 2 - 10 + shake, -9 + y

						, 20);
				if (Flags.store.getChannelId() == 15)
					drawBorderedText("进入游戏", GameCanvas.screenWidth / 2, y + 2, getColor(item == selectedIndex ? 6 : 11), 0, 17);
				else
					drawBorderedText(GameStrings.menuItemsGuest[item], GameCanvas.screenWidth / 2, y + 2, getColor(item == selectedIndex ? 6 : 11), 0, 17);
				y += 40;
			}

			return;
		}

		if (Flags.dualColumn)
			y -= 40;
		for (int column = 0; column < (Flags.dualColumn ? 2 : 1); column++) {
			// In dual-column mode the columns center at one quarter and three quarters of the
			// width, and item = row + column*3.
			int centerX = GameCanvas.screenWidth / 4 + GameCanvas.screenWidth * column / 2;
			if (!Flags.dualColumn)
				centerX = GameCanvas.screenWidth / 2;
			for (int row = 0; row < 3; row++) {
				// The bounds check always uses menuItems, even when the alt variant draws labels
				// from altMenuItems.
				if (row + column * 3 > GameStrings.menuItemsInGame.length - 1)
					break;

				int item = row + column * 3;

				int width = item == selectedIndex ? 160 : 120;
				// The first touch on a button selects it, and a touch on the already selected
				// button sets the confirm code. The selected button is also drawn 40 px wider.
				if (drawImageButton(centerX - width / 2, y + row * 40, width, getImage(132), getImage(133))) {
					if (selectedIndex == item) {
						GameCanvas.pressedKey = GameCanvas.KEY_FIRE;
					}
					selectedIndex = item;
				}
				int shake = 0;
				image = getImage(134);
				if (item == selectedIndex)
					shake = GameCanvas.frameCount / 3 % 2 * 3;

				ImageUtil.drawImage(GameCanvas.screen, image, centerX - width / 2 + 10 - shake, row * 40 + y - 9,

						24);
				ImageUtil.drawImage(GameCanvas.screen, image, 2, width / 2 + centerX - 10 + shake, row * 40 + y - 9

						, 20);

				if (Flags.altVersion)
					drawBorderedText(Flags.dualColumn ? GameStrings.menuItemsRecharge[item]
									:
									GameStrings.menuItemsGuest[row], centerX, y + 2 + row * 40, getColor(
									item == selectedIndex ? 6 : 11), 0, 17);
				else
					drawBorderedText(Flags.dualColumn ? GameStrings.menuItemsInGame[item]
									:
									GameStrings.menuItemsGuest[row], centerX, y + 2 + row * 40, getColor(
									item == selectedIndex ? 6 : 11), 0, 17);
			}

		}

	}


    // ---- MenuScreen.3 part ----
    /*
     * Draws the game's menu screens every frame and handles taps during the same pass. Each draw
     * method first wraps or clamps its cursor (selectedIndex, gridRow/gridCol or
     * creation.selectedRow). It then paints panels, testing each button or cell for a hit as it is
     * drawn. A hit moves the cursor and may write a code into the static GameCanvas.clickResult for
     * the caller to act on. Usually the first tap on an entry only selects it, and a tap on the
     * already selected entry sets 131072. State is shared through static GameCanvas fields (screen,
     * clickResult, selectedItem, scroll offsets) and the game object's lists. Scrollable lists publish
     * their content and viewport heights into ScrollState.
     */
    /**
     * Left indents for up to nine stacked buttons: they grow to the middle row and shrink again,
     * so the column bows outward. Any loop that indexes this table by row or option stays within
     * nine entries.
     */
    private static final short[] menuOffsets = {11, 30, 45, 55, 62, 55, 45, 30, 11};
    Widget widget;
    public int mode;
    int offsetX;
    int offsetY;

    /**
     * Character creation: a curved column of row labels, an option column beside the selected row
     * when it has several choices, and a mirrored side column at the right edge.
     */
    @Override
    public void drawCharacterCreation() {
        drawStretchedBackground();
        // Centres eight 35-pixel rows, then lifts them by 10, so a 320-pixel screen gives (320 -
        // 280) / 2 - 10 = 10.
        int top = (GameCanvas.screenHeight - 35 * 8) / 2 - 10;
        // Wraps the row cursor so moving past either end lands on the other end; later indexing of
        // rowOptions needs it in range.
        if (game.creation.selectedRow >= game.creation.rowValues.length) {
            game.creation.selectedRow = 0;
        } else if (game.creation.selectedRow < 0) {
            game.creation.selectedRow = game.creation.rowValues.length - 1;
        }
        game.creation.changed = false;
        // The backdrop and divider for the option column appear only when the selected row offers
        // more than one choice, matching the check at the option loop below.
        if (game.creation.rowOptions[game.creation.selectedRow].length > 1) {
            drawStretched(loadSprite(143), 0, 0, 120, GameCanvas.screenHeight);
            Image divider = loadSprite(142);
            ImageUtil.drawImage(GameCanvas.screen, divider, 120, GameCanvas.screenHeight / 2, 36);
            ImageUtil.drawImageFrame(GameCanvas.screen, divider, 1, 120, GameCanvas.screenHeight / 2, 20);
        }
        Image frame = loadSprite(141);
        ImageUtil.drawImage(GameCanvas.screen, frame, 0, GameCanvas.screenHeight / 2, 36);
        ImageUtil.drawImageFrame(GameCanvas.screen, frame, 1, 0, GameCanvas.screenHeight / 2, 20);
        ImageUtil.drawImageFrame(GameCanvas.screen, frame, 2, GameCanvas.screenWidth, GameCanvas.screenHeight / 2, 40);
        ImageUtil.drawImageFrame(GameCanvas.screen, frame, 3, GameCanvas.screenWidth, GameCanvas.screenHeight / 2, 24);
        Image arrows = loadSprite(145);
        ImageUtil.drawImage(GameCanvas.screen, arrows, 0, GameCanvas.screenHeight / 2 - 32, 20);
        ImageUtil.drawImageFrame(GameCanvas.screen, arrows, 2, GameCanvas.screenWidth, GameCanvas.screenHeight / 2 - 32, 24);
        // A tap on either 32x65 arrow strip at the screen edges clears any pending click code and
        // logs out.
        if (GameCanvas.hitRect(0, GameCanvas.screenHeight / 2 - 32, 32, 65, false) || GameCanvas.hitRect(GameCanvas.screenWidth - 32, GameCanvas.screenHeight / 2 - 32, 32, 65, false)) {
            GameCanvas.clickResult = 0;
            game.logout();
        }
        for (int row = 0; row < game.creation.rowLabels.length; row++) {
            short indent = menuOffsets[row];
            int y = top + 35 * row;
            // A tap on the already selected row sets 131072. A tap on another row only moves the
            // selection and flags the change.
            if (drawOptionButton(game.creation.rowLabels[row], indent, y, 80, game.creation.selectedRow == row, false)) {
                if (game.creation.selectedRow == row) {
                    GameCanvas.clickResult = GameCanvas.KEY_FIRE;
                }
                game.creation.selectedRow = row;
                GameCanvas.selectionChanged = true;
            }
            if (game.creation.selectedRow == row) {
                Graphics screen = GameCanvas.screen;
                Image pointer = loadSprite(144);
                // The pointer is centred 12 pixels below the row top and 20 pixels past the
                // button's right end (indent + 80).
                y += 12;
                ImageUtil.drawImage(screen, pointer, indent + 80 + 20, y, 3);
            }
        }
        if (game.creation.rowOptions[game.creation.selectedRow].length > 1) {
            for (int option = 0; option < game.creation.rowOptions[game.creation.selectedRow].length; option++) {
                // Keep the option column within the offset table
                int shift = Math.min(game.creation.selectedRow, menuOffsets.length - game.creation.rowOptions[game.creation.selectedRow].length);
                int x = menuOffsets[option + shift] + 80 + 40;
                if (drawOptionButton(game.creation.rowOptions[game.creation.selectedRow][option], x, top + (shift + option) * 35, 80, game.creation.optionIndex == option, false)) {
                    if (game.creation.optionIndex == option) {
                        GameCanvas.clickResult = GameCanvas.KEY_FIRE;
                    }
                    game.creation.optionIndex = option;
                    GameCanvas.selectionChanged = true;
                }
            }
        }
        // This overwrites the selection flag set in the two loops above, so afterwards it only
        // reports whether a click code is pending.
        GameCanvas.selectionChanged = GameCanvas.clickResult != 0;
        for (int side = 0; side < game.creation.sideOptions.length; side++) {
            // Side buttons mirror the left indents from the right edge: x = screenWidth - indent -
            // 80.
            int x = GameCanvas.screenWidth - menuOffsets[side] - 80;
            if (drawOptionButton(game.creation.sideOptions[side], x, top + 35 * side, 80, game.creation.sideIndex == side, false)) {
                if (game.creation.sideIndex == side) {
                    GameCanvas.clickResult = GameCanvas.KEY_FIRE;
                }
                game.creation.sideIndex = side;
            }
        }
    }

    /**
     * Sound prompt on a black screen with two banners at two-thirds height. Tap areas in the lower
     * corners set the two answer codes.
     */
    @Override
    public void drawSoundPrompt() {
        int midX = GameCanvas.screenWidth / 2;
        int midY = GameCanvas.screenHeight * 2 / 3;
        fillScreen(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight, 0x000000);
        Image banner = loadSprite(30);
        ImageUtil.drawImage(GameCanvas.screen, banner, midX, midY, 33);
        banner = loadSprite(202);
        ImageUtil.drawImage(GameCanvas.screen, banner, midX, GameCanvas.screenHeight * 2 / 3, 17);
        // Hit-testing uses the second banner's size, since banner has been reassigned by this
        // point.
        if (GameCanvas.isInRect(midX, GameCanvas.screenHeight * 2 / 3, banner.getWidth(), banner.getHeight())) {
            dirty = true;
            Flags.store.activate();
        }
        // The question and the corner answers appear only after ten frames, so taps in the first
        // frames never set an answer code.
        if (GameCanvas.frameCounter > 10) {
            drawLabel("是否开启音效?", midX, GameCanvas.screenHeight * 2 / 3 + 65, 17, isOptionOn(11));
            banner = loadSprite(211);
            ImageUtil.drawImage(GameCanvas.screen, banner, 0, GameCanvas.screenHeight, 36);
            banner = loadSprite(212);
            ImageUtil.drawImage(GameCanvas.screen, banner, GameCanvas.screenWidth, GameCanvas.screenHeight, 40);
            // A tap in the left quarter of the lower third gives 262144, and one in the right
            // quarter gives 524288; the rest of the band sets nothing.
            if (GameCanvas.isInRect(0, GameCanvas.screenHeight * 2 / 3, GameCanvas.screenWidth / 4, GameCanvas.screenHeight / 3)) {
                GameCanvas.clickResult = GameCanvas.KEY_LEFT_SOFT;
            } else if (GameCanvas.isInRect(GameCanvas.screenWidth * 3 / 4, GameCanvas.screenHeight * 2 / 3, GameCanvas.screenWidth / 4, GameCanvas.screenHeight / 3)) {
                GameCanvas.clickResult = GameCanvas.KEY_RIGHT_SOFT;
            }
        }
    }

    // Draw the appropriate page of settings
    @Override
    public void drawOptionsMenu() {
        this.drawSingleLine("设置", true);
        int y = contentTop + 3;
        int height = GameCanvas.screenHeight - y - 30;
        int setting_increment = this.calcRowHeight(y, height);
        int start = this.panelX + 15;
        y += 5;
        // The value from calcRowHeight is used as a divisor, so each row is (height - 6) / that
        // value pixels tall; for example, 250 and 8 give 30.
        int setting_height = (height - 6) / setting_increment;
        // Publishes the content height (one spare row beyond the options) and the viewport height
        // for the scrolling code.
        ScrollPhysics.startX = (GameStrings.settingOptions.length + 1) * setting_height;
        ScrollPhysics.touchX = height;
        int i;
        for (i = 0; i < GameStrings.settingOptions.length; ++i) {
            int o = GameCanvas.listScrollA + y + i * setting_height;
            // A row is drawn only while at least half of it lies between the panel top and the
            // 30-pixel bottom bar.
            if (setting_height / 2 + o > y && o < GameCanvas.screenHeight - 30 - setting_height / 2) {
                if (this.drawSelectableRow(start, o, GameCanvas.screenWidth - start - 33, this.selectedIndex == i)) {
                    this.selectedIndex = i;
                    GameCanvas.clickResult = 0;
                    GameCanvas.clearMessage();
                }
                // Column 0 of each settingOptions row holds the label, so a stored setting maps to
                // column value + 1. An out-of-range stored value is reset to 0 and shown as the
                // first choice.
                int choice = Settings.getBits(i) + 1;
                if (choice >= GameStrings.settingOptions[i].length) {
                    Settings.setBits(i, 0L);
                    choice = 1;
                }
                if (this.selectedIndex == i) {
                    // A setting with a single help text shows it for every choice; otherwise the
                    // help follows the current choice.
                    this.game.showHelp(GameStrings.helpTexts[i].length == 1 ? GameStrings.helpTexts[i][0] : GameStrings.helpTexts[i][choice - 1], GameCanvas.screenWidth / 2, y);
                }
                String value = GameStrings.settingOptions[i][choice];
                this.drawLabeledRow(GameStrings.settingOptions[i][0], value, this.panelX + 25, o + 5, this.selectedIndex == i);
                o += setting_height;
            }
        }
        this.drawCaption("保存", "返回");
    }

    /**
     * Inventory view: a nine-cell item grid from the first item list, with the info text to the
     * right.
     */
    @Override
    public void drawInventory() {
        this.drawSingleLine(this.game.pendingName, false);
        tabIndex = 0;
        // Wraps the cursor over the nine cells 0 to 8.
        if (this.selectedIndex < 0) {
            this.selectedIndex = 8;
        } else if (this.selectedIndex > 8) {
            this.selectedIndex = 0;
        }
        this.drawItemGrid(this.game.itemLists[0], 34, GameCanvas.screenHeight / 6);
        int left = GameCanvas.screenWidth / 2;
        byte top = MenuScreen.contentTop;
        this.setupPanel(0);
        // The scroll lock is released only while no text input is open.
        if (!GameCanvas.inputOpen) {
            GameCanvas.scrollLock = 0;
        }
        this.drawInfoArea(this.game.infoText, left, top, GameCanvas.screenWidth - left - 20, GameCanvas.screenHeight - top - 20, this.textColor);
    }

    // Display the current explore options
    @Override
    public void drawExploreMenu() {
        if (this.gridRow > 4) {
            this.gridRow = 0;
        } else if (this.gridRow < 0) {
            this.gridRow = 4;
        }
        byte columns;
        // Row 3 has exactly three buttons, so its column cursor wraps over 0 to 2 instead of the
        // grid width.
        if (this.gridRow == 3) {
            columns = 3;
        } else {
            columns = this.gridCols;
        }
        if (this.gridCol >= columns) {
            this.gridCol = 0;
        } else if (this.gridCol < 0) {
            this.gridCol = (byte) (columns - 1);
        }
        this.drawMenuBox(GameStrings.levelTierNames, false);
        // Mirrors the chosen tier tab into the session so other code sees the same tier.
        GameCanvas.session.tierIndex = tabIndex;
        int y = MenuScreen.contentTop;
        int panelWidth = GameCanvas.screenWidth - 135;
        int panelHeight = GameCanvas.screenHeight - y - 15;
        GameCanvas.panelRenderer.drawPanel(110, y, panelWidth, panelHeight);
        int x = this.panelX + 20;
        y = MenuScreen.contentTop;
        this.setupPanel(0);
        this.drawLabel(GameStrings.levelTierNames[tabIndex] + "奖品库", GameCanvas.screenWidth / 2, y + 10, 17, this.textColor);
        // Only a selected explore button has a cost, read from three entries per tier: for
        // example, tier 1, column 2 reads costs[5].
        int cost = this.gridRow == 3 && this.gridCol < 3 ? this.game.costs[tabIndex * 3 + this.gridCol] : 0;
        y += GameCanvas.lineSpacing + 5 + 5;
        this.drawLabel("探险费用:   " + cost + "\u03ba009", GameCanvas.screenWidth - 30, y, 24, this.textColor);
        this.drawHeaderBar();
        y += 30;
        int gridWidth = GameCanvas.screenWidth - 140 - 50;
        int gridHeight = GameCanvas.screenHeight - y - 60;
        // The prize grid is 7 by 4. Leftover pixels are split on both sides, so gridWidth 290
        // gives cellWidth 41, remainder 3 and a first cell centre at 140 + 1 + 20 + 10 = 171.
        int cellWidth = gridWidth / 7;
        int cellHeight = gridHeight / 4;
        this.drawInfoBox(140, y, gridWidth, gridHeight);
        x = 140 + gridWidth % 7 / 2 + cellWidth / 2 + 10;
        y += gridHeight % 4 / 2 + cellHeight / 2 + 8;
        for (byte row = 0; row < this.gridRows; ++row) {
            for (byte col = 0; col < this.gridCols; ++col) {
                int cellX = x + col * cellWidth;
                int cellY = y + row * cellHeight;
                // Cells map to list entries in row-major order, so index = col + row * gridCols.
                int index = col + row * this.gridCols;
                this.checkButton(cellX, cellY);
                if (this.gridRow == row && this.gridCol == col) {
                    this.drawHighlight(cellX, cellY);
                    GameCanvas.selectedItem = Item.getItemFromVector(this.game.itemLists[tabIndex], index);
                }
                // A tap on a cell moves the cursor there and clears any shown message.
                if (GameCanvas.isInRect(cellX, cellY, this.slotSize, this.slotSize)) {
                    this.gridRow = row;
                    this.gridCol = col;
                    GameCanvas.clearMessage();
                }
                Item temp = Item.getItemFromVector(this.game.itemLists[tabIndex], index);
                if (temp != null) {
                    this.drawItemCell(cellX, cellY, temp.category, temp.quality, this.getRankColor(temp.rank), temp.isFixed(), temp.count, -1);
                    if (this.gridRow == row && this.gridCol == col) {
                        this.game.showHelp(temp.itemName, cellX, cellY);
                    }
                }
            }
        }
        // Each explore button works the same way: the first tap moves the cursor onto it, and a
        // tap while it is already selected sets 131072.
        if (this.drawTabButton("探险1次", 18, 50, 80, this.gridRow == 3 && this.gridCol == 0)) {
            if (this.gridCol == 0 && this.gridRow == 3) {
                GameCanvas.clickResult = GameCanvas.KEY_FIRE;
            } else {
                this.gridCol = 0;
                this.gridRow = 3;
            }
        }
        if (this.drawTabButton("探险10次", 18, 50 + 35, 80, this.gridRow == 3 && this.gridCol == 1)) {
            if (this.gridCol == 1 && this.gridRow == 3) {
                GameCanvas.clickResult = GameCanvas.KEY_FIRE;
            } else {
                this.gridRow = 3;
                this.gridCol = 1;
            }
        }
        if (this.drawTabButton("探险30次", 18, 35 + 85, 80, this.gridRow == 3 && this.gridCol == 2)) {
            if (this.gridCol == 2 && this.gridRow == 3) {
                GameCanvas.clickResult = GameCanvas.KEY_FIRE;
            } else {
                this.gridRow = 3;
                this.gridCol = 2;
            }
        }
        // The vault button occupies the whole of cursor row 4, so selecting it resets the column
        // to 0.
        if (this.drawTabButton("进入奖库", 18, 35 + 120, 80, this.gridRow == 4)) {
            if (this.gridRow != 4) {
                this.gridRow = 4;
                this.gridCol = 0;
            } else {
                GameCanvas.clickResult = GameCanvas.KEY_FIRE;
            }
        }
        this.drawBottomBar(false);
        this.showMessage("返回");
    }

    /**
     * Pet screen: one shared info box, filled according to the tab. Tabs beyond 2 draw only the
     * box.
     */
    @Override
    public void drawTabContent() {
        this.drawMenuBox(GameStrings.petTabNames, false);
        int i = this.panelX;
        this.drawInfoBox(i, 40, GameCanvas.screenWidth - i - 20, GameCanvas.screenHeight - 40 - 20);
        switch(tabIndex) {
            case 0 -> {
                this.drawCharacterDetails();
            }
            case 1 -> {
                this.drawAptitudePanel();
            }
            case 2 -> {
                this.drawTrainingPanel();
            }
        }
    }

    /**
     * Info screen for tab 0 and its siblings. Any tab other than 1 hands control to another state,
     * 30 for tab 0 and 21 otherwise, before the panel is drawn.
     */
    @Override
    public void drawShop() {
        int top = contentTop + 5;
        this.drawMenuBox(GameStrings.infoTabNames, false);
        int s1;
        if (this.tabIndex != 1) {
            if (this.tabIndex == 0) {
                s1 = 30;
            } else {
                s1 = 21;
            }
            this.game.onStateChanged(s1);
        }
        this.setupPanel(0);
        // The wrapped text's drawn height is stored so the text scrolling can be bounded.
        this.game.contentHeight = this.drawWrappedText(25, top, GameCanvas.screenWidth - 50, GameCanvas.screenHeight - top - this.bottomMargin, TextUtil.splitLines(this.game.infoText, GameCanvas.screenWidth - 50), this.game.textScroll, this.textColor);
        s1 = GameCanvas.screenWidth * 4 / 5;
        int index;
        // Refreshes the preview attributes from the live player each frame; attrValues must be no
        // longer than player.attrs.
        for (index = 0; index < this.game.attrValues.length; ++index) {
            this.game.attrValues[index] = GameCanvas.player.attrs[index];
        }
        // The preview, caption and optional detail pair are centred at four-fifths of the screen
        // width.
        this.game.setPreviewPosition(s1, 110, false);
        this.drawLabel(this.game.caption, s1, 110 + 20, 17, this.textColor);
        if (this.game.detailLines != null) {
            this.drawDetailPair(s1 - 60, 110 + 52, 120, this.game.detailLines[0], this.game.detailLines[1], (byte) 3, true);
        }
        this.drawHeaderBar();
    }

    /**
     * Sibling of drawShop with the same tabs: any tab other than 0 switches state (29 for tab 1,
     * 21 otherwise), then the stats and points panels are drawn.
     */
    @Override
    public void drawPartyPanel() {
        this.drawMenuBox(GameStrings.infoTabNames, false);
        if (this.tabIndex != 0) {
            this.game.onStateChanged(this.tabIndex == 1 ? 29 : 21);
        }
        int y = contentTop + 5;
        this.drawStats(y);
        this.drawPointsPanel(y);
    }

    // Display a list of the characters that can be selected
    @Override
    public void drawCharacterSelect() {
        this.selectedIndex = GameData.clampInt(this.selectedIndex, 2);
        Image localImage = this.loadSprite(29);
        ImageUtil.drawImage(GameCanvas.screen, localImage, GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2, 3);
        this.handleBackClick();
        this.drawTitleBar("选择角色");
        int top = GameCanvas.screenHeight / 7;
        int columnWidth = GameCanvas.screenWidth / 3;
        int halfColumn = columnWidth / 2;
        int style;
        for (int slot = 0; slot < 3; ++slot) {
            style = (this.selectedIndex == slot) ? 1 : 2;
            if (slot < this.game.charNames.length) {
                // Portrait sprite = icon + 14 + variant * 3; for example, icon 1 and variant 2
                // load sprite 21.
                Image portrait = this.loadSprite(this.game.charIcons[slot] + 14 + this.game.charVariants[slot] * 3);
                ImageUtil.drawImage(GameCanvas.screen, portrait, columnWidth * slot + halfColumn, top, 17);
                style = (this.selectedIndex == slot) ? 3 : 0;
                this.drawTextLine(this.game.charNames[slot], halfColumn + columnWidth * slot, top + 160, this.textColor, 0, 17);
                this.drawTextLine("LV " + (int) this.game.charLevels[slot], halfColumn + columnWidth * slot, top + 30, this.textColor, 0, 17);
            }
            // A tap on the slot arrow selects the slot. A tap while it is already selected sets
            // 131072.
            if (this.drawArrowButton(columnWidth * slot + halfColumn, top, style)) {
                if (this.selectedIndex == slot) {
                    GameCanvas.clickResult = GameCanvas.KEY_FIRE;
                }
                this.selectedIndex = slot;
            }
            // The create button on an empty slot sets 131072 at once, without selecting the slot
            // first.
            if (slot >= this.game.charNames.length && this.drawTextButton("新建", halfColumn + columnWidth * slot, top + 190, 60, this.selectedIndex == slot)) {
                GameCanvas.clickResult = GameCanvas.KEY_FIRE;
            }
            if (slot < this.game.charIcons.length) {
                this.drawCharLabel(columnWidth * slot + halfColumn, top + 228, 0, this.game.charIcons[slot], 17);
            }
        }
        // The reset-login button appears only when the selected slot holds a character. After the
        // command runs, menuIndex is set to 2.
        if (this.selectedIndex < this.game.charNames.length && this.drawTextButton("复位登录", 55, 15, 100, true)) {
            this.game.handleMenuCommand("复位登录");
            this.game.menuIndex = 2;
        }
    }

    /**
     * Buy/trade list. With fewer than 100 coins, only the single buy header is shown and the tab
     * is forced to 0; otherwise the trade-mode tabs appear.
     */
    @Override
    public void drawItemListPanel() {
        int y = MenuScreen.contentTop;
        int cond;
        if (this.game.coins < 100) {
            cond = 1;
        } else {
            cond = 0;
        }
        if (cond != 0) {
            this.drawSingleLine("购买", true);
            tabIndex = 0;
        } else {
            this.drawMenuBox(GameStrings.tradeModeNames, true);
        }
        int x = this.panelX + 10;
        int height = GameCanvas.screenHeight - y - 50;
        this.drawFramedBox(x, y - 2, GameCanvas.screenWidth - x - 20, height);
        y += 5;
        Vector itemList = this.game.itemLists[tabIndex];
        // As many rows as fit at lineHeight + 2 are allowed, and the leftover space is spread
        // across them: height 250 and lineHeight 20 give 240 / 22 = 10 rows at 24 pixels each.
        this.visibleRows = (byte) ((height - 10) / (this.lineHeight + 2));
        int item_increment = (height - 10) / this.visibleRows;
        // A missing list for the current tab logs out instead of drawing.
        if (itemList == null) {
            this.game.logout();
        } else {
            // The content and viewport heights bound the scrolling of listScrollB; the cursor is
            // then kept inside the list.
            ScrollPhysics.limitB = itemList.size() * item_increment;
            ScrollPhysics.limitA = height;
            this.selectedIndex = GameData.clampInt(this.selectedIndex, itemList.size() - 1);
            int o;
            for (int i = 0; i < itemList.size(); ++i) {
                o = GameCanvas.listScrollB + y + i * item_increment;
                // The same half-visible test as the options menu, measured against this panel's
                // own bottom.
                if (item_increment / 2 + o > y && o < y + height - item_increment / 2) {
                    if (this.drawSelectableRow(x + 10, o, GameCanvas.screenWidth - x - 40, this.selectedIndex == i)) {
                        this.selectedIndex = i;
                        GameCanvas.clearMessage();
                    }
                    if (this.selectedIndex == i) {
                        GameCanvas.selectedItem = Item.getItemFromVector(itemList, i);
                    }
                    Item temp = Item.getItemFromVector(itemList, i);
                    if (temp != null) {
                        this.drawCharacterCard(x + 15, o + 5, 0, temp);
                        // Item names are shown as help only on the first tab.
                        if (tabIndex == 0 && this.selectedIndex == i) {
                            this.game.showHelp(temp.itemName, GameCanvas.screenWidth / 2, o);
                        }
                    }
                }
            }
            this.drawBottomBar(true);
            // The action button is labelled with the current tab's mode name, which is also passed
            // to the command handler.
            if (this.checkTextButton(GameStrings.tradeModeNames[tabIndex], 50)) {
                this.game.handleListCommand(GameStrings.tradeModeNames[tabIndex]);
            }
            this.showMessage("返回");
        }
    }

    // Display your character's skill tree
    @Override
    public void drawSkillTree() {
        this.drawSingleLine("技能天赋", false);
        byte y = MenuScreen.contentTop;
        // Wraps the row cursor over the grid rows, then wraps the column over the length of the
        // row now selected, so changing rows never leaves the column out of range.
        if (this.gridRow < 0) {
            this.gridRow = (byte) (this.grid.length - 1);
        } else if (this.gridRow > this.grid.length - 1) {
            this.gridRow = 0;
        }
        if (this.gridCol < 0) {
            this.gridCol = (byte) (this.grid[this.gridRow].length - 1);
        } else if (this.gridCol > this.grid[this.gridRow].length - 1) {
            this.gridCol = 0;
        }
        Image treeBg = this.loadSprite(28);
        ImageUtil.drawImage(GameCanvas.screen, treeBg, GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2, 3);
        this.drawTextLine("点数: " + this.game.points, GameCanvas.screenWidth / 2 - 30, y, this.textColor, 0, 24);
        // The two subclass captions are picked by the category of the player's first attribute and
        // placed left and right of centre.
        this.drawTextLine(GameStrings.subclassNames[Unit.frameGroup(GameCanvas.player.attrs[0])][0], GameCanvas.screenWidth / 2 - 133, GameCanvas.screenHeight / 2 + 30, this.textColor, 0, 33);
        this.drawTextLine(GameStrings.subclassNames[Unit.frameGroup(GameCanvas.player.attrs[0])][1], GameCanvas.screenWidth / 2 + 133, GameCanvas.screenHeight / 2 + 30, this.textColor, 0, 33);
        int i = 0;
        int half = GameCanvas.cellSize / 2;
        for (byte row = 0; row < 7; ++row) {
            for (byte col = 0; col < this.grid[row].length; ++col) {
                // Subtracting half a cell turns the table's centre offset into the cell's top-left
                // corner.
                int cellX = GameCanvas.screenWidth / 2 + this.attributeTable[row][col][0] - half;
                int cellY = GameCanvas.screenHeight / 2 + this.attributeTable[row][col][1] - half;
                // Skill entries are read from bagItems in grid order, row by row, with one running
                // counter. The list therefore needs an entry for every cell, because temp is used
                // without a null check.
                Item temp = Item.getItemFromArray(this.game.bagItems[0], i++);
                this.drawItemCell(cellX, cellY, temp.category, temp.quality, -1, false, temp.count, temp.level);
                if (this.gridRow == row && this.gridCol == col) {
                    GameCanvas.selectedItem = temp;
                    this.drawHighlight(cellX, cellY);
                    this.game.showHelp(temp.itemName, GameCanvas.cellSize / 2 + cellX, cellY - GameCanvas.cellSize / 2);
                }
                if (GameCanvas.isInRect(cellX, cellY, this.slotSize, this.slotSize)) {
                    this.gridRow = row;
                    this.gridCol = col;
                    GameCanvas.clearMessage();
                }
            }
        }
        // The confirm caption reads upgrade when the selected skill already has a level, and learn
        // otherwise.
        this.drawCaption(GameCanvas.selectedItem != null && GameCanvas.selectedItem.level > 0 ? "升级" : "学习", "返回");
    }

    // Display item storage menus
    @Override
    public void drawStorage() {
        this.drawMenuBox(GameStrings.storageNames, true);
        this.drawPagedGrid(this.game.itemLists[tabIndex], this.panelX + 20, contentTop, false);
        this.drawCounter("(" + this.game.itemCounts[tabIndex] + "/" + this.game.itemLists[tabIndex].size() + ")", GameCanvas.screenWidth / 2, GameCanvas.screenHeight - 43, 33, 16777215);
        this.drawBottomBar(true);
        int temp = GameCanvas.screenHeight / 8;
        int y = 50;
        if (this.checkTextButton("整理", y)) {
            this.game.handleSortCommand("整理");
        }
        y += temp;
        // The store or take-out button appears only while an item is selected: tab 1 stores, every
        // other tab takes out.
        if (GameCanvas.selectedItem != null) {
            String action;
            if (tabIndex == 1) {
                action = "存放";
            } else {
                action = "取出";
            }
            if (this.checkTextButton(action, y)) {
                this.game.handleSortCommand(action);
            }
            y += temp;
        }
        this.showMessage("返回");
    }

    // Display the trading screen
    @Override
    public void drawTradeDialog() {
        this.selectedIndex = GameData.clampInt(this.selectedIndex, 7);
        // The partner is looked up by the target id as a string key. If it is absent, a notice is
        // shown and the player is logged out.
        OtherPlayer partner = (OtherPlayer) GameCanvas.creatureTable.get("" + this.game.tradeObjectId);
        if (partner == null) {
            this.game.showNotice("找不到交易对象。", (byte) 0);
            this.game.logout();
        } else {
            int y = MenuScreen.contentTop;
            int rowStep = GameCanvas.screenHeight / 7;
            this.drawSingleLine("交易", false);
            int boxWidth = GameCanvas.screenWidth / 2 - 30;
            this.drawInfoBox(30 - 15, y, boxWidth, rowStep * 5);
            y += 10;
            this.drawRowWithValue(30, y + 5, "交易对象:", partner.name, false);
            // The tens digit of tradeState is the partner's status: 1 blinks sprite 38 every five
            // frames, 0 shows 37 steadily, and any other digit draws nothing. For example,
            // tradeState 10 blinks the partner side and leaves the own side steady.
            if (this.game.tradeState / 10 == 1 && GameCanvas.frameCounter / 5 % 2 == 0 || this.game.tradeState / 10 == 0) {
                ImageUtil.drawImage(GameCanvas.screen, this.loadSprite(this.game.tradeState / 10 == 1 ? 38 : 37), GameCanvas.screenWidth / 2 - 30, y, 24);
            }
            y += rowStep;
            for (int i = 0; i < 2; ++i) {
                // Partner items sit at tradeItems indices 2 and 3, while the player's own are at 0
                // and 1.
                Item temp = Item.getItemFromArray(this.game.tradeItems, i + 2);
                if (this.drawItemSlot(temp, "未添加", 30, y, this.textColor, this.selectedIndex == i, "NUM", null)) {
                    // Partner rows can be selected only while input is not locked.
                    if (!GameCanvas.inputLocked) {
                        this.selectedIndex = i;
                    }
                }
                if (this.selectedIndex == i) {
                    GameCanvas.selectedItem = temp;
                }
                y += rowStep;
            }
            // Partner amounts come from tradeSlots 2 and 3, and the player's own from 0 and 1.
            this.drawSlot(30, y, 0, GameData.getOrZero(this.game.tradeSlots, 2));
            this.drawSlot(30, y + rowStep, 1, GameData.getOrZero(this.game.tradeSlots, 3));
            int rightX = GameCanvas.screenWidth / 2 + 10;
            boxWidth += 20;
            y = MenuScreen.contentTop;
            this.drawInfoBox(rightX - 15, y, boxWidth, rowStep * 5);
            // The units digit of tradeState drives the player's own status icon in the same way as
            // the partner's.
            if (this.game.tradeState % 10 == 1 && GameCanvas.frameCounter / 5 % 2 == 0 || this.game.tradeState % 10 == 0) {
                ImageUtil.drawImage(GameCanvas.screen, this.loadSprite(this.game.tradeState % 10 == 1 ? 38 : 37), boxWidth / 2 + rightX, y + 5, 17);
            }
            // A tap on the player's own status icon selects slot 6 and sets 262144.
            if (GameCanvas.isInRect(boxWidth / 2 + rightX - 20, y, 40, 40)) {
                this.selectedIndex = 6;
                GameCanvas.clickResult = GameCanvas.KEY_LEFT_SOFT;
            }
            y += rowStep / 2 + 10;
            for (int i = 0; i < 2; ++i) {
                Item temp = Item.getItemFromArray(this.game.tradeItems, i);
                if (this.drawItemSlot(temp, "请添加交易物品", rightX, y, this.textColor, this.selectedIndex == i + 2, "NUM", null)) {
                    this.selectedIndex = i + 2;
                }
                // Each own item row has a place or take-back button, depending on whether the slot
                // is empty; a tap selects that row.
                if (this.handleTextButton(temp == null ? "放置" : "取回", GameCanvas.screenWidth / 2 + rightX - this.panelX - 20, y, GameCanvas.KEY_LEFT_SOFT)) {
                    this.selectedIndex = i + 2;
                }
                if (this.selectedIndex == i + 2) {
                    GameCanvas.selectedItem = temp;
                }
                y += rowStep;
            }
            this.drawSlot(rightX, y, 0, GameData.getOrZero(this.game.tradeSlots, 0));
            if (this.handleTextButton("输入", GameCanvas.screenWidth / 2 + rightX - this.panelX - 20, y, GameCanvas.KEY_LEFT_SOFT)) {
                this.selectedIndex = 4;
            }
            y += rowStep;
            this.drawSlot(rightX, y, 1, GameData.getOrZero(this.game.tradeSlots, 1));
            if (this.handleTextButton("输入", GameCanvas.screenWidth / 2 + rightX - this.panelX - 20, y, GameCanvas.KEY_LEFT_SOFT)) {
                this.selectedIndex = 5;
            }
            // The trade button spans panelX pixels centred at mid-screen, seven-eighths down, and
            // selects slot 7.
            if (this.handleTextClick("交易", GameCanvas.screenWidth / 2 - this.panelX / 2, GameCanvas.screenHeight * 7 / 8, this.panelX, GameCanvas.KEY_LEFT_SOFT)) {
                this.selectedIndex = 7;
            }
        }
    }


    // ---- MenuScreen.4 part ----
    /*
     * Draws the game's menu screens on top of BasePanel: an about page, a soul slot map, a soul detail
     * view with an item grid, tab bars, choice menus and dialogs, plus numeric widgets such as
     * sliders, percentages and level icons. Each draw method runs once per frame and both paints and
     * polls touch input in the same pass. A tap found while drawing either updates shared selection
     * state (mode, selectedCol, selectedButton) or sets GameEngine.pendingAction for the engine to
     * handle later. Layout is recomputed every frame from GameEngine.width, height and unitSize. Some
     * derived values (rowCount, colCount, hotspots) are stored and read back by the next frame's
     * clamping.
     */

	@Override
	public void drawAboutPage() {
		// Wrap limit passed to every drawLabel below, taken from the vertical space below topY and
		// measured in unitSize units.
		int width = (GameCanvas.height - MenuScreen.topY - 30) / GameCanvas.unitSize;
		drawSingleLine("\u5173\u4e8e\u6211\u4eec", true);
		// drawLabel returns the number of wrapped lines it used, and each later label starts at
		// topY plus the running line total times unitSize. If this label takes 3 lines and the
		// next takes 1, the third label starts at topY + 4 * unitSize.
		int lines1 = drawLabel("\u793a\u4f8b\u5de5\u4f5c\u5ba4\u4e3a\u300a\u6c38\u6052online\u300b\u6e38\u620f\u7684\u8f6f\u4ef6\u8457\u4f5c\u6743\u4eba\u3002\u793a\u4f8b\u5de5\u4f5c\u5ba4"
				+ "\u6388\u6743\u793a\u4f8b\u8fd0\u8425\u5546\u5728\u4e2d\u56fd\u5927\u9646\u4ece\u4e8b\u672c\u6e38\u620f\u7684\u5546\u4e1a\u8fd0\u8425\u3002"
				+ "\u793a\u4f8b\u5de5\u4f5c\u5ba4\u540c\u65f6\u8d1f\u8d23\u5904\u7406\u672c\u6e38\u620f\u8fd0\u8425\u7684\u76f8\u5173\u5ba2\u6237\u670d\u52a1\u53ca\u6280"
				+ "\u672f\u652f\u6301\u3002", this.panelX + 18, MenuScreen.topY, width, this.lineColor(11));
		int lines2 = drawLabel("\u5ba2\u670d\u7535\u8bdd\uff1a000-00000000", this.panelX + 18,
				MenuScreen.topY + GameCanvas.unitSize * lines1, width, this.lineColor(11));
		int lines3 = drawLabel("\u5ba2\u670d\u90ae\u7bb1\uff1aservice@mail.example", this.panelX + 18,
				MenuScreen.topY + (lines2 + lines1) * GameCanvas.unitSize, width, this.lineColor(11));
		// The last label's line count is not kept because nothing is placed below it.
		this.drawLabel("\u7248\u672c\uff1a1.50", this.panelX + 18, MenuScreen.topY + (lines1 + lines2 + lines3) * GameCanvas.unitSize, width, this.lineColor(11));
		this.drawSingleLine("\u8fd4\u56de");
	}

	@Override
	public void drawSoulSlots() {
		// Each entry is {dx, dy, id} relative to the screen centre and is rebuilt every frame;
		// selectedButton must stay a valid index, 0 to 13.
		hotspots = new short[][] { { -192, -58, 10001 }, { -202, 15, 10002 }, { -186, 85, 10003 }, { -112, 30, 10004 },
				{ -95, 100, 10005 }, { -109, -32, 10006 }, { -118, -92, 10007 }, { -32, -95, 10008 }, { -3, -140, 10009 },
				{ 85, -114, 10010 }, { 145, -55, 10011 }, { 212, -83, 10012 }, { 125, 28, 10013 }, { 12, 77, 10014 } };
		Image br = loadPartImage(9);
		ImageUtil.drawImage(GameCanvas.screen, br, GameCanvas.width / 2, GameCanvas.height / 2, 3);
		handleBackClick();
		for (int i = 0; i < hotspots.length; ++i) {
			// A hotspot is hit when the drag point is within 30 pixels of its centre, whose x is
			// shifted 15 right of dx. Every spot is tested, so where circles overlap the later
			// entry wins.
			if (MathUtil.distance(GameCanvas.dragX, GameCanvas.dragY, hotspots[i][0 ] + 15 + GameCanvas.width / 2,
					hotspots[i][1 ] + GameCanvas.height / 2) < 30) {
				// a second tap on the same spot confirms it
				if (selectedButton == i)
					GameCanvas.pendingAction = GameCanvas.KEY_FIRE;
				else
					selectedButton = i;
			}
		}
		Image info = loadPartImage(58);
		// The marker bobs: frameCounter / 3 % 2 * 3 switches between 0 and 3 pixels every three
		// frames.
		ImageUtil.drawImage(GameCanvas.screen, info, hotspots[selectedButton][0 ] + 15 + GameCanvas.width / 2,
				hotspots[selectedButton][1 ] + GameCanvas.height / 2 + GameCanvas.frameCounter / 3 % 2 * 3, 33);
		this.drawSingleLine("\u8fd4\u56de");
	}

	@Override
	public void drawSoulDetail() {
		// rowCount comes from the previous frame. Modes 0 and 1 belong to the command buttons, 2
		// to the five-cell skill row, and 3 upward to bag grid rows (mode = row + 3).
		mode = GameData.clampByte((byte) mode, rowCount + 2);
		// The highest selectable column depends on the mode: 4 in the skill row, colCount - 1 in a
		// bag row, and 1 otherwise.
		int col = 1;
		if (mode == 2)
			col = 4;
		else if (mode > 2)
			col = colCount - 1;
		selectedCol = GameData.clampByte((byte) selectedCol, col);
		drawSlider(game.soulNames, false);
		int x = panelX + 10;
		int y = topY + 10;
		int slotSize = GameCanvas.height / 8;
		// The name, skill, attribute and race block appears only when the slot's level is
		// positive; otherwise y stays at the top and the soul bar moves up.
		if (game.soulLevels != null && slotIndex < game.soulLevels.length && game.soulLevels[slotIndex] > 0) {
			drawDetailText(game.soulNames[slotIndex] + "\u4e4b\u9b42", x, y, textColor, 0, 20);
			drawDetailText("\u6280\u80fd: ", GameCanvas.width / 2 + 30, y + 2, textColor, 0, 20);
			int rowY = y + lineHeight;
			for (int r = 0; r < 5; ++r) {
				int cellX = GameCanvas.width / 2 + 20 + r * slotSize;
				if (this.checkButton(cellX, rowY)) {
					mode = 2;
					selectedCol = (byte) r;
					GameCanvas.clearMessage();
				}
				// Cells past the soul's item count show an empty select button.
				if (r >= game.soulItems[slotIndex].length)
					this.drawSelectButton(cellX + 18, rowY + 18);
				else {
					Item item = game.soulItems[slotIndex][r];
					// The selected cell is highlighted and published to GameEngine.selectedItem,
					// which later decides which command buttons appear.
					if (mode == 2 && selectedCol == r) {
						this.drawHighlight(cellX, rowY);
						GameCanvas.selectedItem = item;
						if (item != null) {
							game.showItemTip(item.itemName, GameCanvas.iconSize / 2 + cellX, rowY - GameCanvas.iconSize / 2);
						}
					}
					if (item != null)
						drawItemSlot(cellX, rowY, item.category, item.quality, this.drawStats(item.rank), item.isFixed(),
								item.count, item.level);
				}
			}
			this.setPaintStyle(0);
			this.drawCaption("\u5c5e\u6027:" + game.soulTitles[slotIndex], x, rowY, textColor);
			int rowY2 = rowY + lineHeight;
			this.drawCaption("\u79cd\u65cf:" + GameStrings.monsterTypeNames[game.soulRaces[slotIndex]] + "\u7cfb", x, rowY2,
					textColor);
			resetPaint();
			y = rowY2 + lineHeight;
		}
		drawDetailText("\u9b42\u9b44: ", x, y, textColor, 0, 20);
		drawSlider(x + 45, y + 6, GameCanvas.width - x - 80, game.sliderValue, game.sliderMax, (byte) 3, true);
		int rowY3 = y + lineHeight;
		int areaH = GameCanvas.height - rowY3 - 10;
		// Stored for the next frame's clamps at the top of this method. For example, areaH 200
		// with slotSize 40 gives 5 rows.
		rowCount = (byte) (areaH / slotSize);
		colCount = (byte) ((GameCanvas.width - x - 20) / slotSize);
		for (int r2 = 0; r2 < rowCount; ++r2) {
			for (byte c = 0; c < colCount; ++c) {
				int cellY = rowY3 + r2 * slotSize;
				// Skips rows that do not fit inside the area: those whose top half lies above
				// rowY3 or that start within the last slot height.
				if (slotSize / 2 + cellY <= rowY3 || cellY >= rowY3 + areaH - slotSize)
					continue;
				int cellX2 = x + slotSize * c;
				if (this.checkButton(cellX2, cellY)) {
					mode = (byte) (r2 + 3);
					selectedCol = c;
					GameCanvas.clearMessage();
				}
				// Row-major bag index: with colCount 6, row 1 column 2 gives 8. Indices at or
				// beyond bagCount draw empty buttons.
				int idx = colCount * r2 + c;
				if (idx >= game.bagCount)
					this.drawSelectButton(cellX2 + 18, cellY + 18);
				else {
					Item item = Item.getItemFromArray(game.bagItems[0], idx);
					if (mode == r2 + 3 && selectedCol == c) {
						this.drawHighlight(cellX2, cellY);
						GameCanvas.selectedItem = item;
						if (item != null) {
							game.showItemTip(item.itemName, GameCanvas.iconSize / 2 + cellX2, cellY - GameCanvas.iconSize / 2);
						}
					}
					if (item != null)
						drawItemSlot(cellX2, cellY, item.category, item.quality, this.drawStats(item.rank), item.isFixed(),
								item.count, item.level);
				}
			}
		}
		// The lower scroll limit is negative only when the rows are taller than the area (minus
		// 15); otherwise it is 0.
		GameCanvas.scrollPosition = this.scrollPos(GameCanvas.scrollPosition,
				Math.min(0, areaH - rowCount * slotSize - 15));
		if (game.soulLevels != null && slotIndex < game.soulLevels.length && game.soulLevels[slotIndex] > 0) {
			// The label depends on soulFlags. Both this button and the discard button set mode (0
			// or 1) before pendingAction, so the handler can tell which was pressed.
			if (this.checkTextButton(game.soulFlags[slotIndex] ? "\u89e3\u9664" : "\u5408\u4f53", 50)) {
				mode = 0;
				GameCanvas.pendingAction = GameCanvas.KEY_FIRE;
			}
			// Command buttons stack in 50-pixel steps: 50, 100, then 150 and beyond for the item
			// commands.
			rowY3 = 50 + 50;
			if (this.checkTextButton("\u820d\u5f03", rowY3)) {
				mode = 1;
				GameCanvas.pendingAction = GameCanvas.KEY_FIRE;
			}
			rowY3 += 50;
		}
		if (GameCanvas.selectedItem != null) {
			// Seal commands are offered only for skill cells after the first; the other pair is
			// offered only for bag cells.
			if (mode == 2 && selectedCol > 0) {
				if (this.checkTextButton("\u666e\u901a\u5c01\u5370", rowY3)) {
					game.runCommand("\u666e\u901a\u5c01\u5370");
				}
				rowY3 += 50;
				if (this.checkTextButton("\u9b54\u77f3\u5c01\u5370", rowY3)) {
					game.runCommand("\u9b54\u77f3\u5c01\u5370");
				}
				rowY3 += 50;
			} else if (mode > 2) {
				if (this.checkTextButton("\u9886\u609f", rowY3)) {
					game.runCommand("\u9886\u609f");
				}
				rowY3 += 50;
				if (this.checkTextButton("\u9057\u5fd8", rowY3)) {
					game.runCommand("\u9057\u5fd8");
				}
			}
		}
		drawSoftKeys(null, "\u8fd4\u56de");
	}

	@Override
	public void handleBackClick() {
		// Inside an unpaused game the screen is left at once; otherwise closing is deferred
		// through pendingAction.
		if (this.checkRoundButton(GameCanvas.width - 30, 15, true)) {
			if (GameCanvas.inGame && !GameCanvas.paused)
				game.leaveScreen();
			else
				GameCanvas.pendingAction = GameCanvas.KEY_RIGHT_SOFT;
		}
	}

	public void drawFrame() {
		drawFramedBoxFill(0, 0, GameCanvas.width, GameCanvas.height, 1906965);
		int y = GameCanvas.height - 53;
		Image img = loadPartImage(4);
		// Image 4 is tiled down the left and right edges, covering the height above the 53-pixel
		// bottom strip.
		drawRepeatedImage(GameCanvas.screen, img, 0, 0, 28, y, true);
		drawRepeatedImage(GameCanvas.screen, img, 2, GameCanvas.width - img.getWidth(), 28, y, true);
		drawBar(0, GameCanvas.height - 30, GameCanvas.width, loadPartImage(2), loadPartImage(3));
	}

	/**
	 * Returns the selected index. An out-of-range start wraps (at or past the end goes to 0,
	 * negative goes to the last), so callers can pass sel + 1 or sel - 1 directly. With null or
	 * fewer than two tabs it draws nothing and returns 0.
	 */
	public byte selectTab(String[] tabs, int start) {
		byte result = 0;
		// statusText is cleared on every call, even when no tabs are drawn.
		game.statusText = "";
		if (tabs != null && tabs.length >= 2) {
			int sel = start >= tabs.length ? 0 : (start < 0 ? tabs.length - 1 : start);
			drawBar(0, 0, GameCanvas.width, loadPartImage(85), loadPartImage(86));
			drawBar(0, -5, GameCanvas.width, loadPartImage(140), null);
			int tabW1 = TextUtil.measureWidth(tabs[0]) + 40;
			int count;
			// At least four slots are laid out. With fewer tabs, the extra slots draw as empty
			// bars and cannot be selected.
			if (tabs.length > 4)
				count = tabs.length;
			else
				count = 4;
			// when the tabs don't fit, unselected ones show only their first character
			boolean compact = tabs.length * tabW1 + 70 - 10 > GameCanvas.width;
			int x = 70;
			for (int t = 0; t < count; ++t) {
				// With four slots each gets (width - 160) / 4. With more, the selected tab gets
				// tabW1 (the first tab's text width plus 40) and the others share the rest: width
				// 800, tabW1 100 and six tabs give (800 - 160 - 100) / 5 = 108.
				int w = (GameCanvas.width - 160 - tabW1) / (count - 1);
				if (count == 4) {
					w = (GameCanvas.width - 160) / 4;
				} else if (t == sel && t < tabs.length) {
					w = tabW1;
				}
				// A tap counts only while the engine is not busy and the slot holds a real tab.
				if (drawBar(x, -1, w, loadPartImage(sel == t ? 87 : 89), loadPartImage(sel == t ? 88 : 90)) && !GameCanvas.isBusy()
						&& t < tabs.length) {
					sel = t;
					GameCanvas.clearMessage();
				}
				if (t < tabs.length) {
					this.setPaintStyle(0);
					drawCaption(compact && sel != t ? tabs[t].substring(0, 1) : tabs[t], w / 2 + x, -1 + 4, 17,
							sel == t ? 16777215 : 10066329);
					this.resetPaint();
				}
				// Adds a 3-pixel gap between tabs.
				w += 3;
				x += w;
			}
			result = (byte) sel;
		}
		return result;
	}

	public int drawItemSlot(int x, int y, int w, int h, int c, boolean marked, int flag) {
		// Passing -1 draws no count number.
		return this.drawItemSlot(x, y, w, h, c, marked, flag, -1);
	}

	@Override
	public int drawItemSlot(int x, int y, int w, int h, int c, boolean marked, int flag, int number) {
		int result = 0;
		int x1 = x + 2;
		int y1 = y + 2;
		Image img = GameCanvas.loadSprite(w, h);
		if (img != null) {
			int c1 = img.getWidth();
			if (c != -1)
				drawFramedBoxFill(x1 + 1, y1 + 1, img.getWidth() - 2, img.getHeight() - 2, c);
			ImageUtil.drawImage(GameCanvas.screen, img, x1, y1, 20);
			if (marked) {
				Image img2 = GameCanvas.loadSprite(0, 40);
				ImageUtil.drawImage(GameCanvas.screen, img2, x1, y1 + c1, 36);
			}
			// A positive flag plays the animation text with frame flag - 1 under the slot.
			if (flag > 0)
				AnimationLoader.drawSpriteAt(GameCanvas.getText(2212), c1 / 2 + x1, c1 + y1 + 3, flag - 1, 0);
			if (number >= 0) {
				Image img3 = this.loadIcon(36);
				ImageUtil.drawNumber(GameCanvas.screen, img3, number, x1 + MenuScreen.cellSize - 6, MenuScreen.cellSize + y1 - 6,
						img3.getWidth() / 10, 40);
			}
			result = img.getWidth() + 2;
		}
		return result;
	}

	/**
	 * Returns the highlighted option index. An input of -1 means the last option, and an index
	 * past the end resets to 0. Null or empty options draw only the dimmed background and return
	 * 4.
	 */
	public int drawChoiceMenu(int index, String title, String[] options) {
		this.dimBackground();
		if (options != null && options.length > 0) {
			short w = 120;
			// In the wide layout the menu widens to the longest option plus 20; otherwise it stays
			// at 120.
			if (GameCanvas.useWideLayout) {
				for (int i6 = 0; i6 < options.length; ++i6) {
					if (w < TextUtil.measureWidth(options[i6]) + 20)
						w = (short) (TextUtil.measureWidth(options[i6]) + 20);
				}
			}
			int x1 = (GameCanvas.width - w) / 2;
			// Each row is height / 10, and a title adds one more row. With height 480 and three
			// options, h1 = 3 * 48 + 4 = 148, or 196 with a title.
			int unit1 = GameCanvas.height / 10;
			int h1 = options.length * unit1 + 4;
			if (title != null && title.length() > 0)
				h1 += unit1;
			int y2 = (GameCanvas.height - h1) / 2;
			// Keeps a 10-pixel bottom margin when the centred box would overflow.
			if (y2 + h1 > GameCanvas.height - 10)
				y2 = GameCanvas.height - 10 - h1;
			h1 += 6;
			this.drawButtonRow(x1 - 5, y2 - 10, w + 10, h1);
			if (this.isTouched((GameCanvas.width + w) / 2, y2))
				GameCanvas.pendingAction = GameCanvas.KEY_RIGHT_SOFT;
			if (index == -1)
				index = options.length - 1;
			if (title != null && title.length() > 0) {
				this.drawDetailText(title, x1 + w / 2, y2, MenuScreen.textColor, 16711680, 17);
				y2 += unit1;
			}
			// Values below -1 survive the conversion above, so they draw no selection bar.
			if (index >= 0) {
				if (index >= options.length)
					index = 0;
				this.drawSelectionBar(x1 + 5, index * unit1 + y2, w - 10);
			}
			for (int i7 = 0; i7 < options.length; ++i7) {
				// Touch updates the index before the caption is drawn, so the highlight colour
				// follows the finger in the same frame.
				if (GameCanvas.isInRectWithFlag(x1, i7 * unit1 + y2, w, unit1, false))
					index = i7;
				this.drawCaption(options[i7], w / 2 + x1, i7 * unit1 + y2, 17,
						i7 == index ? MenuScreen.highlightColor : MenuScreen.textColor);
			}
		} else
			index = 4;
		return index;
	}

	/**
	 * Returns the vertical space used so callers can stack lines; an empty desc returns 0.
	 */
	public int drawInfoLine(SocialMenu panel, ItemInfo info, int x, int y, boolean flag) {
		int result = 0;
		String s = info.desc;
		if (s.length() < 1)
			result = 0;
		else {
			char leader = s.charAt(0);
			// a leading letter followed by ':' selects a special layout for the rest of the line
			if (s.charAt(1) != ':') {
				// Plain text is wrapped to width - 30. Each line takes unitSize + 2, so 3 lines at
				// unit 16 return 54.
				String[] parts = TextUtil.splitLines(s, GameCanvas.width - 30);
				this.drawInfoLines(parts, x, y, GameCanvas.height - 60 / GameCanvas.unitSize, MenuScreen.textColor);
				result = parts.length * (GameCanvas.unitSize + 2);
			} else {
				switch (leader) {
				case '\u0041': {
					drawInfoText(s, x, y, GameCanvas.width - x - 20, GameCanvas.height - 60, MenuScreen.textColor);
					result = lineHeight;
					break;
				}
				case '\u0042': {
					// 'B' expects "B:v1/v2", where 47 is the char code of '/'; it draws a
					// half-width slider.
					int v1 = Integer.parseInt(s.substring(2, s.indexOf(47)));
					int v2 = Integer.parseInt(s.substring(s.indexOf(47) + 1));
					drawSlider(x, y, GameCanvas.width / 2, v1, v2, (byte) 3, false);
					result = 20;
					break;
				}
				// 'C' draws a framed icon for info.subtype followed by the text after the
				// two-character prefix.
				case '\u0043': {
					this.drawPanelFrame(x, y, MenuScreen.cellSize, MenuScreen.cellSize, MenuScreen.textColor,
							MenuScreen.textColor);
					drawIconRow(x, y, 2, info.subtype, 20);
					this.drawCaption(s.substring(2), MenuScreen.cellSize + x + 2, y, MenuScreen.textColor);
					result = 22;
					break;
				}
				// 'D' shrinks its box to the wrapped line count times unitSize plus 20 when the
				// text fits; 'E' always extends to height - 30. In both, visibleRows is first the
				// line count and is then replaced by what drawText returns.
				case '\u0044': {
					int w2 = GameCanvas.width - x - 20;
					int h1 = GameCanvas.height - 30 - y;
					panel.visibleRows = (byte) TextUtil
							.splitLines(s.substring(2), GameCanvas.width - x * 2 - 16).length;
					if (h1 > panel.visibleRows * GameCanvas.unitSize)
						h1 = panel.visibleRows * GameCanvas.unitSize + 20;
					this.drawButtonRow(x, y, w2, h1);
					panel.visibleRows = this.drawText(x + 8, y + 8, w2, h1,
							TextUtil.splitLines(s.substring(2), GameCanvas.width - x * 2 - 16), panel.scrollOffset,
							MenuScreen.textColor);
					// Adds 10 pixels of spacing below the box.
					result = h1 + 10;
					break;
				}
				case '\u0045': {
					int w2 = GameCanvas.width - x - 20;
					int h1 = GameCanvas.height - 30 - y;
					panel.visibleRows = (byte) TextUtil
							.splitLines(s.substring(2), GameCanvas.width - x * 2 - 16).length;
					this.drawButtonRow(x, y, w2, h1);
					panel.visibleRows = this.drawText(x + 8, y + 8, w2, h1,
							TextUtil.splitLines(s.substring(2), GameCanvas.width - x * 2 - 16), panel.scrollOffset,
							MenuScreen.textColor);
					result = h1 + 10;
				}
				}
			}
		}
		return result;
	}

	/**
	 * Returns the text of the tapped item, or null. Items are stacked height / 8 apart starting at
	 * y = 50. The title becomes a bottom button that posts the same action code handleBackClick
	 * uses.
	 */
	public String selectListItem(String[] items, String title) {
		String selected = null;
		int unit = GameCanvas.height / 8;
		int y = 50;
		for (int i = 0; i < items.length; ++i) {
			if (this.checkTextButtonAt(items[i], 18, y, 0) && !GameCanvas.isBusy()) {
				selected = items[i];
			}
			y += unit;
		}
		if (title != null)
			this.checkTextButtonAt(title, 18, GameCanvas.height - 50, GameCanvas.KEY_RIGHT_SOFT);
		return selected;
	}

	@Override
	public void drawOwnerDialog() {
		// Nothing is drawn while dialogLines is null. The box is 300 wide and centred, with
		// unitSize + 2 per line plus 120.
		if (game.dialogLines != null) {
			this.dimBackground();
			int h = game.dialogLines.length * (GameCanvas.unitSize + 2) + 120;
			int y = GameCanvas.height / 2 - h / 2;
			int x = (GameCanvas.width - 300) / 2;
			this.drawDialogBox(x, y - 20, 300, h);
			this.drawWrappedLines(game.dialogLines, x + 20, y + 7, h - 30, MenuScreen.textColor);
			// Type 10 is a countdown: it leaves if the player is not ready. At countdown 1 it
			// sends choice 0 and returns before the buttons are drawn.
			if (game.dialogType == 10) {
				if (GameCanvas.player.isDead())
					game.leaveScreen();
				this.drawTimerText(GameCanvas.msToFrames(game.countdown) + "s", GameCanvas.width / 2,
						y + h - MenuScreen.bottomMargin - 15, 17, MenuScreen.textColor);
				if (game.countdown == 1) {
					GameCanvas.connection.sendIntCommand(0);
					return;
				}
				if (!GameCanvas.inGame)
					GameCanvas.waitingForRestart = false;
			}
			int bx = GameCanvas.width / 2 - this.panelX / 2 - 12;
			int by = h - 68 + y;
			// Types 0 and 11 show only the confirm button. Other types add a cancel button on the
			// right and move confirm to the left.
			if (game.dialogType != 0 && game.dialogType != 11) {
				this.checkTextButtonAt("\u53d6\u6d88", GameCanvas.width / 2 + 10, by, GameCanvas.KEY_RIGHT_SOFT);
				bx = GameCanvas.width / 2 - 125;
			}
			bx += 25;
			this.checkTextButtonAt("\u786e\u5b9a", bx, by, GameCanvas.KEY_LEFT_SOFT);
		}
	}

	@Override
	public void drawOperatorKey(char c, int x, int y, int anchor) {
		for (int i = 0; i < symbols.length; ++i) {
			if (c == symbols[i]) {
				Image img = this.loadIcon(21);
				int w = img.getWidth() / symbols.length;
				ImageUtil.drawImageRegion(GameCanvas.screen, img, i * w, 0, w, img.getHeight(), 0, x, y, anchor);
				break;
			}
		}
	}

	@Override
	public void drawCenterImage(int id) {
		AnimationLoader.positionSprite(GameCanvas.getText(2208), GameCanvas.width / 2, GameCanvas.height / 2);
	}

	/**
	 * value is in hundredths: 1234 draws "12", the ',' symbol, "34", then '%'.
	 */
	public void drawPercent(int x, int y, int value) {
		Image digits = this.loadIcon(36);
		int digitWidth = digits.getWidth() / 10;
		ImageUtil.drawNumber(GameCanvas.screen, digits, value / 100, x, y, digitWidth, 24);
		this.drawOperatorKey(',', x, y, 20);
		int px = x + 8;
		// two decimal places: pad a leading zero
		if (value % 100 < 10) {
			// drawNumber's return value advances px past the digits just drawn.
			px += ImageUtil.drawNumber(GameCanvas.screen, digits, 0, px, y, digitWidth, 20);
		}
		px += ImageUtil.drawNumber(GameCanvas.screen, digits, value % 100, px, y, digitWidth, 20);
		this.drawOperatorKey('%', px, y - 1, 20);
	}

	@Override
	public void drawLevelIcon(int x, int y, int level, byte inBattleA, byte resetB, boolean skipCond) {
		// A level of 0 forces style 2, which draws only icon 50 and returns without a number.
		if (level == 0)
			resetB = 2;
		// Raises the icon by inBattleA * 11 - inBattleA² / 3 + 10; for inBattleA 3 that is 33 - 3
		// + 10 = 40 pixels.
		y -= inBattleA * 11 - inBattleA * inBattleA / 3 + 10;
		int animId = 0;
		switch (resetB) {
		default: {
			animId = 42;
			break;
		}
		case 1: {
			Image img2 = this.loadIcon(skipCond ? 47 : 48);
			ImageUtil.drawImage(GameCanvas.screen, img2, x - 10, y + 5, 24);
			animId = (skipCond ? 42 : 43);
			level = -Math.abs(level);
			break;
		}
		case 2: {
			Image img3 = this.loadIcon(50);
			ImageUtil.drawImageRegion(GameCanvas.screen, img3, 0, 0, img3.getWidth(), img3.getHeight(), 0, x, y, 17);
			return;
		}
		case 3: {
			animId = (skipCond ? 42 : 44);
			level = -Math.abs(level);
			Image img4 = this.loadIcon(skipCond ? 47 : 48);
			ImageUtil.drawImage(GameCanvas.screen, img4, x - 10, y + 5, 24);
			Image img5 = this.loadIcon(51);
			ImageUtil.drawImage(GameCanvas.screen, img5, x - 30, y - 3, 24);
			break;
		}
		// Styles 4 and 5 share the same icon and digit strip.
		case 4:
		case 5: {
			animId = 45;
			level = Math.abs(level);
			Image img = this.loadIcon(49);
			ImageUtil.drawImage(GameCanvas.screen, img, x - 10, y, 24);
			break;
		}
		}
		Image numImg = this.loadIcon(animId);
		// Every digit strip holds ten equal-width digits.
		int digitW = numImg.getWidth() / 10;
		ImageUtil.drawNumber(GameCanvas.screen, numImg, level, x - 10, y, digitW, 20);
	}

	@Override
	public void drawFramedBox(int x, int y, int w, int h) {
		// The fill is inset 5 pixels. capH is the height of the top cap row, and the side images
		// are tiled only between the top and bottom caps.
		drawFramedBoxFill(x + 5, y + 5, w - 10, h - 10, 1183498);
		int capH = loadPartImage(111).getHeight();
		this.drawFrameEdges(x, y, w, loadPartImage(111), loadPartImage(112), loadPartImage(113));
		this.drawFrameEdges(x, y + h - capH, w, loadPartImage(114), loadPartImage(115), loadPartImage(116));
		Image img = loadPartImage(117);
		drawRepeatedImage(GameCanvas.screen, img, 0, x, y + capH, h - capH * 2, true);
		Image img2 = loadPartImage(118);
		drawRepeatedImage(GameCanvas.screen, img2, 0, x + w - img2.getWidth(), y + capH, h - capH * 2, true);
	}

	/**
	 * Draws a vertical scrollbar whose track length is w. max <= 0 draws nothing, and value is
	 * clamped to max - 1.
	 */
	public void drawProgressBar(int x, int y, int w, int value, int max) {
		if (max <= 0)
			return;
		if (value > max - 1)
			value = max - 1;
		drawFramedBoxFill(x, y, 14, w, 1183756);
		Image img = loadPartImage(35);
		int imgW = img.getWidth();
		int imgH = img.getHeight();
		ImageUtil.drawImage(GameCanvas.screen, img, x, y, 20);
		ImageUtil.drawImage(GameCanvas.screen, img, 1, x, y + 2 + w, 36);
		// the top and bottom thirds act as scroll arrows
		if (GameCanvas.isInRect(x, y, imgW, w / 3))
			GameCanvas.pendingAction = GameCanvas.KEY_UP;
		else if (GameCanvas.isInRect(x, w * 2 / 3 + y, imgW, w / 3)) {
			GameCanvas.pendingAction = GameCanvas.KEY_DOWN;
		}
		y += imgH + 1;
		// Handle offset is (w - 40) * value / max, and the last value is pinned to w - 48. With w
		// 200, max 10 and value 5 the offset is 80.
		int btnY = (w - 40) * value / max;
		if (value == max - 1)
			btnY = w - 48;
		Image handle = loadPartImage(36);
		ImageUtil.drawImage(GameCanvas.screen, handle, x + 1, y + btnY, 20);
		ImageUtil.drawImage(GameCanvas.screen, handle, 1, x + 1, y + btnY + handle.getHeight(), 20);
	}

	@Override
	public void drawSlider(int x, int y, int w, int value, int max, byte style, boolean showLabel) {
		// max is forced to at least 1 so the divisions below never hit zero, and value is clamped
		// to 0..max.
		if (max <= 0)
			max = 1;
		if (value < 0)
			value = 0;
		if (value > max)
			value = max;
		this.drawBar(x, y, w, loadPartImage(21), loadPartImage(22));
		// The style picks the fill image: 1 gives 24, 3 gives 55, any other gives 23.
		int idx = 23;
		switch (style) {
		case 1:
			idx = 24;
			break;
		case 3:
			idx = 55;
		}
		// Fill length is (w - 6) * value / max: w 106 with 30 of 60 gives 50.
		this.drawBarImage(loadPartImage(idx), 0, x + 3, y + 3, (w - 6) * value / max, true);
		if (showLabel) {
			int cx = x + w / 2;
			int cy = y - 2;
			if (style == 2) {
				// Style 2 shows a percent in hundredths; multiplying as long keeps value * 10000
				// from overflowing.
				this.drawPercent(cx, cy - 6, (int) (value * 10000L / max));
			} else {
				Image digits = this.loadIcon(36);
				int digitWidth = digits.getWidth() / 10;
				// Other styles draw "value/max" centred on the slash, with value right-aligned
				// before it and max left-aligned after it.
				this.drawOperatorKey('/', cx, cy, 33);
				ImageUtil.drawNumber(GameCanvas.screen, digits, value, cx - 3, cy, digitWidth, 40);
				ImageUtil.drawNumber(GameCanvas.screen, digits, max, cx + 3, cy, digitWidth, 36);
			}
		}
	}


    // ---- MenuScreen.5 part ----
    /*
     * Menu screens are drawn on top of BasePanel: dialogs, quest and event panels, tooltips, item
     * slots, shortcut lists, and the training and aptitude panels. Each method draws and hit-tests
     * touch input in the same frame, so a button method returns whether it was touched this frame.
     * Actions are passed on by writing a key code into GameCanvas.pendingKey: 131072 confirms and
     * 524288 is the code bound to the back soft button. Scrolling methods publish view and content
     * sizes through the static ScrollPhysics fields, and selection state such as selectedRow and
     * tabIndex persists between frames.
     */
	PanelState panelState;
	public int state;
	public byte iconOffset;
	boolean flag;

	// Frame built from a corner image, horizontal and vertical edge images and a tiled centre.
	public void drawFrame(final int x, final int y, final int width, final int height, final Image corner, final Image horizontal, final Image vertical, final Image center) {
		// The centre is inset by the horizontal edge image's size on every side. For example, a
		// width of 100 with an 8 px edge leaves 84 px of tiled centre.
		final int w0 = corner.getWidth();
		final int h0 = corner.getHeight();
		final int w2 = horizontal.getWidth();
		final int h3 = horizontal.getHeight();
		// The centre is filled first so that the edges and corners drawn afterwards paint over its
		// borders.
		fillTiled(center, x + w2, y + h3, width - w2 * 2, height - h3 * 2);
		// The top and bottom edges use frames 0 and 1 and span the width minus two corner widths.
		drawHorizontalEdge(horizontal, 0, x + w0, y, width - w0 * 2, true);
		drawHorizontalEdge(horizontal, 1, x + w0, y + height - h3, width - w0 * 2, true);
		drawVerticalEdge(vertical, 2, x, y + h0, height - h0 * 2, true);
		drawVerticalEdge(vertical, 0, x + width - w2, y + h0, height - h0 * 2, true);
		// Corners go last so they cover the ends of the edge strips.
		drawCorners(corner, x, y, width, height);
	}

	public void fillRect(final int x, final int y, final int w, final int h, final boolean fill) {
		drawBox(x, y, w, h);
	}

	public void drawTitledPanel(final int y, final int width, final int height, final String text, final boolean dark) {
		// The panel starts 20 px above y and is centred horizontally; the extra 40 px of height
		// gives 20 px above and below. For a 640 px screen and width 400, left is 120.
		final int top = y - 20;
		final int left = (GameCanvas.screenWidth - width) / 2;
		drawDialogBackground(left, top, width, height + 40);
		// A close tap at the top-right corner queues the same key as the back soft buttons in
		// drawChoices and drawCaption.
		if (closeButtonPressed(left + width, top)) {
			GameCanvas.pendingKey = GameCanvas.KEY_RIGHT_SOFT;
		}
		final int X1 = left + 5;
		final int Y2 = top + 10;
		if (text != null) {
			drawOutlinedText(text, GameCanvas.screenWidth / 2, Y2, 1877247, 0, 17);
		}
	}

	@Override
	public void onShow(final Graphics g) {
		drawStretchedBackground();
		drawRadialMenu();
		GameCanvas.overlay.show(100, 40);
	}

	@Override
	public void drawSkillSlot(final SkillInfo sk, final int Y) {
		// A state of -1 marks a plain text row. Otherwise an icon slot is drawn, using frame 41
		// when the state is 1 and 10 when it is not.
		if (sk.state != -1) {
			drawIcon(10, Y, 0, (sk.state == 1) ? 41 : 10, 17);
			// The skill icon sheet is cut into 10 equal-width frames, and iconIndex picks one.
			final Image img = BasePanel.getUiImage(36);
			ImageUtil.drawImageFrame(GameCanvas.graphics, img, sk.iconIndex, 25, Y + 4, img.getWidth() / 10, 20);
		} else {
			setColor(textColor);
			drawStringAt(5, Y, sk.name, 20);
		}
	}

	@Override
	public void drawDialog(final DialogData dialog) {
		// Nothing is drawn unless the dialog has lines.
		if (dialog.lines != null) {
			drawMenuBox((dialog.text != null) ? dialog.text : new String[] { dialog.title }, false);
			final int Y1 = contentTop + 5;
			final int Y2 = GameCanvas.screenHeight - Y1 - bottomMargin;
			// t is the number of rows that fit in the space between the top margin and the bottom
			// margin. With Y2 = 300 and fontHeight 18, rows are 20 px, so t = 15. If len is 20, 15
			// rows are drawn and maxScroll is 6.
			final int t = Y2 / (GameCanvas.fontHeight + 2);
			final int len = dialog.lines.length;
			final int tolen = (len > t) ? t : len;
			dialog.maxScroll = (byte) ((len > t) ? (len - t + 1) : 1);
			final int s = GameCanvas.fontHeight + 2;
			ScrollPhysics.limitA = Y2;
			ScrollPhysics.limitB = tolen * s;
			beginScroll(0);
			for (int i = 0; i < tolen; ++i) {
				// Rows start at scrollOffset, so scrollOffset must stay at or below len - tolen,
				// or the array index runs past the end.
				drawTextColored(dialog.lines[dialog.scrollOffset + i], panelX + 20, i * s + Y1, textColor);
			}
			endScroll();
			drawChoices(dialog, true);
		}
	}

	@Override
	public void drawEventPanel(final DialogData dialog, final int status) {
		final int X = panelX + 20;
		final int Y1 = contentTop;
		drawSingleLine("任务详情", true);
		final int listlen = (dialog.lines != null) ? dialog.lines.length : 0;
		// Status 26 is the timed mode. Every 12 ticks the countdown drops by one and never goes
		// below 0.
		if (status == 26) {
			if (GameCanvas.tick % 12 == 0) {
				// On the step where the countdown goes from 1 to 0, a confirm key is queued,
				// unless the canvas is busy.
				if (dialog.countdown == 1 && !GameCanvas.busy) {
					GameCanvas.pendingKey = GameCanvas.KEY_FIRE;
				}
				final int remaining;
				if (dialog.countdown <= 0) {
					remaining = 0;
				} else {
					remaining = dialog.countdown - 1;
					dialog.countdown = remaining;
				}
				dialog.countdown = remaining;
			}
			// While time remains, the title shows the seconds left in brackets.
			drawSingleLine(String.valueOf(dialog.title) + ((dialog.countdown <= 0) ? "" : ("(" + dialog.countdown + "s)")), false);
			if (dialog.lines != null) {
				drawLines(dialog.lines, X, Y1, GameCanvas.fontHeight * 5, textColor);
			}
		} else if (dialog.text != null) {
			drawLines(dialog.text, X, Y1, GameCanvas.fontHeight * 5, textColor);
		}
		if (dialog.text != null) {
			ScrollPhysics.limitA = GameCanvas.fontHeight * 5;
			ScrollPhysics.limitB = dialog.text.length * GameCanvas.fontHeight;
		}
		final int s2 = GameCanvas.fontHeight + 2;
		// The list begins five rows below the top of the content. visibleRows is how many rows fit
		// between there and 24 px above the bottom.
		int Y3 = Y1 + (s2 * 5 + 5);
		visibleRows = (byte) ((GameCanvas.screenHeight - 24 - Y3) / s2);
		int h;
		// Outside the timed mode, lines are drawn starting from selectedIndex. h counts the rows
		// used, so tasks stop once visibleRows is reached.
		if (status != 26 && dialog.lines != null) {
			final byte S = dialog.selectedIndex;
			setColor(textColor);
			h = 0;
			for (int j = 0; j < listlen && j + S < listlen; ++j) {
				drawTextColored(dialog.lines[j + S], X, Y3, GameCanvas.graphics.getColor());
				Y3 += s2;
				++h;
			}
		} else {
			Y3 += 10;
			h = 5;
		}
		int tasklen = dialog.tasks.size();
		if (tasklen > 0) {
			int j;
			// Because tasklen was just set to tasks.size(), the clamp caps the start at 0. The end
			// is shifted by the same amount, so the loop covers every task.
			if (status == 26) {
				j = dialog.selectedIndex;
				if (j > dialog.tasks.size() - tasklen) {
					j = dialog.tasks.size() - tasklen;
				}
				tasklen += j;
			} else {
				j = 0;
			}
			for (; j < tasklen; ++j) {
				if (status != 26 && h >= visibleRows) {
					break;
				}
				final ItemInfo t2 = (ItemInfo) dialog.tasks.elementAt(j);
				// When the list scrolls, the cursor row is derived from the scroll position. For
				// example, listlen 10, selectedIndex 3 and visibleRows 8 give c = 0. In the timed
				// mode, or when everything fits, c is simply selectedIndex.
				int c = listlen - dialog.selectedIndex - (visibleRows - 1);
				if (status == 26 || listlen + tasklen <= visibleRows) {
					c = dialog.selectedIndex;
				}
				if (j == c) {
					drawCursor(X, Y3 - 2);
				}
				drawTextColored(t2.name, X + 3, Y3 + 3, textColor);
				// Tapping a task selects it and confirms it at once. In scrolling mode the stored
				// index is j + 1, matching the offset used for c.
				if (GameCanvas.isTouched(X, Y3, GameCanvas.screenWidth - X, GameCanvas.fontHeight + 2)) {
					if (status != 26 && listlen + tasklen > visibleRows) {
						dialog.selectedIndex = (byte) (j + 1);
					} else {
						dialog.selectedIndex = (byte) j;
					}
					GameCanvas.pendingKey = GameCanvas.KEY_FIRE;
				}
				h = (status != 26) ? h + 1 : h;
				Y3 += s2;
			}
		}
		final int X2 = GameCanvas.screenWidth - 15;
		final int tempmax = tasklen + listlen;
		// temp2 is the number of rows that overflow, or -1 when all rows fit, so the scroll bar
		// range is 0 in that case. For example, 3 tasks plus 10 lines with 8 visible rows gives a
		// range of 6.
		final int temp2 = (tempmax > visibleRows) ? tempmax - visibleRows : -1;
		if (1 != 0) {
			drawScrollBar(X2, 170, 110, dialog.selectedIndex, temp2 + 1);
		}
		drawChoices(dialog, true);
	}

	public void drawChoices(final DialogData dialog, final boolean cansel) {
		// Options are shown only when cansel is true or a list row is selected. Otherwise only
		// the back caption is drawn.
		if (dialog.options.size() > 0 && (cansel || SocialMenu.selectedEntry != null)) {
			final int dh = GameCanvas.screenHeight / 8;
			int Y = 50;
			for (byte i = 0; i < dialog.options.size(); ++i) {
				final int index = i;
				// When a row is selected, bit i of its cost (the row's button switches) decides
				// whether option i is shown; a mask of 5 shows options 0 and 2. Hidden options take
				// up no vertical space.
				if (SocialMenu.selectedEntry == null || (SocialMenu.selectedEntry.cost & 1 << index) > 0) {
					final ItemInfo info = (ItemInfo) dialog.options.elementAt(index);
					// selectedOption is set before runAction so the action can read which option
					// fired.
					if (softButton(info.name, 18, Y, GameCanvas.KEY_LEFT_SOFT)) {
						dialog.selectedOption = (byte) index;
						runAction(dialog, info.code);
					}
					Y += dh;
				}
			}
			// The back button queues key 524288 when tapped.
			softButton("返回", 18, GameCanvas.screenHeight - 50, GameCanvas.KEY_RIGHT_SOFT);
		} else {
			drawCaption((String) null, "返回");
		}
	}

	@Override
	public void drawQuestPanel(final DialogData dialog, final boolean task, final boolean cansel) {
		// Text is required, and in task mode portraits must also be loaded; otherwise the menu is
		// closed.
		if ((!task || GameCanvas.portraits != null) && dialog.lines != null) {
			GameCanvas.dialogScroll = 0;
			prepareDialog();
			// At most six text rows are shown. The panel height adds 50 px plus 30 px per option,
			// and the panel is centred vertically.
			final int count = Math.min(6, dialog.lines.length);
			final int right = this.iconOffset - 20;
			final int m = GameCanvas.fontHeight * count + 50 + dialog.options.size() * 30;
			ScrollPhysics.limitA = GameCanvas.fontHeight * count;
			ScrollPhysics.limitB = dialog.lines.length * GameCanvas.fontHeight;
			final int cy = (GameCanvas.screenHeight - m) / 2;
			drawTitledPanel(cy, 400, m, dialog.title, (!cansel || dialog.note != null && !dialog.note.equals("")));
			// The portrait is drawn only when selectedIndex is a valid index into portraits.
			if (task && dialog.selectedIndex >= 0 && GameCanvas.portraits != null && dialog.selectedIndex < GameCanvas.portraits.length) {
				GameCanvas.portraits[dialog.selectedIndex].drawAt(GameCanvas.screenWidth / 5 + right - 10, cy + 10);
			}
			final int w = right - 30;
			drawLines(dialog.lines, (GameCanvas.screenWidth - 400) / 2 + 15, cy + 17, GameCanvas.fontHeight * count, textColor);
			final int Y2 = (GameCanvas.screenWidth - 400) / 2;
			final int y1 = cy + (GameCanvas.fontHeight * count + 50);
			final int width = 400 - 40;
			if (dialog.options.size() > 0) {
				for (byte i = 0; i < dialog.options.size(); ++i) {
					// The first tap selects an option, and a second tap on the already selected
					// option queues the confirm key.
					if (textButton(((ItemInfo) dialog.options.elementAt(i)).name, Y2 + 20, y1 + i * 30, width, i == dialog.selectedIndex)) {
						if (dialog.selectedIndex != i) {
							dialog.selectedIndex = i;
						} else {
							GameCanvas.pendingKey = GameCanvas.KEY_FIRE;
						}
					}
				}
			}
		} else {
			game.closeMenu();
		}
	}

	public void showMessage(final String text) {
		drawCaption(title, text);
	}

	// Text is split at '&' into a left, a centred and a right-aligned part.
	public void drawSplitText(final String text, final int X, final int Y) {
		// For "A&B&C", A is left-aligned at X, B is centred on the screen and C is right-aligned
		// at screenWidth - 44. For "A&B", B is right-aligned. With no '&' at all, sp2 is -1, so
		// the whole text is right-aligned.
		final int sp2 = text.indexOf('&');
		if (sp2 != -1) {
			drawTextColored(text.substring(0, sp2), X, Y, GameCanvas.graphics.getColor());
		}
		final int sp3 = text.indexOf('&', sp2 + 1);
		if (sp3 == -1) {
			drawTextAligned(text.substring(sp2 + 1, text.length()), GameCanvas.screenWidth - 44, Y, 24, GameCanvas.graphics.getColor());
		} else {
			drawTextAligned(text.substring(sp2 + 1, sp3), GameCanvas.screenWidth / 2, Y, 17, GameCanvas.graphics.getColor());
			drawTextAligned(text.substring(sp3 + 1, text.length()), GameCanvas.screenWidth - 44, Y, 24, GameCanvas.graphics.getColor());
		}
	}

	public void drawCenteredLabel(final String name, int X, final int Y, final int align) {
		// The bar is 40 px wider than the text. Align 24 puts X at its right edge and align 17
		// puts X at its centre; any other value puts X at its left edge.
		final int w = TextUtil.measureWidth(name) + 40;
		if (align == 24) {
			X -= w;
		} else if (align == 17) {
			X -= w / 2;
		}
		drawStretchBar(X, Y, w, getImage(91), getImage(92));
		drawShadedText(name, w / 2 + X, Y + 3, 17, 14077348);
	}

	public void drawText(final String text, final int X, final int Y, final boolean sel) {
		if (text != null) {
			drawLabelText(text, X, Y, 20, (sel ? highlightColor : textColor));
		}
	}

	@Override
	public void drawCaption(final String caption, final String menuright) {
		// The caption is stored in title so that showMessage can reuse it. A caption equal to the
		// menu literal is stored but gets no button.
		this.title = caption;
		if (this.title != null && !GameData.equalsSafe(caption, "菜单")) {
			softButton(this.title, 18, 50, GameCanvas.KEY_LEFT_SOFT);
		}
		if (menuright != null) {
			softButton(menuright, 18, GameCanvas.screenHeight - 50, GameCanvas.KEY_RIGHT_SOFT);
		}
	}

	public void drawLabeledRow(final String varname, final String value, final int X, final int Y, final boolean selected) {
		final int start = 20;
		if (varname != null) {
			drawLabelText(varname, X, Y, start, (selected ? highlightColor : textColor));
		}
		// The value is centred at three quarters of the screen width minus 30, and the framed
		// toggle spans the right half of the row.
		drawShadedText(value, GameCanvas.screenWidth * 3 / 4 - 30, Y, 17, (selected ? highlightColor : textColor));
		drawFramedButton(selected, GameCanvas.screenWidth / 2 - 20, Y + 3, GameCanvas.screenWidth / 2 - 40);
	}

	@Override
	public void drawSingleLine(final String text, final boolean dbottom) {
		drawMenuBox(new String[] { text }, dbottom);
	}

	public void drawBottomBar(final boolean money) {
		final int color = textColor;
		final int bottom = this.panelX + 10;
		final int Y = GameCanvas.screenHeight - 45;
		// Points are shown only for menuType 4.
		if (money) {
			switch (game.menuType) {
			case 4: {
				drawShadedText("积分: " + game.points, bottom, Y - GameCanvas.fontHeight / 2, 40, color);
				break;
			}
			default:
				break;
			}
		}
		// Three soft-key icons, with ids 1, 2 and 0, are placed a quarter of the screen width
		// apart.
		final int lw = GameCanvas.screenWidth / 4;
		drawSoftKeyIcon(bottom, Y, 1);
		drawSoftKeyIcon(bottom + lw, Y, 2);
		drawSoftKeyIcon(lw * 2 + bottom, Y, 0);
	}

	@Override
	public void drawTooltip(final String[] text, final int X, final int Y) {
		if (text != null) {
			// The width is the widest line plus 10. text[0] is read first, so an empty array
			// throws.
			int width = TextUtil.measureWidth(text[0]) + 10;
			for (int i = 0; i < text.length; ++i) {
				if (width < TextUtil.measureWidth(text[i]) + 10) {
					width = TextUtil.measureWidth(text[i]) + 10;
				}
			}
			int height = text.length * GameCanvas.fontHeight + 6;
			int cx = X - width / 2;
			if (cx + width > GameCanvas.screenWidth) {
				cx = GameCanvas.screenWidth - width;
			} else if (cx < 0) {
				cx = 0;
			}
			final int top;
			// The tip goes above Y when Y is in the lower half and the tip is shorter than half
			// the screen; otherwise it goes below the pointer. For example, with a screen height
			// of 360, Y = 250 and a height of 60, top = 185.
			if (Y > GameCanvas.screenHeight / 2 && height < GameCanvas.screenHeight / 2) {
				top = Y - (height + 5);
			} else {
				top = pointerSize + 2 + Y;
			}
			// 12 px of padding is added, and the box starts 6 px outside the text on each side.
			width += 12;
			height += 12;
			drawBox(cx - 6, top - 6, width, height);
			for (int i = 0; i < text.length; ++i) {
				drawTextColored(text[i], cx + 5, top + 2 + GameCanvas.fontHeight * i, paletteColor(11));
			}
		}
	}

	public void drawMenuBox(final String[] names, final boolean ishSize) {
		beginPanel();
		drawPanelBackground();
		// A single name gives a title bar with centred text; several names give tabs.
		if (names.length == 1) {
			drawTitleBar();
			beginClip(0);
			drawTextColored(names[0], ImageUtil.adjustForAnchor(GameCanvas.screenWidth / 2, TextUtil.measureWidth(names[0]), 17), 4, 16777215);
			endClip();
		} else {
			// Switching tabs resets ScrollPhysics so the new tab starts unscrolled.
			final byte temp = drawTabs(names, tabIndex);
			if (temp != tabIndex) {
				ScrollPhysics.resetDrag();
			}
			tabIndex = temp;
		}
		if (ishSize) {
			final short X = this.panelX;
			drawPanelBox(X, 40, GameCanvas.screenWidth - X - 20, GameCanvas.screenHeight - 40 - 20);
		}
		endPanel();
	}

	@Override
	public boolean drawSlot(final int bx, final int by) {
		final Image img = getUiImage(20);
		ImageUtil.drawImage(GameCanvas.graphics, img, bx, by, 20);
		// The hit area is a buttonSize square at the slot's top-left corner.
		return GameCanvas.isTouched(bx, by, buttonSize, buttonSize);
	}

	@Override
	public boolean checkWideButton(final int x, final int y, final int width, final boolean held) {
		drawPanelBox(x, y, width, 24);
		// The touch area is 35 px tall and starts 5 px higher, so it is larger than the 24 px box
		// that is drawn.
		return GameCanvas.isTouchedHeld(x, y - 5, width, 35, held);
	}

	@Override
	public boolean checkRoundButton(final int x, final int y, final boolean held) {
		final Image b2 = getImage(54);
		ImageUtil.drawImage(GameCanvas.graphics, b2, x, y, 3);
		// A 60×60 area centred on the image is tested with isTouched when held and with
		// isTouchedHeld otherwise.
		return held ? GameCanvas.isTouched(x - 30, y - 30, 60, 60) : GameCanvas.isTouchedHeld(x - 30, y - 30, 60, 60, held);
	}

	// Draws the image on both ends of the span; when animated the two sides pulse outwards.
	public boolean drawToggle(final Image capImage, final boolean animated, final int x, final int y, final int sw) {
		int offset = 0;
		if (animated) {
			// offset alternates between 0 and 2 every three ticks, so the two images move 2 px outward
			// and back.
			offset = GameCanvas.tick / 3 % 2 * 2;
		}
		// The hit area extends 20 px beyond the span on each side and 5 px above and below the
		// image.
		final boolean touched = GameCanvas.isTouched(x - 20, y - 5, sw + 40, capImage.getHeight() + 10);
		drawImageAt(capImage, x - offset, y + 8, GameCanvas.KEY_LEFT);
		drawImageAt(capImage, offset + (x + sw), y + 8, GameCanvas.KEY_RIGHT);
		return touched;
	}

	@Override
	public boolean drawItemSlot(final Item item, final String emptyText, final int X, final int Y, final int color, final boolean draggable, final String suffix, final String noitem) {
		final boolean touched = drawSlot(X, Y);
		String label;
		// A null item or type 0 shows emptyText, and type -1 shows noitem. Real items show their
		// name and icon. A suffix of "NUM" shows the count; any other suffix is appended to the
		// name.
		if (item != null && item.kind != 0) {
			if (item.kind == -1) {
				label = noitem;
			} else {
				label = item.getDisplayName();
				short num;
				if (suffix != null) {
					if (suffix.equals("NUM")) {
						num = item.count;
					} else {
						label = String.valueOf(label) + suffix;
						num = -1;
					}
				} else {
					num = -1;
				}
				drawItemCell(X, Y, item.category, item.quality, qualityColor(item.quality), item.isFixed(), -1, num);
			}
		} else {
			label = emptyText;
		}
		final int left = X + 60 - 10;
		final int top = Y + 5;
		// The method returns true when either the text box or the slot was touched.
		final boolean result = checkWideButton(left, top, TextUtil.measureWidth(label) + 20, draggable) ? true : touched;
		drawTextColored(label, X + 60, Y + 5, color);
		if (draggable) {
			drawCursor(X, Y);
		}
		return result;
	}

	@Override
	public boolean checkTextButton(final String text, final int Y) {
		// The button sits at x 18 and fills the space to the left of panelX.
		return textButton(text, 18, Y, panelX - 24, false);
	}

	public boolean checkLabeledButton(final String text, final int X, final int Y, final int w, final boolean light) {
		// The result comes only from the outer framed toggle. The inner box, 60 px narrower and
		// raised 3 px, sits behind the centred text.
		final boolean touched = drawFramedButton(light, X - w / 2, Y, w);
		final int fw = w - 60;
		final int iy = Y - 3;
		checkWideButton(X - fw / 2, iy, fw, light);
		drawTextAligned(text, X, iy, 17, textColor);
		return touched;
	}

	public boolean drawSelectableButton(final String text, final int x, final int y, final int width, final boolean selected, final boolean glow) {
		beginClip(0);
		// Image 125 is used normally and 127 when selected. The image at the next id serves as the
		// bar's second piece. glow adds a glow around the bar.
		int id = 125;
		if (selected) {
			id = 127;
		}
		final Image light = getImage(id);
		if (glow) {
			drawGlow(x - 4, y - 4, width + 9, light.getHeight() + 8);
		}
		final boolean touched = drawStretchBar(x, y, width, light, getImage(id + 1));
		drawTextAligned(text, width / 2 + x, y + 2, 17, paletteColor(11));
		endClip();
		return touched;
	}

	public boolean drawLabelPair(final String label, final String value, int x, final int y, int w, final boolean sel) {
		if (label != null) {
			// The label's width is taken off x and w, so the value and the frame fill the rest of
			// the row.
			final int labelWidth = drawLabelText(label, x, y, 20, (sel ? highlightColor : textColor));
			x += labelWidth;
			w -= labelWidth;
		}
		drawShadedText(value, w / 2 + x, y, 17, (sel ? highlightColor : textColor));
		return drawFramedButton(sel, x, y + 3, w);
	}

	public boolean drawFramedButton(final boolean animated, final int x, final int y, final int w) {
		return drawToggle(getUiImage(24), animated, x, y, w);
	}

	public void drawTitleBar() {
		drawStretchBar(0, 0, GameCanvas.screenWidth, getImage(1), getImage(5));
	}

	public void drawPanelBackground() {
		final int X = 6;
		final int Y = 29;
		final Image b = getImage(105);
		// The panel is inset 6 px at the sides, starts at y 29 below the title bar and leaves 10
		// px at the bottom.
		final int w = GameCanvas.screenWidth - X * 2;
		final int h = GameCanvas.screenHeight - Y - 10;
		drawCorners(b, X, Y, w, h);
		final int w2 = b.getWidth();
		final int h2 = b.getHeight();
		final int lw = w - w2 * 2;
		final int lh = h - h2 * 2;
		// Edges and centre are drawn only if space remains after the two corners. On a screen too
		// narrow for both corners, only the corners appear.
		if (lw > 0) {
			final Image b2 = getImage(106);
			drawHorizontalEdge(b2, 0, X + w2, Y + 1, lw, true);
			drawHorizontalEdge(b2, 1, X + w2, Y + lh + h2 - 1, lw, true);
		}
		if (lh > 0) {
			final Image iv = getImage(107);
			drawVerticalEdge(iv, 0, X, Y + h2, lh, true);
			drawVerticalEdge(iv, 2, X + w2 + lw, Y + h2, lh, true);
		}
		if (lw > 0 && lh > 0) {
			fillTiled(getImage(108), X + w2, Y + h2, lw, lh);
		}
	}

	public void drawShortcutSettings() {
		drawMenuBox(GameStrings.tabNames, true);
		final int TABBAR_Y1 = contentTop + 3;
		final int TABBAR_Y2 = GameCanvas.screenHeight - TABBAR_Y1 - 25;
		final int rowCount = layoutRows(TABBAR_Y1, TABBAR_Y2);
		final int rowStart = TABBAR_Y1 + 4;
		final Vector vecItems = this.game.itemLists[tabIndex];
		// If the current tab has no list, the menu is closed and an error message naming the tab
		// is shown instead.
		if (vecItems == null) {
			this.game.closeMenu();
			GameCanvas.showMessage("找不到可设的快捷列表: " + tabIndex);
			return;
		}
		// selectedRow is kept within the list through clampIndex, which protects the index after
		// items are removed.
		selectedRow = GameData.clampInt(selectedRow, vecItems.size() - 1);
		final int rowY = (TABBAR_Y2 - 6) / rowCount;
		final int rowX = panelX + 10;
		ScrollPhysics.listLimitA = TABBAR_Y2;
		// The content size counts one extra row, which leaves space after the last item.
		ScrollPhysics.listLimitB = (vecItems.size() + 1) * rowY;
		for (int idx = 0; idx < vecItems.size(); ++idx) {
			final int rowYCur = GameCanvas.listScroll + rowStart + idx * rowY;
			// only rows inside the visible list area are drawn
			if (rowY / 2 + rowYCur <= rowStart || rowYCur >= GameCanvas.screenHeight - 30 - rowY / 2) {
				continue;
			}
			final Item info = Item.getItemFromVector(vecItems, idx);
			if (info == null) {
				continue;
			}
			if (rowButton(rowX, rowYCur, GameCanvas.screenWidth - rowX - 30, selectedRow == idx)) {
				selectedRow = idx;
				GameCanvas.onSelect();
			}
			drawItemIcon(rowX + 10, rowYCur + 5, info);
			if (selectedRow == idx) {
				GameCanvas.selectedItem = info;
				game.showTip(info.description, GameCanvas.screenWidth / 2, rowYCur + 5);
			}
		}
		// The scroll target moves toward min(0, visible height - list height). With a visible
		// height of 300, rows of 50 px and 8 items, the target is -100; a list that fits stays at
		// 0.
		GameCanvas.listScrollTarget = scrollTowards(GameCanvas.listScrollTarget, Math.min(0, TABBAR_Y2 - rowY * vecItems.size()));
		drawCaption("设置", "返回");
	}

	public void drawTrainingPanel() {
		this.selectedRow = GameData.clampInt(this.selectedRow, 4);
		final int x = this.panelX + 10;
		int y = GameCanvas.screenHeight / 4;
		final int w = TextUtil.measureWidth("培养") + 20;
		final int r = GameCanvas.screenHeight / 7;
		for (int i = 0; i < 4; ++i) {
			// stats 4..7 hold the values after training, 0..3 the current ones
			final int grew = GameData.getOrZero(game.petStats, i + 4) - GameData.getOrZero(game.petStats, i);
			// Gains get colour tag 3 and a plus sign. Losses get tag 1, and the minus sign comes
			// from the number itself.
			final String mark = ((grew >= 0) ? (colorTag(3) + " +") : (colorTag(1) + " ")) + grew;
			this.drawValueRow(x, y, GameStrings.attributeNames[i], GameData.getOrZero(game.petStats, i) + "/" + GameData.getOrZero(game.petStats, 8) + mark, false);
			y += r;
		}
		final int CENTER = GameCanvas.screenWidth / 2;
		final int TABBAR_Y1 = GameCanvas.screenHeight / 6;
		for (int i = 0; i < game.trainSlotCount; ++i) {
			final int rowY = TABBAR_Y1 + i * r;
			// Tapping the row that is already selected queues confirm, so the first tap only
			// selects.
			if (this.textButton("培养", CENTER + 30, rowY, w, this.selectedRow == i)) {
				if (this.selectedRow == i) {
					GameCanvas.pendingKey = GameCanvas.KEY_FIRE;
				}
				this.selectedRow = i;
				GameCanvas.onSelect();
			}
			// Row 0 shows trainCost; other rows read trainCosts[i - 1].
			this.drawValueRow(CENTER + w + 30, rowY, "", new StringBuilder().append(" ").append((i == 0) ? (game.trainCost + "  κ010") : ((int) trainCosts[i - 1] + "  κ009")).toString(), false);
			if (this.selectedRow == i) {
				game.showTip(GameStrings.washTips[i], GameCanvas.screenWidth * 3 / 4, rowY);
			}
		}
		this.drawBottomBar(false);
		this.drawCaption("保存", "返回");
	}

	public void drawAptitudePanel() {
		// Only rows 0 and 1 can be selected.
		this.selectedRow = GameData.clampInt(this.selectedRow, 1);
		final int x = this.panelX + 15;
		final int r = GameCanvas.screenHeight / 6;
		int ty = contentTop + 10;
		this.drawValueRow(x, ty + 5, "当前资质:", game.aptitude, false);
		ty += r;
		final Item item = Item.getItemFromArray(game.aptitudeItems, 0);
		this.drawItemSlot(item, "资质符(自动)", x, ty, textColor, false, (item != null) ? ((int) item.count + "/1") : null, null);
		ty += r;
		this.drawValueRow(x, ty, "消耗金币:", "" + game.aptitudeCost, false);
		ty += r;
		this.drawValueRow(x, ty + 5, "成功率", game.successRate + " %", false);
		ty += r;
		final int w = GameCanvas.screenWidth / 3;
		String mark = null;
		final Item item2 = Item.getItemFromArray(game.aptitudeItems, 1);
		if (item2 != null) {
			// fruitCount is capped at 1 and forced to 0 when the held fruit count is below 1, so
			// the label never shows more fruit than is held.
			if (game.fruitCount > 1) {
				game.fruitCount = 1;
			}
			if (item2.count < 1) {
				game.fruitCount = 0;
			}
			mark = item2.getDisplayName() + " " + game.fruitCount + "/1";
		} else {
			mark = "添加安抚果实";
		}
		if (this.checkLabeledButton(mark, x + w / 2, ty, w, this.selectedRow == 1)) {
			this.selectedRow = 1;
		}
		ty += r;
		// The hint text includes the rise and drop ranges read from the game settings.
		this.drawHint("资质影响使魔属性的转换效果." + "提升成功可提高资质" + GameCanvas.settings.riseMin + "-" + GameCanvas.settings.riseMax + "点,失败则下降" + GameCanvas.settings.dropMin + "-" + GameCanvas.settings.dropMax + "点." + "使用安抚果实,提升失败资质不变.(最低资质100)");
		this.drawCaption("提升", "返回");
	}


    // ---- MenuScreen.6 part ----
    /*
     * Draws the game's on-screen UI pieces each frame in immediate mode: every routine paints straight
     * onto GameCanvas.screen and, in the same pass, hit-tests the current touch with
     * GameCanvas.isInside. A touched control records an outcome code in GameCanvas.pendingResult,
     * flips a local or GameCanvas flag, or sends a command through GameCanvas.connection. Content
     * comes from the shared game object (menus, trade view, messages, counts), and layout and
     * animation come from static GameCanvas fields such as width, height, fontHeight and frameCounter.
     * Toggles, countdowns and blink timers advance once per call, so they depend on being called once
     * per frame.
     */

	/**
	 * Built on the first drawCursor call and reused afterwards, so the ellipse and its alpha
	 * scaling are computed only once.
	 */
	private Image bgImage;


/**
 * Draws the bottom-right radial menu. The touch test runs before drawing, so a tap on the corner
 * image changes what is drawn in the same frame. Collapsed, only the corner image is drawn;
 * expanded, it also draws the centre button, eight numbered points and two columns of icon
 * buttons.
 */
public void drawRadialMenu() {
    // The margin scales with screen width but never drops below 35: width 480 gives 40, width 360
    // gives 30, which is raised to 35. The centre then sits two margins in from the bottom-right
    // corner.
    int margin = Math.max(35, GameCanvas.width / 12);
    int centerX = GameCanvas.width - margin * 2;
    int centerY = GameCanvas.height - margin * 2;
    Image closeImage = getImage(17);
    // Ignored while the canvas is busy, so a touch during a busy period cannot toggle the menu.
    if (!GameCanvas.isBusy() && GameCanvas.isInside(GameCanvas.width - closeImage.getWidth(), GameCanvas.height - closeImage.getHeight(), closeImage.getWidth(), closeImage.getHeight())) {
		this.bottomRightVisible = !this.bottomRightVisible;
	}    
	if (!this.bottomRightVisible) {
		ImageUtil.drawImage(GameCanvas.screen, closeImage, 1, GameCanvas.width, GameCanvas.height, 40);
		return;
	}

	// In game state 4, any touch in the 200×200 bottom-right square zeroes pendingResult,
	// discarding an outcome already recorded there.
	if (GameCanvas.gameState == GameCanvas.STATE_WORLD && GameCanvas.isInside(GameCanvas.width - 200, GameCanvas.height - 200, 200, 200)) {
		GameCanvas.pendingResult = 0;
	}    
	ImageUtil.drawImage(GameCanvas.screen, closeImage, 2, GameCanvas.width, GameCanvas.height, 40);    
	// The centre image changes to 23 while the drag point is within 55 pixels of the centre, which
	// acts as a pressed look.
	Image center = getImage(MathUtil.distance(centerX, centerY, GameCanvas.dragX, GameCanvas.dragY) < 55 ? 23 : 8);    
	drawButton(center, centerX, centerY, 131072);    
	// Indexes 0 to 7 are placed clockwise from the top. Points on the axes sit margin + 15 out and
	// diagonal points sit margin out on both axes.
	drawNumber(centerX, centerY - margin - 15, 0);
	drawNumber(centerX + margin, centerY - margin, 1);
	drawNumber(centerX + margin + 15, centerY, 2);
	drawNumber(centerX + margin, centerY + margin, 3);
	drawNumber(centerX, centerY + margin + 15, 4);
	drawNumber(centerX - margin, centerY + margin, 5);
	drawNumber(centerX - margin - 15, centerY, 6);
	drawNumber(centerX - margin, centerY - margin, 7);    
	// Moves the button columns left of the radial ring. With width 480, margin becomes 85 and the
	// first column is at x 315; the second column below is 50 further left, at 265.
	margin += 45;    
	int leftX = centerX - margin;    
	// The bottom icon is 62 or 63 depending on whether bit 13 of Settings is clear.
	drawIconButton(getImage(10), getImage(Settings.getBits(13) == 0 ? 62 : 63), leftX, GameCanvas.height - 20, 1024);
	drawIconButton(getImage(22), getImage(60), leftX, 20, 2048);
	// The badge count is drawn only when positive, so zero shows no number.
	if (game.leftCount > 0) {
		drawNumber(leftX + 18, 26, game.leftCount, 24);
	}    
	leftX -= 50;    
	drawIconButton(getImage(10), getImage(61), leftX, GameCanvas.height - 20, 2);
	drawIconButton(getImage(22), getImage(64), leftX, 20, 4096);
	if (game.rightCount > 0) {
		drawNumber(leftX + 18, 26, game.rightCount, 24);
	}    
	// A negative selectedSlot means nothing is selected, so no hover box is drawn.
	if (game.selectedSlotIndex >= 0) {
		drawHoverBox(leftX - 18, 3);
	}
}


	/**
	 * Lays out up to three labels on one row: the first is left-aligned at panelX + 20, the last
	 * is anchored 40 pixels in from the right edge, and the middle entry is drawn centred only
	 * when there are exactly three. With one entry, that string is drawn both left and right. It
	 * returns defaultResult when anything was drawn and 0 for a null or empty array.
	 */
	public int drawLines(String[] lines, int y) {
		if (lines != null && lines.length >= 1) {

			int leftX = this.panelX + 20;
			drawCenteredLabel(lines[0], leftX, y, 20);
			drawCenteredLabel(lines[lines.length - 1], GameCanvas.width - 40,
					y, 24);
			if (lines.length == 3)
				drawCenteredLabel(lines[1], GameCanvas.width / 2, y, 17);
			return MenuScreen.defaultResult;
		}
		return 0;
	}

	/**
	 * 绘制确定界面
	 */
	@Override
	public void drawConfirmDialog() {
		// The height is derived before drawing so the 160-pixel-wide box can be centred. With
		// fontHeight 16, two header lines and three labels: header 5 + 2×18 = 41, body 3×20 + 20 =
		// 80, total 121, so on a 320-high screen the box starts at y 99.
		int headerHeight = 5;
		if (this.game.headerLines != null) {
			headerHeight += this.game.headerLines.length * (GameCanvas.fontHeight + 2);
		}
		int bodyHeight = this.game.menuLabels.length * (GameCanvas.fontHeight + 4) + 20;
		int totalHeight = headerHeight + bodyHeight;
		int startY = (GameCanvas.height - totalHeight) >> 1;
		int boxX = (GameCanvas.width - 160) >> 1;
		fillRect(boxX, startY, 160, totalHeight, true);
		if (this.game.headerLines != null) {
			drawTextBlock(this.game.headerLines, boxX + 10, startY + 8, this.game.headerLines.length, normalColor);
			startY += this.game.headerLines.length * (GameCanvas.fontHeight + 2);
		}
		startY += 13;
		for (int i = 0; i < this.game.menuLabels.length; i++) {
			// The highlight and colour use menuSelection as it was at the start of the row, so
			// moving the selection by touch shows up on the next frame.
			if (this.game.menuSelection == i) {
				drawCloseBox(boxX + 4, startY + (i * (GameCanvas.fontHeight + 2)) - 2, 160 - 8);
			}
			int textColor = this.game.menuSelection == i ? highlightColor : normalColor;
			drawMenuItem(this.game.menuLabels[i], boxX + 20, startY + (i * (GameCanvas.fontHeight + 2)), 20, textColor);
			// Touching a row that is not already selected only moves the selection; it records no
			// pendingResult.
			if (GameCanvas.isInside(boxX + 4, startY + (i * (GameCanvas.fontHeight + 2)) - 2, 160 - 8, GameCanvas.fontHeight + 4, false) && this.game.menuSelection != i) {
				this.game.menuSelection = (byte) i;
			}
		}
		// The soft-key captions are "confirm" and "back".
		drawCaption("确定", "返回");
	}

	/**
	 * Draws a two-line divider 20 pixels below y, with an icon at its right end that jitters: x
	 * cycles rightX to rightX+7 every two frames and y alternates between 0 and 1. A touch
	 * anywhere in the 30-pixel strip around the line records 131072 in pendingResult.
	 */
	public void drawPulseIcon(int y) {
		int iconY = y + 20;
		int rightX = GameCanvas.width - 25;
		drawHealthBar(25, iconY, rightX, iconY, 8784128);
		drawHealthBar(25, iconY + 1, rightX, iconY + 1, 0);
		Image pulse = getIcon(58);
		ImageUtil.drawImage(GameCanvas.screen, pulse, rightX + (GameCanvas.frameCounter / 2) % 8, (GameCanvas.frameCounter % 2) + iconY, 33);
		if (GameCanvas.isInside(25, iconY - 20, rightX - 25, 30, false)) {
			GameCanvas.pendingResult = GameCanvas.KEY_FIRE;
		}
	}

	/**
	 * The bar is a third of the screen width, centred, and sits 75 pixels above bottomMargin. A
	 * max of 0 is replaced by 1, so drawSlider never receives a zero maximum.
	 */
	@Override
	public void drawBottomBar(int value, int max) {
		int barWidth = GameCanvas.width / 3;
		int barX = GameCanvas.width / 2 - barWidth / 2;
		int barY = GameCanvas.height - bottomMargin - 75;
		int barMax = max == 0 ? 1 : max;
		drawSlider(barX, barY, barWidth, value, barMax, (byte) 3, false);
	}

	/**
	 * Type 0, 1 and 2 show the copper, silver and crystal counts from game; any other type draws
	 * nothing.
	 */
	public void drawTab(int x, int y, int type) {
		switch (type) {
			case 0:
				drawSlot(x, y, type, this.game.copper);
				break;
			case 1:
				drawSlot(x, y, type, this.game.silver);
				break;
			case 2:
				drawSlot(x, y, type, this.game.crystal);
				break;
			default:
				break;
		}

	}

	/**
	 * Only x and y are used; the icon is drawn at its own size.
	 */
	@Override
	public void drawIcon(int x, int y, int width, int height) {
		ImageUtil
				.drawImage(GameCanvas.screen, getIcon(123), x, y, 20);
	}

	/**
	 * A negative percent is treated as 0, and values of 0 or above 100 draw no bar, only the
	 * background, number and sprite.
	 */
	public void drawProgressBar2(int x, int y, int number, int spriteIndex,
								int percent) {
		if (percent < 0) {
			percent = 0;
		}
		Image background = getImage(37);
		ImageUtil.drawImage(GameCanvas.screen, background, x, y, 20);
		drawSmallNumber(background.getWidth() + x - 5, y + 12, number, 0x14);
		Image sprite = GameCanvas.loadSprite(0, spriteIndex + 0);
		ImageUtil.drawImage(GameCanvas.screen, sprite, x + 15,
				y + 12, 0x3);
		if (percent > 0 && percent <= 100) {
			int barX = x + 28;
			int barY = y + 16;
			int barWidth = 56;
			int barHeight = 4;
			// Each quarter is 25 percent. For percent 60: level = 59/25 = 2 and rest = 10, so a
			// full bar in colors[1] is overlaid by 56×10/25 = 22 pixels in colors[2]. For 100,
			// level 3 and rest 25 give a full colors[3] bar over colors[2]. For 25, level 0 means
			// there is no underlay.
			int level = (percent - 1) / (100 / 4);
			int rest = percent - level * (100 / 4);
			if (level > 0) {
				drawColoredBar(barX, barY, barWidth, barHeight, colors[level - 1]);
			}
			drawColoredBar(barX, barY, barWidth * rest / (100 / 4), barHeight,
					colors[level]);
		}
	}

	/**
	 * 绘制列表对话框
	 *
	 * @param panel Panel对象
	 */
	@Override
	public void drawListDialog(SocialMenu panel) {
		// Clearing subListOpen first means any sub-list state from a previous frame does not carry
		// over. The layout goes top to bottom: the frame, then the wrapped body (at most 10
		// lines), then an optional parts row of 32 pixels, then the scrollable list in the
		// remaining height h.
		SocialMenu.subListOpen = false;
		drawMenuBox(panel.lines != null ? panel.lines
				: new String[]{panel.title}, false);
		int x = this.panelX + 15;
		int top = listTop;
		int startY;
		if (!GameData.equalsSafe("", panel.name)) {
			beginRegion(0);
			// The text call returns the number of lines used, so the list starts that many font
			// heights plus 4 below top.
			startY = drawWrappedText(panel.name, x, top,
					GameCanvas.width - x - 30, GameCanvas.fontHeight,
					10, normalColor) * GameCanvas.fontHeight + 4 + top;
			endRegion();
		} else {
			startY = top;
		}
		if (panel.parts != null
				&& panel.parts.length > 0
				&& !GameData.equalsSafe("",
				panel.parts[0])) {
			drawLines(panel.parts, startY + 2);
			startY += 32;
		}
		int h = GameCanvas.height - 30 - startY;
		layoutRows(startY, h);
		int listY = startY + 10;
		int rowHeight = lineHeight + 6;
		// Passes the full content height ((items + 1) × rowHeight) and the viewport height h to
		// scrollPhysics, using the field names as they stand.
		scrollPhysics.startX = (panel.listItems.size() + 1) * rowHeight;
		scrollPhysics.touchX = h;
		panel.scrollOffset = (byte) GameData
				.clampInt(panel.scrollOffset,
						panel.listItems.size() - 1);
		// In state 1 the theme is switched off while rows are drawn and restored after the loop;
		// both calls must stay paired.
		if (panel.state == 1) {
			GameCanvas.applyTheme(false);
		}
		if (panel.scrollOffset < panel.listItems.size()) {
			SocialMenu.selectedEntry = ItemInfo.getItemAt(
					panel.listItems, panel.scrollOffset);
		}
		for (byte index = 0; index < panel.listItems.size(); index = (byte) (index + 1)) {
			int rowY = GameCanvas.listOffset + listY + rowHeight
					* index;
			// Rows whose top is scrolled above the list area by more than a third of a row, or
			// that would run past the bottom, are skipped but still keep their index.
			if ((rowHeight / 3) + rowY > listY
					&& rowY < listY + h - rowHeight) {
				ItemInfo item = ItemInfo.getItemAt(
						panel.listItems, index);
				// A missing item ends the loop. If the selection pointed at or past it, the
				// selection resets to 0 so it cannot refer to a missing entry.
				if (item == null) {
					if (panel.scrollOffset >= index) {
						panel.scrollOffset = 0;
					}
					break;
				}
				if (!GameData.equalsSafe("", item.desc)) {
					// Only rows with a non-empty desc act as buttons. The first tap selects a row;
					// tapping the selected row again records 131072 through handleButton.
					boolean clicked = this.handleButton(x,
							rowY, GameCanvas.width - x - 35,
							panel.scrollOffset == index);
					if (clicked) {
						panel.scrollOffset = index;
						if (!GameData.equalsSafe("",
								item.code)) {
							GameCanvas.clearMessage();
						}
					}
				}
				if (panel.scrollOffset == index
						&& !GameData.equalsSafe("",
						item.code)) {
					// Only the selected row shows its code text, centred horizontally at the row's
					// y.
					game.showText(item.code,
							GameCanvas.width / 2, rowY);
				}
				// Kind 10 panels draw names with drawSplitText after setting the colour; every
				// other kind uses drawColoredText.
				if (panel.type == 10) {
					setTextColor(normalColor);
					this.drawSplitText(item.name, x + 5,
							rowY + 5);
				} else {
					this.drawColoredText(item.name, x + 5,
							rowY + 5, normalColor);
				}
			}
		}
		// The lower bound passed is never positive. For h 200, 10 rows of 26 pixels: 200 - 260 -
		// 15 = -75; when the content fits, the bound is 0.
		GameCanvas.listScroll = clampScroll(GameCanvas.listScroll,
				Math.min(
						0,
						h - (panel.listItems.size() * rowHeight) - 15));
		if (panel.state == 1) {
			GameCanvas.applyTheme(true);
		}
		this.drawChoices(panel, false);
	}

	/**
	 * 绘制按钮
	 *
	 * @param x        X坐标
	 * @param y        Y坐标
	 * @param width    按钮宽度
	 * @param selected 是否选中
	 * @return 按钮是否被点击
	 */
	public boolean handleButton(int x, int y, int width, boolean selected) {
		// Selected rows use icons 71/72 and others use 73/74. A hit while the canvas is busy
		// counts as not clicked, and only a hit on an already selected row records 131072 in
		// pendingResult.
		if (this.drawIconPair(x, y, width,
				this.getIcon(selected ? 71 : 73),
				this.getIcon(selected ? 72 : 74))
				&& !GameCanvas.isBusy()) {
			if (selected) {
				GameCanvas.pendingResult = GameCanvas.KEY_FIRE;
			}
			return true;
		}
		return false;
	}

	/**
	 * 处理文本按钮的点击
	 *
	 * @param text     文本
	 * @param x        X坐标
	 * @param y        Y坐标
	 * @param eventVal 事件值
	 * @return 按钮是否被点击
	 */
	public boolean handleTextButton(String text, int x, int y, int eventVal) {
		// The button width comes from panelX, so text buttons shrink or grow with the panel
		// indent.
		return handleTextClick(text, x, y, this.panelX - 24, eventVal);
	}

	/**
	 * 处理文本按钮的点击
	 *
	 * @param text     文本
	 * @param x        X坐标
	 * @param y        Y坐标
	 * @param width    按钮宽度
	 * @param eventVal 事件值
	 * @return 按钮是否被点击
	 */
	public boolean handleTextClick(String text, int x, int y, int width,
										  int eventVal) {
		if (this.drawLabel(text, x, y, width, false)) {
			// Every click stores eventVal. The value 262144 also keeps the button text in
			// pendingText, which is the same code drawStatusBar records for its portrait tap.
			GameCanvas.pendingResult = eventVal;
			if (eventVal == GameCanvas.KEY_LEFT_SOFT) {
				pendingText = text;
			}
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 绘制文本按钮
	 *
	 * @param text     文本
	 * @param x        X坐标
	 * @param y        Y坐标
	 * @param width    按钮宽度
	 * @param selected 是否选中按钮
	 * @return 按钮是否被激活
	 */
	public boolean drawTextButton(String text, int x, int y, int width,
										 boolean selected) {
		// x is the button's centre: the icon pair starts width/2 to the left and the text is drawn
		// centred at y + 3. The selected state changes both the icons (136/137 versus 138/139) and
		// the text colour (11 versus 9).
		Image normal = getIcon(selected ? 136 : 138);
		Image pressed = this.getIcon(selected ? 137 : 139);
		boolean clicked = this.drawIconPair(x - width / 2, y, width, normal, pressed)
				&& !GameCanvas.isBusy();
		this.beginRegion(0);
		this.drawColoredText(text, x, y + 3, 17,
				getTextColor(selected ? 11 : 9));
		this.endRegion();
		return clicked;
	}

	@Override
	public void scrollChat() {
		int screenHeight = GameCanvas.height;
		// The selection list is drawn one font height above the row offset that the trade view
		// returns for row 0 of the full screen height.
		int rowY = this.game.tradeView.drawPopup(0, screenHeight);
		this.drawSelectionList(10, rowY - GameCanvas.fontHeight);
		game.addMessage("聊天后 ");
	}

	/**
	 * 绘制半透明椭圆
	 *
	 * @param x X坐标
	 * @param y Y坐标
	 */
	@Override
	public void drawCursor(int x, int y) {
		// Builds a 25×15 filled ellipse, scales its alpha by 120 and caches it. Later calls only
		// draw it with anchor 3 at x, y.
		if (this.bgImage == null) {
			this.bgImage = Image.create(25, 15);
			Graphics g = this.bgImage.getGraphics();
			g.setColor(1145324612);
			g.fillArc(0, 0, 25, 15, 0, 360);
			this.bgImage = ImageUtil.scaleAlpha(this.bgImage, 120);
		}
		ImageUtil.drawImage(GameCanvas.screen, this.bgImage, x, y, 0x3);
	}

	public void drawCloseBox(int x, int y, int width) {
		drawCloseButton(x, y, width);
	}

	/**
	 * 绘制窗口
	 *
	 * @param x      X坐标
	 * @param y      Y坐标
	 * @param width  窗口宽度
	 * @param height 窗口高度
	 */
	public void drawWindow(int x, int y, int width, int height) {
		// The order matters: the interior image (inset 5 pixels) is drawn first, then the four
		// edge strips (frames 0 and 2 vertical, 5 and 6 horizontal, each starting 16 pixels in),
		// and the corner border from icon 31 last so it sits on top.
		drawImageBox(this.getImage(100), x + 5, y + 5, width - 10, height - 10);
		Image edge = this.getIcon(32);
		drawEdgeX(GameCanvas.screen, edge, 0, x + 1, y + 16, height - 32, true);
		drawEdgeX(GameCanvas.screen, edge, 2, x + width - 5, y + 16, height - 32, true);
		drawEdgeY(GameCanvas.screen, edge, 5, x + 16, y + 1, width - 32, false);
		drawEdgeY(GameCanvas.screen, edge, 6, x + 16, y + height - 5, width - 32, false);
		Image border = this.getIcon(31);
		drawImageWindow(border, x, y, width, height);
	}

	/**
	 * 绘制扇形进度
	 *
	 * @param x     中心X坐标
	 * @param y     中心Y坐标
	 * @param size  直径
	 * @param value 当前值
	 * @param total 总值
	 */
	public void drawCircle(int x, int y, int size, int value, int total) {
		// The sector starts at 90 degrees and sweeps value × 360 / total degrees, so 1 of 4 gives
		// 90. total must be non-zero.
		GameCanvas.screen.setColor(2236962);
		GameCanvas.screen.fillArc(x - size / 2, y - size / 2, size, size, 90, value * 360 / total + 0);
	}

	@Override
	public void drawChatList(SocialMenu panel) {
		this.beginScroll(0);
		drawMenuBox(panel.lines != null ? panel.lines : new String[]{panel.title}, false);
		int x = this.panelX + 20;
		int y = MenuScreen.listTop;
		int itemHeight = GameCanvas.fontHeight;
		int gap = 2;
		// Rows are fontHeight + 2 high. With height 320 and fontHeight 16, (320 - 80)/18 = 13
		// rows, capped by the item count.
		int visibleRows = (GameCanvas.height - 80) / (itemHeight + gap);
		int total = panel.listItems.size();
		if (total < visibleRows) {
			visibleRows = total;
		}
		// Clipping applies only when some items cannot be shown. The clip is reset to the full
		// screen after the loop so later drawing is not cut off.
		if (visibleRows != panel.listItems.size()) {
			GameCanvas.screen.clipRect(0, y, GameCanvas.width, visibleRows
					* (itemHeight + gap));
		}
		for (int i = panel.scrollOffset; i < panel.scrollOffset + visibleRows
				&& i < panel.listItems.size(); i++) {
			ItemInfo item = (ItemInfo) panel.listItems.elementAt(i);
			// Each row advances y by the height drawInfoLine reports, so rows may differ in
			// height.
			int drawnHeight = this.drawInfoLine(panel, item, x, y, true);
			y += drawnHeight;
		}
		GameCanvas.screen.clipRect(0, 0, GameCanvas.width,
				GameCanvas.height);
		// Only panels whose first line starts with one of the two product info labels get a
		// scrollbar. Its range is total - visibleRows + 1; for example, 20 items with 13 visible
		// gives 8.
		if (panel.title.startsWith(GameStrings.productInfoLabels[0])
				|| panel.title
				.startsWith(GameStrings.productInfoLabels[1])) {
			byte offset = panel.scrollOffset;
			drawScrollBar(GameCanvas.width - 15, 40,
					GameCanvas.height - 80, offset, total - visibleRows + 1);
		}
		this.endScroll();
		this.drawChoices(panel, true);
	}

	public boolean drawRank(int y) {
		// Returns false without drawing anything when there is no positive price or no label, so
		// callers can tell whether a row was used.
		if (this.game.tradeView.priceA <= 0
				|| this.game.tradeView.labelA == null) {
			return false;
		}
		Image digits = this.getImage(36);
		// The digit image is treated as a strip of ten equal glyphs. Only the last four digits of
		// the price are drawn, right-aligned at width - 22.
		int digitWidth = digits.getWidth() / 10;
		int rowY = y + (GameCanvas.fontHeight - 10) / 2;
		int rightX = GameCanvas.width - 22;
		int numberWidth = ImageUtil.drawNumber(GameCanvas.screen, digits,
				this.game.tradeView.priceA % 10000, rightX, rowY, digitWidth, 24);
		int labelX;
		// A label starting with "κ" carries a three-digit sprite code in characters 1 to 3. For
		// "κ215", the code 215 splits into sheet 2 and frame 15, and the label is shifted left by
		// the sprite's width plus 2. Other labels reserve a fixed 63 pixels.
		if (this.game.tradeView.labelA.startsWith("κ")) {
			int spriteCode = Integer.parseInt(this.game.tradeView.labelA
					.substring(1, 4));
			int sheet = spriteCode / 100;
			int frameIndex = spriteCode % 100;
			Image sprite = GameCanvas.loadSprite(sheet, frameIndex);
			labelX = rightX - (numberWidth + sprite.getWidth() + 2);
		} else {
			labelX = rightX - (numberWidth + 63);
		}
		this.drawColoredText(this.game.tradeView.labelA, labelX, rowY
				- (GameCanvas.fontHeight - 10) / 2, normalColor);
		// Prices of 10000 or more draw the single digit icon 51. Smaller prices draw icons 23 and
		// 22 at width - 2 and width - 12.
		if (this.game.tradeView.priceA / 10000 > 0) {
			this.drawDigitIcon(GameCanvas.width - 10, rowY, 0, 41 + 10, 24);
		} else {
			for (int i = 0; i < 2; i++) {
				this.drawDigitIcon(GameCanvas.width - 2 - i * 10, rowY,
						0, 23 - i, 24);
			}
		}
		return true;
	}

	@Override
	public boolean drawLabel(String text, int x, int y, int width, boolean selected) {
		// Always passes true as the last flag of drawSelectableButton.
		return this.drawSelectableButton(text, x, y, width, selected, true);
	}

	/**
	 * Returns width - 10 when there is no positive price or no label, and otherwise returns the
	 * label's right anchor at width - 35. The number is right-aligned 10 pixels to the right of
	 * that anchor.
	 */
	public int drawPlayerName(int y) {
		if (this.game.tradeView.priceB <= 0
				|| this.game.tradeView.labelB == null) {
			return GameCanvas.width - 10;
		}
		Image digits = this.getImage(36);
		int digitWidth = digits.getWidth() / 10;
		int rowY = y + (GameCanvas.fontHeight - 10) / 2;
		int labelX;
		labelX = GameCanvas.width - 25 - 10;
		ImageUtil.drawNumber(GameCanvas.screen, digits,
				this.game.tradeView.priceB % 10000, labelX + 10,
				rowY, digitWidth, 24);
		if (this.game.tradeView.labelB.startsWith("κ")) {
			// A "κ" code that fails to parse or load is swallowed, and in that case the label is
			// not drawn.
			try {
				int spriteCode = Integer.parseInt(this.game.tradeView.labelB
						.substring(1, 4));
				int sheet = spriteCode / 100;
				int frameIndex = spriteCode % 100;
				Image sprite = GameCanvas.loadSprite(sheet, frameIndex);
				this.drawColoredText(this.game.tradeView.labelB, labelX
						- sprite.getWidth() - 3, rowY + 1
						- (GameCanvas.fontHeight - 10) / 2, 24,
						normalColor);
			} catch (Exception e) {
			}
		} else {
			this.drawColoredText(this.game.tradeView.labelB, labelX, rowY + 1
					- (GameCanvas.fontHeight - 10) / 2, 24, normalColor);
		}
		// The check runs only while a touch is active and only for labels ending with the command
		// built for sprite 0/21. The drag point is reset to 0,0 before sending, so the touch is no
		// longer inside this area.
		if (GameCanvas.isTouching()
				&& this.game.tradeView.labelB.endsWith(buildCommand(0, 21))) {
			Image icon = GameCanvas.loadSprite(0, 21);
			if (GameCanvas.isInside(labelX, rowY + 1, icon.getWidth(),
					icon.getHeight())) {
				GameCanvas.dragX = GameCanvas.dragY = 0;
				GameCanvas.connection.handleRequest(GameCanvas.connection, "S:15917&1");
			}
		}
		if (this.game.tradeView.priceB / 10000 > 0) {
			this.drawDigitIcon(GameCanvas.width - 10, rowY, 0, 41 + 10, 24);
		} else {
			for (int i = 0; i < 2; i++) {
				this.drawDigitIcon(GameCanvas.width - 2 - i * 10, rowY,
						0, 23 - i, 24);
			}
		}
		return labelX;
	}

	@Override
	public void drawTimedMessage() {
		// The timer counts down once per call, so the message stays visible for as many calls as
		// the starting value.
		if (GameCanvas.messageTimer > 0) {
			--GameCanvas.messageTimer;
			int left = (GameCanvas.width - Math.min(400, GameCanvas.width - 41)) / 2;
			int top = GameCanvas.height / 2 - 40;
			if (this.game.showMultiline) {
				// The window is 400 wide, or width - 21 on screens narrower than 400. Its height
				// is the line count × (fontHeight + 2) + 20.
				drawWindow(left - 10, top - 5,
						GameCanvas.width >= 400 ? 400
								: GameCanvas.width - 21,
						game.messageLines.length
								* (GameCanvas.fontHeight + 2) + 20);
				if (this.game.messageLines.length == 1) {
					this.drawColoredText(this.game.messageLines[0],
							GameCanvas.width / 2, top + 5, 17,
							normalColor);
				} else {
					this.drawTextBlock(this.game.messageLines, left,
							top + 5, 10, normalColor);
				}
			} else if (this.game.messageLines.length == 1) {
				this.drawCenteredText(GameCanvas.width >> 1,
						GameCanvas.height >> 1,
						this.game.messageLines[0], 17);
			} else {
				this.drawTextBlock(this.game.messageLines, left,
						top + 5, 10, normalColor);
			}
		}
	}

	@Override
	public void drawStatusBar(int y, int x) {
		Image frameImage = this.getImage(1);
		ImageUtil.drawImage(GameCanvas.screen, frameImage, 0, 0, 20);
		int row = GameCanvas.player.attrs[1];
		int category = Unit.frameGroup(GameCanvas.player.attrs[0]);
		// Portraits are laid out three per row: with attrs[1] = 2 and category 1, the index is 30
		// + 6 + 1 = 37.
		Image portrait = this.getImage(30 + row * 3 + category);
		ImageUtil.drawImage(GameCanvas.screen, portrait, 53, 30, 3);
		// A tap on the 75×55 portrait corner either turns sound off and sends message 2107 with
		// "0", or, when sound is already off, records 262144 in pendingResult.
		if (!GameCanvas.isBusy() && GameCanvas.isInside(0, 0, 75, 55)) {
			if (GameCanvas.instance.soundOn) {
				GameCanvas.instance.soundOn = false;
				GameCanvas.connection.sendPacket(2107,
						new Object[] { "0" }, false);
			} else {
				GameCanvas.pendingResult = GameCanvas.KEY_LEFT_SOFT;
			}
		}
		if (GameCanvas.instance.soundOn) {
			// While sound is on, the badge blinks by toggling every 10 frames.
			if (GameCanvas.frameCounter % 10 == 0) {
				GameCanvas.instance.blinkOn = !GameCanvas.instance.blinkOn;
			}
			if (GameCanvas.instance.blinkOn) {
				Image badge = this.getImage(49);
				ImageUtil.drawImage(GameCanvas.screen, badge, 18, 5, 20);
			}
		}
		Image firstBar = this.getImage(2);
		int barHeight = firstBar.getHeight();
		int firstFill;
		// Gauges are out of 25 and fill from the bottom. With a bar 40 high and gauge 10, fill is
		// 16, so the bottom 16 rows of the image are drawn ending at y 4 + 40. A first-gauge
		// maximum of 0 or less shows a full bar.
		if (GameCanvas.player.maxHp <= 0) {
			firstFill = barHeight;
		} else {
			firstFill = GameCanvas.player.lives * barHeight / 25;
		}
		ImageUtil.drawImageRegion(GameCanvas.screen, firstBar, 0, barHeight
				- firstFill, firstBar.getWidth(), firstFill, 0, 52, 4
				+ barHeight - firstFill, 24);
		Image secondBar = this.getImage(3);
		int secondFill = GameCanvas.player.mp * barHeight / 25;
		// The second bar uses anchor 20 at x 55 while the first uses anchor 24 at x 52, so the two
		// bars sit on either side of that gap.
		ImageUtil.drawImageRegion(GameCanvas.screen, secondBar, 0, barHeight
				- secondFill, secondBar.getWidth(), secondFill, 0, 55, 4 + barHeight
				- secondFill, 20);
		this.drawSmallNumber(10, 30, GameCanvas.player.level, 17);
		Image buttonBg = this.getImage(22);
		if (GameCanvas.player != null) {
			this.drawSlider(82, 24, 130, GameCanvas.player.expCur, 25, (byte) 3, false);
		}
		// Three buttons are spaced 36 pixels apart from x 102: the first two send server commands
		// and the third disconnects.
		if (this.drawIconButton(buttonBg, this.getImage(67), 102, 15, 0)) {
			GameCanvas.connection.handleRequest(GameCanvas.connection, "S:12704");
		}
		if (this.drawIconButton(buttonBg, this.getImage(65), 102 + 36, 15, 0)) {
			GameCanvas.connection.handleRequest(GameCanvas.connection, "S:12210");
		}
		Image exitIcon = this.getImage(66);
		if (this.drawIconButton(buttonBg, exitIcon, 102
				+ (36 * 2), 15, 0)) {
			GameCanvas.connection.closeStreams();
		}
		this.drawToggleButtons(12, 4 + 92);
	}

	/**
	 * 绘制关闭按钮
	 *
	 * @param x     按钮x坐标
	 * @param y     按钮y坐标
	 * @param width 按钮宽度
	 */
	public void drawCloseButton(int x, int y, int width) {
		// The hit area is widened by 5 pixels on each side and is 22 pixels high. A touch inside
		// records 131072 whether or not drawIconPair reports a press.
		int left = x - 5;
		int fullWidth = width + 10;
		drawIconPair(left, y, fullWidth, this.getImage(15), this.getImage(16));
		if (GameCanvas.isInside(left, y, fullWidth, 22, false)) {
			GameCanvas.pendingResult = GameCanvas.KEY_FIRE;
		}

	}

	public void drawToolbar(int x, int y, int width, int height) {
		this.drawButtonGroup(x, y, width, height, getIcon(119), getIcon(120),
				getIcon(121), getIcon(122));
	}

	/**
	 * 绘制信息列表
	 */
	@Override
	public void drawInfoList() {
		// A null list or a selectedSlot of 0 clears tradeTexts and draws nothing, so the pages
		// must be set again before they can reappear.
		if (game.tradeTexts == null || game.selectedSlotIndex == 0) {
			game.tradeTexts = (String[][]) null;
			return;
		} else {
			// The page shown rotates over time: frameCounter / framesToMs(5), taken modulo the
			// page count. The same expression is used for each line, so all lines come from one
			// page within a call.
			int lineCount = game.tradeTexts[GameCanvas.frameCounter
					/ GameCanvas.framesToMs(5) % game.tradeTexts.length].length;
			drawTextPanel(GameCanvas.width / 4 - 5, 30,
					GameCanvas.width / 2 + 10,
					GameCanvas.fontHeight * lineCount);
			for (int line = 0; line < lineCount; line++) {
				this.drawColoredText(
						game.tradeTexts[GameCanvas.frameCounter
								/ GameCanvas.framesToMs(5)
								% game.tradeTexts.length][line],
						GameCanvas.width / 4, GameCanvas.fontHeight
								* line + 30, 0);
			}
			// The sprite slot is attrs[6] + 2720, with attrs[6] raised to at least 1.
			AnimationLoader.positionSprite(
					GameCanvas.loadSlotSprite(Math.max(1, GameCanvas.player.attrs[6]) + 2720),
					GameCanvas.width * 3 / 4 + 10, 30 + 30);
		}
	}

	/**
	 * 绘制面板
	 *
	 * @param x      面板x坐标
	 * @param y      面板y坐标
	 * @param width  面板宽度
	 * @param height 面板高度
	 */
	public void drawPanel(int x, int y, int width, int height) {

		// The top cap (icons 60/61) and bottom cap (62/63, 9 pixels from the bottom) are always
		// drawn. The fill and side edges appear only when height exceeds 16.
		Image first = this.getIcon(60);
		Image second = this.getIcon(61);
		drawIconPair(x, y, width, first, second);
		first = this.getIcon(62);
		second = this.getIcon(63);
		drawIconPair(x, y + height - 9, width, first, second);
		int innerHeight = height - 16;
		if (innerHeight > 0) {
			drawColoredBar(x + 10, y + 7, width - 20, innerHeight, 528147);
			Image edge = this.getIcon(64);
			drawEdgeX(GameCanvas.screen, edge, 0, x, y + 7, innerHeight, true);
			drawEdgeX(GameCanvas.screen, edge, 2, x + width - 10, y + 7, innerHeight, true);
		}
	}

	@Override
	public boolean isTouched(int x, int y) {
		return this.drawArrowButton(x, y, 3);
	}

	/**
	 * 检查连接状态
	 */
	@Override
	public void checkConnection() {
		// Once ResourceLoader.step passes framesToMs(60), loading is ended and step is reset to 0,
		// so each timeout reports only once. A lost connection shows a server-maintenance or
		// no-network message; a live connection asks whether to exit the game.
		if (!GameCanvas.connection.connected
				&& ResourceLoader.step > GameCanvas.framesToMs(60)) {
			ResourceLoader.finishLoading();
			ResourceLoader.step = 0;
			game.showMessage("服务器在维护或网络无通讯");
			System.gc();
		} else if (GameCanvas.connection.connected
				&& ResourceLoader.step > GameCanvas.framesToMs(60)) {
			ResourceLoader.finishLoading();
			ResourceLoader.step = 0;
			game.showDialog("通讯发生异常，是否退出游戏？",
					(byte) 1);
			System.gc();
		}
		int panelHeight = GameCanvas.height / 2;
		int top = GameCanvas.height / 8;
		int left = GameCanvas.width / 5;
		int panelWidth = GameCanvas.width * 3 / 5;
		this.drawToolbar(left, top, panelWidth, panelHeight);
		top += 20;
		if (GameCanvas.gameMap.banner != null) {
			drawTextBox(GameCanvas.gameMap.banner, left + 20, top, panelWidth - 40,
					panelHeight - 30, widths[6]);
		}
		for (int i = 0; i < GameCanvas.scrollEffects.size(); i++) {
			ScrollEffect effect = (ScrollEffect) GameCanvas.scrollEffects
					.elementAt(i);
			// Each effect advances toward a target that steps left by a sixth of the width per
			// index. A new effect is added only when the last one reports true and its index is
			// below 4, so the list never grows past 5.
			if (effect.advance(GameCanvas.width * (6 - 1 - i) / 6)
					&& i == GameCanvas.scrollEffects.size() - 1
					&& i < 6 - 2) {
				effect = new ScrollEffect();
				GameCanvas.scrollEffects.addElement(effect);
				break;
			}
		}
		Image digits = this.getImage(44);
		// The countdown shows 60 minus msToFrames(step), the same 60 used by the timeout check.
		ImageUtil.drawNumber(GameCanvas.screen, digits, 60
				- GameCanvas.msToFrames(ResourceLoader.step), 20, 20, digits
				.getWidth() / 10, 20);
	}

	/**
	 * 绘制数字
	 *
	 * @param x      数字x坐标
	 * @param y      数字y坐标
	 * @param value  数字值
	 * @param anchor 锚点
	 */
	public void drawNumber(int x, int y, int value, int anchor) {
		// Nothing is drawn if the digit image is missing; the glyph width is a tenth of the strip
		// width.
		Image digits = this.getImage(36);
		if (digits != null) {
			ImageUtil.drawNumber(GameCanvas.screen, digits, value, x, y, digits
					.getWidth() / 10, anchor);
		}
	}

	/**
	 * Values below 10 (including negatives) are nudged 3 pixels right and others 2. The method
	 * always returns 12 whatever it drew.
	 */
	int drawSmallNumber(int x, int y, int value, int anchor) {
		Image digits = this.getImage(36);
		if (value < 10) {
			ImageUtil.drawNumber(GameCanvas.screen, digits, value, x + 3, y,
					digits.getWidth() / 10, anchor);
		} else {
			ImageUtil.drawNumber(GameCanvas.screen, digits, value, x + 2, y,
					digits.getWidth() / 10, anchor);
		}
		return 12;
	}

	/**
	 * 更新选项索引
	 */
	@Override
	public void updateMessages() {
		// With no options, both option flags are cleared; otherwise the index is clamped against
		// the current option count and list.
		if (game.options == null) {
			GameCanvas.optionsVisible = false;
			GameCanvas.optionsActive = false;
		}
		else {
			game.optionIndex = clampIndex(game.optionIndex, GameCanvas.optionCount, game.options);
		}
	}

	public boolean drawSelectButton(int x, int y) {
		Image icon = this.getIcon(38);
		ImageUtil.drawImage(GameCanvas.screen, icon, x, y, 3);
		// The hit area is a buttonSize square with its top-left corner at x, y, while the icon is
		// drawn with anchor 3 at the same point.
		return GameCanvas.isInside(x, y, buttonSize, buttonSize);
	}



    // ---- MenuScreen.7 part ----
    /*
     * Draws the touch-layout screens and overlays of the game UI: the synthesis and confirm popups,
     * the minimap with its status rows, dialogs, item lists, and the enhance, inlay and identify
     * panels. The methods talk through shared state rather than return values. They read and write
     * static GameCanvas fields such as screen size, pointer, pressedKey, selectedItem and
     * frameCounter, the game instance, and inherited fields such as focusIndex, selectedSlot and
     * actionLabel. initLayout must run first, because it sets game, panelX, frame and the sizes every
     * draw method uses. Input is handled in the same pass that draws: a tap sets pressedKey or a
     * selection field. The item picked in drawItemList becomes the selectedItem that renderSynthesis
     * reads.
     */

    @Override
    public void renderSynthesis() {
        drawDimmedBackground();
        // With nothing selected the popup closes itself instead of drawing. selectedItem is the
        // row chosen in drawItemList.
        if (GameCanvas.selectedItem == null) {
            GameCanvas.synthesisOpen = false;
        } else {
            // focusIndex wraps across the two controls: stepping below 0 lands on 1, and going
            // past 1 lands on 0.
            if (focusIndex < 0) {
                focusIndex = 1;
            } else if (focusIndex > 1) {
                focusIndex = 0;
            }
            // The panel keeps 40 pixels on each side, e.g. 720 wide on an 800 screen, and its
            // height is ten text lines plus 40.
            int width = GameCanvas.screenWidth - 40 * 2;
            int height = GameCanvas.lineHeight * 10 + 40;
            int top = (GameCanvas.screenHeight - height) / 2;
            drawToolbar(40, top, width, height);
            // A touch on the panel's top right corner posts the same key code as the confirm
            // page's cancel button.
            if (isTouched(40 + width, top)) {
                GameCanvas.pressedKey = GameCanvas.KEY_RIGHT_SOFT;
            }
            int materialLabelY = top + 20;
            int textX = 40 + 20;
            drawLabel("每次使用材料的数量:", textX, materialLabelY, 20, textColor);
            int materialY = materialLabelY + rowHeight;
            // materials per attempt cycle between 2 and 4
            if (optionValue < 2) {
                optionValue = 4;
            } else if (optionValue > 4) {
                optionValue = 2;
            }
            if (checkLabeledButton(optionValue + "/4", GameCanvas.screenWidth / 2, materialY, width - 60, focusIndex == 0)) {
                focusIndex = 0;
            }
            int rateY = rowHeight + materialY;
            // The rate grows by 25 per material: 2 gives 50 %, 3 gives 75 % and 4 gives 100 %.
            drawLabel("当前合成成功率为:  " + optionValue * 25 + " %", textX, rateY, 20, textColor);
            int amountLabelY = rateY + rowHeight;
            drawLabel("要一次性合成的数量:", textX, amountLabelY, 20, textColor);
            int amountY = amountLabelY + rowHeight;
            // Integer division counts whole batches: a stack of 10 at 3 per attempt allows 3.
            int maxBatches = GameCanvas.selectedItem.count / optionValue;
            // amountValue wraps inside 1..maxBatches. Below 1 it jumps to the maximum and above it
            // returns to 1, so the stack of 10 example cycles 1, 2, 3.
            if (amountValue < 1) {
                amountValue = (byte) maxBatches;
            } else if (amountValue > maxBatches) {
                amountValue = 1;
            }
            // A stack smaller than one batch forces 0, overriding the wrap so the label reads 0/0.
            if (maxBatches == 0) {
                amountValue = 0;
            }
            if (checkLabeledButton((int) amountValue + "/" + maxBatches, GameCanvas.screenWidth / 2, amountY, width - 60, focusIndex == 1)) {
                focusIndex = 1;
            }
            int buttonY = rowHeight + amountY;
            // Tapping posts 262144, the same code the confirm page's OK button posts.
            handleTextButton("合成", GameCanvas.screenWidth / 2 - panelX / 2 + 12, buttonY - 5, GameCanvas.KEY_LEFT_SOFT);
        }
    }

    public void drawHighlight(int x, int y) {
        // Draws icon 2209 centred in an iconSize square shifted by 2 pixels. A touch anywhere in
        // that square posts 131072, the code the enhance panel's action button also posts.
        ImageUtil.drawImage(GameCanvas.screen, GameCanvas.getIcon(2209), GameCanvas.iconSize / 2 + x + 2, GameCanvas.iconSize / 2 + y + 2, 3);
        if (GameCanvas.isPointerIn(x, y, GameCanvas.iconSize, GameCanvas.iconSize)) {
            GameCanvas.pressedKey = GameCanvas.KEY_FIRE;
        }
    }

    public void drawSlot(int x, int y, int type, int amount) {
        // Types 0 to 2 pick sprites 10, 9 and 8 of set 0, with the amount drawn beside them; any
        // other type draws nothing. drawEnhanceOptions uses type 1 for the protection price.
        switch (type) {
            case 0:
                drawTitledIcon(x, y, GameCanvas.loadSprite(0, 10), amount);
                break;
            case 1:
                drawTitledIcon(x, y, GameCanvas.loadSprite(0, 9), amount);
                break;
            case 2:
                drawTitledIcon(x, y, GameCanvas.loadSprite(0, 8), amount);
                break;
        }
    }

    @Override
    public void drawConfirmPage() {
        drawDimmedBackground();
        // With frame = screenWidth / 8 the margin is width / 8 - 20, e.g. 80 on an 800 screen,
        // which leaves a 640 wide panel.
        int left = this.frame - 20;
        int width = GameCanvas.screenWidth - left * 2;
        int height = GameCanvas.screenHeight / 2;
        int top = GameCanvas.screenHeight / 4;
        drawToolbar(left, top, width, height);
        int textY = top + 25;
        drawWrappedText(game.dialogText, left + 20, textY, width - 40, height / 2, textColor);
        int rowY = height / 3 + textY;
        int fieldWidth = GameCanvas.screenWidth / 2 - 60;
        int fieldY = rowY - 3;
        int centerX = GameCanvas.screenWidth / 2;
        // Tapping the amount field opens input box 31 instead of editing the value in place.
        if (checkWideButton(centerX - fieldWidth / 2, fieldY, fieldWidth, false)) {
            game.openInputBox((byte) 31);
        }
        drawLabel(game.buyAmount + " / " + game.maxAmount, centerX, fieldY, 17, textColor);
        // bounce alternates between 0 and 1 every three frames, so the four arrows step one pixel
        // outward and back.
        int bounce = GameCanvas.frameCounter / 3 % 2;
        Image arrow = getImage(24);
        // Each arrow is passed its own key code, giving left, right, up and down arrows around the
        // amount field.
        drawArrow(arrow, centerX - fieldWidth / 2 - 20 - bounce, fieldY + 10, GameCanvas.KEY_LEFT);
        drawArrow(arrow, fieldWidth / 2 + centerX + 20 + bounce, fieldY + 10, GameCanvas.KEY_RIGHT);
        drawArrow(arrow, centerX, fieldY - 30 - bounce, GameCanvas.KEY_UP);
        drawArrow(arrow, centerX, fieldY + 50 + bounce, GameCanvas.KEY_DOWN);
        fieldY += 40;
        // OK and cancel sit at one third and two thirds of the width, shifted by the usual panelX
        // / 2 - 12.
        handleTextButton("确定", GameCanvas.screenWidth / 3 - panelX / 2 + 12, fieldY, GameCanvas.KEY_LEFT_SOFT);
        handleTextButton("取消", GameCanvas.screenWidth * 2 / 3 - panelX / 2 + 12, fieldY, GameCanvas.KEY_RIGHT_SOFT);
    }

    public void drawHoverBox(int x, int y) {
        // Uses the same layout and key code as drawHighlight; only the icon differs.
        ImageUtil.drawImage(GameCanvas.screen, GameCanvas.getIcon(2213), GameCanvas.iconSize / 2 + x + 2, GameCanvas.iconSize / 2 + y + 2, 3);
        if (GameCanvas.isPointerIn(x, y, GameCanvas.iconSize, GameCanvas.iconSize)) {
            GameCanvas.pressedKey = GameCanvas.KEY_FIRE;
        }
    }

    public void drawHighlightFrame(int x, int y, int width, int height) {
        drawFrame(x, y, width, height, getImage(53), getImage(54), getImage(55), getImage(56));
    }

    /**
     * Stacks optional status lines downward from y and returns the y below the last one drawn.
     * Rows drawn from other objects add 14 pixels each; the sin value and countdown rows add
     * lineHeight.
     */
    int drawStatusRows(int x, int y) {
        // drawStatusLine reports whether it drew, and space is reserved only when it did.
        if (drawStatusLine(y - 2)) {
            y += 14;
        }
        if (GameCanvas.instance.tradeView != null) {
            drawPlayerName(y - 5);
            y += 14;
        }
        if (game.tradeView != null && game.tradeView.drawCooldown(y + 2)) {
            y += 14;
        }
        if (GameCanvas.player.honorPoints > 0) {
            drawOutlinedText("罪恶值:" + GameCanvas.player.honorPoints, GameCanvas.screenWidth - 5, y, paletteColor(11), paletteColor(8), 24, false);
            y = GameCanvas.lineHeight + y;
        }
        if (GameCanvas.countdownActive) {
            drawCountdown(y);
            y += GameCanvas.lineHeight;
        }
        return y;
    }

    @Override
    public void drawMinimap() {
        // Nothing is drawn until a map with positive width is loaded, and nothing at all without a
        // player.
        if (GameCanvas.map.width > 0) {
            int screenRight = GameCanvas.screenWidth;
            if (GameCanvas.player != null) {
                int imageHeight;
                if (GameCanvas.mapImage != null) {
                    imageHeight = GameCanvas.mapImage.getHeight();
                } else {
                    imageHeight = 100;
                }
                // The viewport is 100 pixels wide, with its left edge 115 pixels from the screen's
                // right edge.
                int mapX = GameCanvas.screenWidth - 105 - 10;
                // viewHeight ends up 100 in both branches: min caps larger images at 100, and the
                // check below raises smaller ones to 100.
                int viewHeight = Math.min(100, imageHeight);
                if (imageHeight < 100) {
                    viewHeight = 100;
                }
                int infoY;
                // setting bit 2 hides the minimap
                if (Settings.getBits(2) == 0) {
                    // Player position is in pixels. Dividing by pixelSize (32 after initLayout)
                    // gives the map cell, and every cell is drawn 3 pixels square.
                    int playerCol = GameCanvas.player.pixelX / GameView.pixelSize;
                    int playerRow = GameCanvas.player.pixelY / GameView.pixelSize;
                    int frameX = screenRight - (GameCanvas.map.width * 3 + 3);
                    int frameY = 0 + 3;
                    int mapPixelWidth = GameCanvas.map.width * 3;
                    int mapPixelHeight = GameCanvas.map.height * 3;
                    // The offset puts the player's cell 30 pixels right of and below the viewport
                    // origin, and the four clamps keep the map image covering the viewport. On an
                    // 800 screen, mapX is 685 and player column 40 gives 685 + 30 - 120 = 595. A
                    // 60 column map is 180 pixels wide, so the bound 685 + 100 - 180 = 605 wins
                    // and the map's right edge meets the viewport's.
                    int offsetX = mapX + 30 - playerCol * 3;
                    int offsetY = 0 + 30 - playerRow * 3;
                    if (offsetX < mapX + 100 - mapPixelWidth) {
                        offsetX = mapX + 100 - mapPixelWidth;
                    }
                    if (offsetY < 0 + viewHeight - mapPixelHeight) {
                        offsetY = 0 + viewHeight - mapPixelHeight;
                    }
                    if (offsetY > 0) {
                        offsetY = 0;
                    }
                    if (offsetX > mapX) {
                        offsetX = mapX;
                    }
                    // Clips to the viewport so the map and dots stay inside it. The clip is reset
                    // to (0, 0, 0) once the overlay is drawn.
                    GameCanvas.clipRegion.setViewport(mapX, 0, 100);
                    ImageUtil.drawImageRegion(GameCanvas.screen, GameCanvas.mapImage, mapX + 1 - offsetX, 0 + 1 - offsetY, 100 - 2, viewHeight - 1, 0, mapX + 1, 0 + 1, 20);
                    // In game state 4, a tap below the top 30 pixel strip clears the pointer and
                    // sends S:13015&0&1. The strip itself is the show/hide toggle handled further
                    // down.
                    if (GameCanvas.gameState == GameCanvas.STATE_WORLD && GameCanvas.isPointerIn(mapX + 1, 30, 100 - 2, viewHeight - 31)) {
                        GameCanvas.clearPointer();
                        GameCanvas.connection.handleRequest(GameCanvas.connection, "S:13015&0&1");
                    }
                    for (int index = 0; index < GameCanvas.map.exitCount; index++) {
                        int dotX = GameCanvas.map.exitCells[index] % GameCanvas.map.getColumns() * 3 + offsetX;
                        // Exit cells are row-major indexes split by the column count. The row gets
                        // +1, so exit dots sit one cell lower. A dot is drawn only if its corner
                        // lies inside the viewport.
                        int dotY = (GameCanvas.map.exitCells[index] / GameCanvas.map.getColumns() + 1) * 3 + offsetY;
                        if (dotX >= mapX && dotY >= 0 && dotX <= mapX + 100 && dotY <= 0 + viewHeight) {
                            fillRect(dotX, dotY, 3, 3, GameCanvas.frameCounter / 3 % 2 == 0 ? 255 : 16777215);
                        }
                    }
                    if (GameCanvas.mapMarkers != null) {
                        for (int index = 0; index < GameCanvas.mapMarkers.length; index++) {
                            // Markers in state 1 are skipped. Types 0 and 2 get their own fill
                            // colour, and types 0 to 3 also get sprite type + 3 from set 0.
                            if (GameCanvas.mapMarkers[index] != null && GameCanvas.mapMarkers[index].state != 1) {
                                int dotX = GameCanvas.mapMarkers[index].tileIndex % GameCanvas.map.getColumns() * 3 + offsetX;
                                int dotY = GameCanvas.mapMarkers[index].tileIndex / GameCanvas.map.getColumns() * 3 + offsetY;
                                if (dotX >= mapX && dotY >= 0 && dotX <= mapX + 100 && dotY <= 0 + viewHeight) {
                                    int color = 16776960;
                                    switch (GameCanvas.mapMarkers[index].kind) {
                                        case 0:
                                            color = 16776960;
                                            break;
                                        case 2:
                                            color = 16711935;
                                            break;
                                    }
                                    fillRect(dotX, dotY, 3, 3, color);
                                    if (GameCanvas.mapMarkers[index].kind >= 0 && GameCanvas.mapMarkers[index].kind <= 3) {
                                        Image markerIcon = GameCanvas.loadSprite(0, GameCanvas.mapMarkers[index].kind + 3);
                                        ImageUtil.drawImage(GameCanvas.screen, markerIcon, dotX, dotY, 3);
                                    }
                                }
                            }
                        }
                    }
                    if (Monster.monsters != null) {
                        for (int index = 0; index < Monster.monsters.length; index++) {
                            if (Monster.monsters[index] != null && Monster.monsters[index].checkTarget(false)) {
                                // Multiplying by 3 before dividing by pixelSize keeps sub-cell
                                // precision, unlike the cell-based exit and marker dots.
                                int dotX = Monster.monsters[index].pixelX * 3 / GameView.pixelSize + offsetX;
                                int dotY = Monster.monsters[index].pixelY * 3 / GameView.pixelSize + offsetY;
                                if (dotX >= mapX && dotY >= 0 && dotX <= mapX + 100 && dotY <= 0 + viewHeight) {
                                    fillRect(dotX, dotY, 3, 3, 16711680);
                                }
                            }
                        }
                    }
                    Enumeration enumeration = GameCanvas.creatureTable.elements();
                    while (enumeration.hasMoreElements()) {
                        OtherPlayer actor = (OtherPlayer) enumeration.nextElement();
                        // Only creatures with hp above 0 are plotted, each coloured by its
                        // relation to the player.
                        if (actor.lives > 0) {
                            int dotX = actor.pixelX * 3 / GameView.pixelSize + offsetX;
                            int dotY = actor.pixelY * 3 / GameView.pixelSize + offsetY;
                            if (dotX >= mapX && dotY >= 0 && dotX <= mapX + 100 && dotY <= 0 + viewHeight) {
                                int color = GameCanvas.player.getTargetColor(actor);
                                GameCanvas.screen.setColor(color);
                                GameCanvas.screen.fillRect(dotX, dotY, 3, 3);
                            }
                        }
                    }
                    // The player square is 4 pixels, one larger than the other dots. It is drawn
                    // last so it sits on top, and it blinks every three frames.
                    fillRect(playerCol * 3 + offsetX, playerRow * 3 + offsetY, 3 + 1, 3 + 1, GameCanvas.frameCounter / 3 % 2 == 0 ? 0 : 16777215);
                    // The coordinate text starts just below the viewport.
                    infoY = 0 + viewHeight;
                    GameCanvas.clipRegion.setViewport(0, 0, 0);
                    ImageUtil.drawImage(GameCanvas.screen, getImage(38), GameCanvas.screenWidth - 10, 0, 24);
                } else {
                    // With the minimap hidden the text starts at the top and is moved down 24
                    // pixels further on.
                    infoY = 0;
                }
                ImageUtil.drawImage(GameCanvas.screen, getImage(39), GameCanvas.screenWidth + 3, 0, 24);
                if (GameCanvas.map.titleImage != null) {
                    ImageUtil.drawImage(GameCanvas.screen, GameCanvas.map.titleImage, GameCanvas.screenWidth - getImage(39).getWidth() / 2, 25, 33);
                }
                // A tap on the top 30 pixel strip flips setting bit 2 and applies the packed
                // settings. This runs whether the map is shown or hidden, so the strip toggles
                // both ways.
                if (GameCanvas.gameState == GameCanvas.STATE_WORLD && GameCanvas.isPointerIn(mapX + 1, 0, 100 - 2, 30)) {
                    Settings.setBits(2, 1 - Settings.getBits(2));
                    Settings.applyPacked();
                }
                drawNumber(GameCanvas.screenWidth - 145, 35);
                int coordX = GameCanvas.screenWidth - 67;
                if (Settings.getBits(2) == 1) {
                    infoY += 24;
                }
                Image digits = getImage(36);
                // Width / 10 is taken as one digit's width, so the digits image is split into ten
                // equal glyphs.
                int digitWidth = digits.getWidth() / 10;
                // X is shown as cell + 1, while Y is shown as the plain cell number.
                ImageUtil.drawNumber(GameCanvas.screen, digits, GameCanvas.player.pixelX / GameView.pixelSize + 1, coordX - digitWidth * 2, infoY, digitWidth, 20);
                drawOperatorKey(',', coordX + 3, infoY, 17);
                ImageUtil.drawNumber(GameCanvas.screen, digits, GameCanvas.player.pixelY / GameView.pixelSize, coordX + digitWidth, infoY, digitWidth, 20);
                int statusY = infoY + 10;
                if (GameCanvas.gameState == GameCanvas.STATE_WORLD) {
                    if (game.mailEnabled) {
                        int mailX = GameCanvas.screenWidth - 125;
                        if (drawIconButton(getImage(18), GameCanvas.loadSprite(0, 7), mailX, 55, 0)) {
                            // Remote mail needs vipLevel above 1; other players get a toast
                            // instead of the request.
                            if (GameCanvas.player.rank > 1) {
                                GameCanvas.connection.handleRequest(GameCanvas.connection, "S:13211");
                            } else {
                                game.showToast("远程查收邮件仅对VIP2开放", false);
                            }
                        }
                    }
                    // Status rows continue under the coordinates, and the y they return is not
                    // used here.
                    drawStatusRows(0, statusY + 5);
                }
            }
        }
    }

    public void drawButtonRow(int x, int y, int width, int height) {
        drawFrame(x, y, width, height, getImage(11), getImage(12), getImage(13), getImage(14));
    }

    @Override
    public void drawDialog() {
        // Draws only while dialogOpen. The text area runs from titleHeight down to the bottom bar,
        // and the scroll bar's range and position come from game.
        if (GameCanvas.dialogOpen) {
            byte top = MenuScreen.titleHeight;
            drawSingleLine(game.pendingName, false);
            drawBackground(0);
            drawTextButton(game.messageText, 25, top, GameCanvas.screenHeight - top - bottomBarHeight, textColor);
            drawScrollBar(GameCanvas.screenWidth - 15, top - 8, GameCanvas.screenHeight - top - bottomBarHeight - 5, game.textScrollRange, game.textScrollPos);
            endPage();
            drawCaption(null, "返回");
        }
    }

    public void drawSelectionList(int x, int y) {
        // announcements[0] is always drawn at y. When there are more, one of the others is shown a
        // line above it, changing every 30 frames. With 4 entries the index cycles 0, 1, 2,
        // showing entries 1 to 3.
        if (game.announcements != null && game.announcements.length >= 1) {
            setFont(0);
            if (game.announcements.length > 1) {
                // rotate through the extra lines above the first one
                int index = GameCanvas.frameCounter / 30 % (game.announcements.length - 1);
                drawText(game.announcements[index + 1], x, y - 3 - GameCanvas.lineHeight, 11);
            }
            drawText(game.announcements[0], x, y, 11);
            resetFont();
        }
    }

    public void drawBorderBox(int x, int y, int size, int color) {
        // Draws an outer outline and a bottom edge line, then a fill and an inner outline inset by
        // one pixel, so size must be at least 3 for the inset part to exist.
        drawRect(x, y, size, size, 4999232);
        drawLine(x, y + size, x + size, y + size, 13355448);
        fillRect(x + 1, y + 1, size - 2, size - 2, color);
        drawRect(x + 1, y + 1, size - 2, size - 2, 131328);
    }

    @Override
    public void drawItemList() {
        drawSingleLine(game.pendingName, true);
        int top = titleHeight + 3;
        int listHeight = GameCanvas.screenHeight - top - 30;
        layoutRows(top, listHeight);
        int listTop = top + 10;
        int visibleHeight = listHeight - 10;
        Vector items = game.messageParts;
        // With no list yet, the list is requested, and only the title and row backgrounds are
        // drawn this frame.
        if (items == null) {
            game.requestItemList();
        } else {
            game.selectedRow = GameData.clampByte(game.selectedRow, items.size() - 1);
            int rowStep = rowHeight + 1;
            int rowX = panelX + 10;
            // The scroll limits are the visible height rounded down to whole rows and the total
            // content height. With 400 visible pixels and a step of 41, the view holds 9 rows, or
            // 369 pixels.
            ScrollPhysics.limitX1 = visibleHeight / rowStep * rowStep;
            ScrollPhysics.limitX2 = items.size() * rowStep;
            for (int index = 0; index < items.size(); index++, index = (byte) index) {
                int rowY = GameCanvas.scrollY + listTop + index * rowStep;
                // A row is drawn only if its top is less than rowStep / 3 above listTop and less
                // than visibleHeight plus half a step, so partly visible rows still show.
                if (rowStep / 3 + rowY > listTop && rowY < rowStep / 2 + visibleHeight) {
                    Item item = Item.getItemFromVector(items, index);
                    if (item != null) {
                        if (handleButton(rowX, rowY, GameCanvas.screenWidth - rowX - 35, game.selectedRow == index)) {
                            game.selectedRow = (byte) index;
                        }
                        rowY += 5;
                        drawCompactCard(rowX + 5, rowY, item);
                        // The selected row's item becomes GameCanvas.selectedItem, which
                        // renderSynthesis reads to size its batches.
                        if (game.selectedRow == index) {
                            GameCanvas.selectedItem = item;
                        }
                    }
                }
            }
            drawCaption(game.pendingName, "返回");
        }
    }

    public void drawEnhanceOptions(int x, int y) {
        // Slots are 0 equipment, 1 action, 2 boost item and 3 protection. clampInt bounds the slot
        // by 3 when protection has a price and by 2 when it has none.
        selectedSlot = GameData.clampInt(selectedSlot, game.protectionPrice > 0 ? 3 : 2);
        if (game.targetEquipment == null) {
            selectedSlot = 0;
        }
        int materialY = y - 10;
        Item material = Item.getItemFromVector(game.enhanceMaterials, 0);
        drawItemSlot(material, GameStrings.enhanceCards[0], x, materialY, textColor, false, material != null ? (int) material.count + "/1" : null, null);
        int spacing = GameCanvas.screenHeight / 8;
        int equipmentY = materialY + spacing;
        if (drawItemSlot(game.targetEquipment, "请添加装备", x, equipmentY, textColor, selectedSlot == 0, null, null)) {
            selectedSlot = 0;
        }
        int boostY = equipmentY + (spacing + 10);
        // The action button marks slot 1 and posts 131072. Its label switches from add to enhance
        // once equipment is present.
        if (checkTextButton(game.targetEquipment == null ? "添加" : "强化", 18, 50, panelX - 24, false)) {
            selectedSlot = 1;
            GameCanvas.pressedKey = GameCanvas.KEY_FIRE;
        }
        String boostLabel = GameStrings.enhanceCards[1];
        Item boostItem = Item.getItemFromVector(game.enhanceMaterials, 1);
        // Shows the boost item's name with boostCount out of four, or the placeholder label when
        // no boost item is loaded.
        if (checkLabeledButton(boostItem != null ? boostItem.getDisplayName() + " " + game.boostCount + "/4" : boostLabel, x * 2 - 10, boostY, (x - 20) * 2, selectedSlot == 2)) {
            selectedSlot = 2;
            GameCanvas.clearMessage();
        }
        int lineStep = spacing - 3;
        int rowY = lineStep - 5 + boostY;
        if (game.protectionPrice > 0) {
            if (selectedSlot == 3) {
                drawPulseIcon(rowY);
                game.showTooltip("当强化7级以上的装备时，可以为每次的强化操作添加额外的保护措施，保护状态下即使强化失败，装备等级也不会受到损失，您需要为这项保护付出一定的紫水晶，每天使用保护的次数越多，价格也越高！", GameCanvas.screenWidth / 2, rowY);
            }
            // Tapping the protection row selects slot 3, and the long tooltip above is drawn while
            // that slot stays selected.
            if (GameCanvas.isPointerIn(20, rowY, GameCanvas.screenWidth / 2 + 25, 22)) {
                selectedSlot = 3;
                GameCanvas.clearMessage();
            }
            drawBorderBox(x - 45, rowY + 1, 15, paletteColor(11));
            // The check box is filled while protection is on, and the label colour switches with
            // it.
            if (game.protectionEnabled) {
                fillRect(x - 44, rowY + 2, 13, 13, paletteColor(2));
            }
            setFont(0);
            drawText("追加保护", x - 20, rowY, paletteColor(game.protectionEnabled ? 3 : 11));
            drawSlot(x - 10 + TextUtil.measureWidth("追加保护"), rowY - 3, 1, game.protectionPrice);
            rowY += lineStep - 10;
        }
        // The rate is base plus 5 per boost, capped at 100. Base 70 with 4 boosts gives 90; base
        // 85 with 4 gives 100 instead of 105.
        drawRowWithValue(x, rowY, "成功率", Math.min(100, game.baseSuccessRate + game.boostCount * 5) + " %", false);
        int costY = rowY + lineStep;
        drawRowWithValue(x, costY, "消耗金币:", "" + game.enhanceGoldCost, false);
        int effectY = costY + lineStep;
        drawMessageBox("效果" + game.enhanceEffect, x, effectY, GameCanvas.screenWidth - x - 20, GameCanvas.screenHeight - effectY);
        drawCaption(null, "返回");
        // Slot 0's action label depends on whether equipment is already in place.
        if (selectedSlot == 0) {
            actionLabel = game.targetEquipment != null ? "替换" : "添加";
        }
    }

    @Override
    public void drawInputDialog() {
        drawDimmedBackground();
        // The panel is a fixed 400 pixels wide, centred, e.g. left 200 on an 800 screen. A tap on
        // its top right corner clears inputOpen.
        int left = (GameCanvas.screenWidth - 400) / 2;
        int height = GameCanvas.lineHeight * 10 + 50;
        int top = (GameCanvas.screenHeight - height) / 2;
        drawToolbar(left, top, 400, height);
        if (isTouched(400 + left, top)) {
            GameCanvas.inputOpen = false;
        }
        int textY = top + 18;
        drawTextButton(game.messageText, left + 20, textY + 6, height - 60, paletteColor(11));
        if (game.pendingName != null && game.pendingName.length() > 0) {
            drawTextButton(game.pendingName, GameCanvas.screenWidth / 2 - panelX / 2 - 12, textY + height - 60, panelX, 262144);
        }
        // iconId 1 plays an animation instead of an icon; other positive ids draw that icon inside
        // the framed box.
        if (game.iconId > 0) {
            drawIcon(GameCanvas.screenWidth - left - 80, textY - 10, 100, 120);
            if (game.iconId == 1) {
                drawAnimation(GameCanvas.screenWidth - left - 50, textY + 50, 0, 4, 33);
            } else {
                ImageUtil.drawImage(GameCanvas.screen, GameCanvas.getIcon(game.iconId), GameCanvas.screenWidth - left - 50, textY + 70, 33);
            }
        }
    }

    public void drawCraftOptions(int x, int y) {
        // Slot 0 is the equipment and slots 1 to 3 are the three sockets.
        selectedSlot = GameData.clampInt(selectedSlot, 3);
        if (game.targetEquipment == null) {
            selectedSlot = 0;
        }
        if (drawItemSlot(game.targetEquipment, "请添加装备", x, y, textColor, selectedSlot == 0, null, null)) {
            selectedSlot = 0;
        }
        int spacing = GameCanvas.screenHeight / 6;
        int socket = 0;
        int socketY = y + spacing;
        while (socket < 3) {
            // The hint names the socket type allowed when socketTypes is known, and is empty
            // otherwise.
            String hint = game.socketTypes != null ? "可嵌入" + GameStrings.gemNames[game.socketTypes[socket]] : "";
            // A socket can become selected only when both the gem list and the equipment exist.
            if (drawItemSlot(Item.getItemFromVector(game.socketGems, socket), hint, x, socketY, textColor, selectedSlot == socket + 1, null, null) && game.socketGems != null && game.targetEquipment != null) {
                selectedSlot = socket + 1;
            }
            socket++;
            socketY += spacing;
        }
        drawRowWithValue(x, socketY + 5, "消耗金币:", "" + game.inlayGoldCost, false);
        actionLabel = "添加";
        // A socket holding a gem offers removal and an empty socket offers inlay. Slot 0 offers
        // replace once equipment is set, and add otherwise.
        if (selectedSlot > 0) {
            actionLabel = Item.getItemFromVector(game.socketGems, selectedSlot - 1) != null ? "拆除" : "镶嵌";
        } else if (game.targetEquipment != null) {
            actionLabel = "替换";
        }
        showMessage("返回");
    }

    @Override
    public void initLayout() {
        GameCanvas.largeLayout = true;
        // Holds fourteen rows of three values each. worldLinks below has one row per node with
        // four entries, each either -1 or an index into these rows.
        worldNodes = new short[][]{{-192, 71, 10001}, {-202, 10, 10002}, {-186, 70, 10003}, {-112, 68, 10004}, {106, 260, 10005},
                {50, 125, 10006}, {41, 66, 10007}, {103, 63, 10008}, {115, 26, 10009}, {166, 63, 10010},
                {187, 116, 10011}, {219, 83, 10012}, {189, 170, 10013}, {180, 220, 10014}};
        worldLinks = new short[][]{{-1, 3, 1, -1}, {0, 3, 2, -1}, {1, 3, -1, -1}, {5, 13, 4, 1}, {3, -1, -1, -1}, {6, -1, 3, -1},
                {-1, 7, 5, -1}, {8, 9, -1, 6}, {-1, -1, 7, -1}, {-1, -1, 10, 7}, {9, 11, 12, -1}, {-1, -1, 10, 10},
                {10, -1, 13, -1}, {12, -1, -1, 3}};
        // game is assigned here, so draw methods that use it depend on this call having run first.
        game = GameCanvas.instance;
        GameCanvas.touchMode = true;
        GameCanvas.screenWidth = GameView.getScreenWidth();
        GameCanvas.screenHeight = GameView.getScreenHeight();
        // pixelSize 32 sets the pixel-to-cell scale that the minimap divides by.
        GameView.pixelSize = 32;
        rowHeight = 40;
        GameCanvas.iconSize = 32;
        cellSize = 36;
        titleHeight = 45;
        frame = (byte) (GameCanvas.screenWidth / 8);
        panelX = 110;
        leftColumnWidth = (short) (panelX + 50);
        rightColumnX = (short) (GameCanvas.screenWidth - panelX - 55);
        // Three grid columns, each at least 35 pixels or a twelfth of the screen. On an 800 screen
        // that is 66, so gridLeft = 800 - 198 - 20 = 582.
        GameCanvas.columnWidth = Math.max(35, GameCanvas.screenWidth / 12);
        gridLeft = GameCanvas.screenWidth - GameCanvas.columnWidth * 3 - 20;
        // The ready flag is set last, after every size above is in place.
        GameCanvas.layoutReady = true;
    }

    public void drawProtectOptions(int x, int y) {
        // Slot 0 is the equipment and slots 1 to 4 are the four attribute rows.
        selectedSlot = GameData.clampInt(selectedSlot, 4);
        if (game.targetEquipment == null) {
            selectedSlot = 0;
        }
        int spacing = GameCanvas.screenHeight / 9;
        Item card = Item.getItemFromVector(game.identifyCards, selectedSlot - 1);
        drawItemSlot(card, "鉴定卡(自动)", x, y - 5, textColor, false, card != null ? (int) card.count + "/1" : null, null);
        int equipmentY = y + (spacing + 5);
        if (drawItemSlot(game.targetEquipment, "请添加装备", x, equipmentY, textColor, selectedSlot == 0, null, null)) {
            selectedSlot = 0;
        }
        // The label starts cleared each pass and is set again only by slot 0 or by the row loop
        // below.
        actionLabel = null;
        if (selectedSlot == 0) {
            actionLabel = "添加";
        }
        int row = 0;
        int rowY = spacing + 10 + equipmentY;
        while (row < 4) {
            if (drawRowWithValue(x, rowY, "效果", game.identifyEffects != null ? game.identifyEffects[row] : null, false) && game.targetEquipment != null) {
                selectedSlot = row + 1;
            }
            // Selection cannot skip ahead. With identifiedCount 1, tapping the third row (slot 4)
            // snaps back to slot 2, and only an allowed row pulses.
            if (selectedSlot == row + 1) {
                // only the next unidentified attribute can be selected
                if (row > game.identifiedCount) {
                    selectedSlot = game.identifiedCount + 1;
                } else {
                    drawPulseIcon(rowY);
                }
                // The identify label appears only on the row at identifiedCount, and only while
                // the equipment has more than identifiedCount + 1 attributes.
                actionLabel = row == game.identifiedCount && game.targetEquipment.count > game.identifiedCount + 1 ? "鉴定" : null;
            }
            row++;
            rowY += spacing;
        }
        rowY += 5;
        drawRowWithValue(x, rowY, "消耗金币:", "" + game.identifyGoldCost, false);
        showMessage("返回");
    }

    @Override
    public void resetState() {
        // Zeroes every navigation and value field the panels share, so the next panel opens on its
        // first page and slot. The wrap rules then take over, e.g. optionValue 0 becomes 4 and
        // amountValue 0 becomes maxBatches in renderSynthesis.
        pageIndex = 0;
        tabIndex = 0;
        rowIndex = 0;
        focusIndex = 0;
        optionValue = 0;
        subIndex = 0;
        amountValue = 0;
        selectedSlot = 0;
    }


    // ---- MenuScreen.8 part ----
    /*
     * Draws and drives a set of menu panels on top of BaseScreen: the bag, chat channels, beauty
     * salon, item search, character creation, the target frame, the forge tabs, the exit prompt, the
     * emote picker and the auto-hang filter. Each draw method runs once per frame. It renders its
     * panel and also reads the pointer through Game.isInRect, so hit-testing and drawing happen in the
     * same pass. Choices live in the inherited selection fields (selectedIndex, activeTab,
     * selectedFirst and the rest) and in shared game state such as stateBytes, itemLists, selections
     * and tradeView, which carries them from one frame to the next. Results leave the screen either as
     * a Game.pendingAction code or as a request or command handed to game or connection code.
     */

    /**
     * Forge tab for moving one item's attributes to another. It has three rows: the source slot
     * (index 0), the target slot (index 1) and the fee. The left caption and the transfer button
     * depend on which slots are filled.
     */
    public void drawSoulTransfer(int x, int y) {
        selectedIndex = GameData.clampInt(selectedIndex, 2);
        if (game.selectedEquip == null) {
            // With no source equipment the focus is forced back to the source slot, so the target
            // slot cannot be worked on first.
            selectedIndex = 0;
        }

        byte rowStep = rowHeight;

        // A true result from drawItemSlot is treated as a tap on that slot and moves the focus to
        // it.
        if (drawItemSlot(game.selectedEquip, "添加原装备", x, y, normalColor, selectedIndex == 0, (String) null, (String) null)) {
            selectedIndex = 0;
        }


        // The left caption reads "添加" (add) when the focused slot is empty and "替换" (replace) when
        // it already holds an item.
        if (selectedIndex == 0 && game.selectedEquip == null || selectedIndex == 1 && game.targetEquip == null) {
            actionLabel = "添加";
        } else {
            actionLabel = "替换";
        }

        y += rowStep;
        // The target slot can take the focus only once a source item is present.
        if (drawItemSlot(game.targetEquip, "添加目标装备", x, y, normalColor, selectedIndex == 1, (String) null, (String) null) && game.selectedEquip != null) {
            selectedIndex = 1;
        }

        y += rowStep;
        drawRowWithValue(x, y + 5, GameStrings.consumeLabel, game.upgradeFee + "", false);


        String message = "1:移魂能够将除鉴定属性之外的其他所有属性都从原装备转移到目标装备上，包括强化等级、宝石和提炼属性。/n";

        message = message + "2:只能从低级装备向高级装备移魂。/n";

        message = message + "3:只有同部位的装备之间才能进行移魂。/n";

        message = message + "4:最终的目标装备将被绑定。";

        // y is moved down by rowStep - 3 inside the call, so the message box starts just under the
        // fee row. Its size fills the rest of the screen, less a 20 px margin.
        drawMessageBox(message, x, y += rowStep - 3, GameCanvas.screenWidth - x - 20, GameCanvas.screenHeight - y - 20);
        drawCaption(actionLabel, "返回");

        // The transfer button shows only after a target is chosen. The request joins both item ids
        // after the fixed prefix with '&'; for example, ids 5 and 9 give "S:13462&0&5&9".
        if (game.targetEquip != null && handleTextButton("移魂", 18, GameCanvas.screenHeight / 8 + 50, GameCanvas.KEY_LEFT_SOFT)) {
            GameCanvas.connection.handleRequest(GameCanvas.connection, "S:13462&0&" + game.selectedEquip.itemId + "&" + game.targetEquip.itemId);
        }
    }

    /**
     * Forge refinement tab. It shows a material slot, an equipment slot (index 0) and three option
     * rows (indices 1 to 3), then the coin cost. The left caption depends on whether the focused
     * option is still empty.
     */
    public void drawRefine(int x, int y) {
        selectedIndex = GameData.clampInt(selectedIndex, 3);

        if (game.selectedEquip == null) {
            selectedIndex = 0;
        }

        // Rows are a seventh of the screen height apart; on a 480 px screen that is 68 px.
        int rowStep = GameCanvas.screenHeight / 7;

        // The material slot is display-only and is never focusable. When an item is present, its
        // count is shown over one, as in "3/1".
        drawItemSlot(game.selectedItem, GameStrings.refineCards[0], x, y, normalColor, false, game.selectedItem != null ? (int) game.selectedItem.count + "/1" : null, (String) null);
        int totalHeight = y + rowStep;

        if (drawItemSlot(game.selectedEquip, "请添加装备", x, totalHeight, normalColor, selectedIndex == 0, "", (String) null)) {
            selectedIndex = 0;
        }

        String refineLabel = game.selectedEquip == null ? "添加" : "替换";

        totalHeight += rowStep;

        // Option row i maps to selectedIndex i + 1. When optionNames is non-null it must hold at
        // least three entries.
        for(int i = 0; i < 3; ++i) {
            drawSeparator(normalColor);
            String optionStr = null;

            if (game.optionNames != null) {
                // An empty option name shows the placeholder refineLabels[1] instead of a blank
                // value.
                optionStr = game.optionNames[i].equals("") ? GameStrings.refineCards[1] : game.optionNames[i];
            }

            if (drawRowWithValue(x, totalHeight, GameStrings.refineCards[2], optionStr, false)) {
                selectedIndex = i + 1;
            }

            if (selectedIndex == i + 1) {
                drawPulseIcon(totalHeight);
                // The focused option sets the caption: an empty option offers "提炼" (refine) and a
                // filled one offers "重炼" (re-refine). Otherwise the caption keeps the add/replace
                // label chosen for the equipment slot.
                refineLabel = game.optionNames != null && game.optionNames[i].equals("") ? "提炼" : "重炼";
            }

            totalHeight += rowStep;
        }

        totalHeight += 5;
        drawRowWithValue(x, totalHeight, "消耗金币:", game.coinCost + "", false);
        drawCaption(refineLabel, "返回");
    }

    /**
     * The regions are tested in order and the first match wins. Settings option 2 being 0 is what
     * enables the 140x120 bottom-right region; the larger 200x200 region is then tested only if
     * bottomRightVisible is set.
     */
    @Override
    public boolean isTouchBlocked() {
        // false inside the left menu strip, near the top or bottom edge, and over the visible corner controls
        return GameCanvas.isInRect(0, 0, 90, GameCanvas.screenHeight - 150) ? false
                : GameCanvas.pointerY >= 40 && GameCanvas.pointerY <= GameCanvas.screenHeight - 40
                ? Settings.getBits(2) == 0 && GameCanvas.isInRect(GameCanvas.screenWidth - 140, GameCanvas.screenHeight - 120, 140, 120) ? false
                : isExpanded && GameCanvas.isInRect(0, GameCanvas.screenHeight - 150, 140, 150) ? false
                : !bottomRightVisible || !GameCanvas.isInRect(GameCanvas.screenWidth - 200, GameCanvas.screenHeight - 200, 200, 200)
                : false;
    }

    @Override
    public void drawBag() {
        // The title shows itemCounts[1] over the size of itemLists[1].
        String text = "背包(" + game.itemCounts[1] + "/" + game.itemLists[1].size() + ")";
        drawSingleLine(text, false);

        // Copies the player's attribute bytes into stateBytes each frame, so stateBytes must not
        // be longer than Game.player.attrs.
        for(int m = 0; m < game.stateBytes.length; ++m) {
            game.stateBytes[m] = GameCanvas.player.attrs[m];
        }

        // Centres a 230 px tall grid area vertically. On a 480 px screen slotY is 125, and both
        // grids are drawn at y 122.
        int slotY = (GameCanvas.screenHeight - 230) / 2;
        drawPanel(110 - 5, 35, GameCanvas.screenWidth - 110 - 5, GameCanvas.screenHeight - 50);
        // The equipped grid (list 0) sits at x 110. The paged bag grid (list 1) sits 190 px to its
        // right.
        drawItemGrid(game.itemLists[0], 110, slotY - 3);
        drawPagedGrid(game.itemLists[1], 110 + 190, slotY - 3, true);


        // The menu depends on the state. With no selected slot it offers sort/back. With the
        // inventory open it offers insert. With the equipped grid focused it offers unequip/sort.
        // Otherwise the choices are picked by the selected slot's type, and any other type gets
        // discard/sort.
        String selected;
        if (GameCanvas.selectedItem == null) {
            drawCaption("整理", "返回");
        } else {
            selected = null;

            if (GameCanvas.inventoryOpen) {
                drawCaption("插入", "返回");
            } else {

                if (selectMode == 0) {
                    selected = selectListItem(new String[]{"卸下", "整理"}, "返回");
                } else if (GameCanvas.selectedItem.kind == 1) {
                    selected = selectListItem(new String[]{"装备", "对比", "丢弃", "整理"}, "返回");
                } else if (GameCanvas.selectedItem.kind == 0) {
                    selected = selectListItem(new String[]{"使用", "丢弃", "整理"}, "返回");
                } else if (GameCanvas.selectedItem.kind == 3) {
                    selected = selectListItem(new String[]{"合成", "丢弃", "整理"}, "返回");
                } else if (GameCanvas.selectedItem.kind == 4) {
                    selected = selectListItem(new String[]{"使用", "合成", "丢弃", "整理"}, "返回");
                } else {
                    selected = selectListItem(new String[]{"丢弃", "整理"}, "返回");
                }

                // Only a chosen entry is forwarded; a null result means nothing was picked this
                // frame.
                if (selected != null) {
                    game.handleBagCommand(selected);
                }
            }
        }

        drawBottomBar(true);
    }

    /**
     * Chat channel list. Every message takes one collapsed row except the selected one, which
     * expands to at most three lines. The bottom caption or menu depends on the selected message's
     * channel.
     */
    @Override
    public void drawChannel() {
        activeTab = GameData.clampInt(activeTab, game.tradeView.messagesByChannel.length - 1);
        int chatHeight;
        int step;

        // The expanded height is lineHeight times the shown line count plus 4. For example,
        // lineHeight 20 with a 5-line message gives 3 lines and step 64. An index past the list
        // end gives step 0.
        if (selectedIndex < game.tradeView.messagesByChannel[activeTab].size()) {
            game.tradeView.selected = (ChatMessage) game.tradeView.messagesByChannel[activeTab].elementAt(selectedIndex);
            chatHeight = Math.min(3, game.tradeView.selected.lines.length);
            step = GameCanvas.lineHeight * chatHeight + 4;
        } else {
            game.tradeView.selected = null;
            chatHeight = 0;
            step = 0;
        }

        int labelY = titleHeight + 3;
        drawSingleLine(GameStrings.chatTitle, true);
        // the channel tabs: a tap on one, or left/right (a step past either end wraps), picks the list
        activeTab = selectTab(GameStrings.chatTabNames, activeTab + (GameCanvas.pressedKey == GameCanvas.KEY_RIGHT ? 1 : GameCanvas.pressedKey == GameCanvas.KEY_LEFT ? -1 : 0));
        GameCanvas.applyTheme(false);
        int listHeight = GameCanvas.screenHeight - labelY - 30;
        layoutRows(labelY, listHeight);
        int listY = labelY;
        int numChats = game.tradeView.messagesByChannel[activeTab].size();
        // Passes the visible height and the total content height (numChats * step) to
        // ScrollPhysics as its list limits.
        ScrollPhysics.listLimitA = listHeight;
        ScrollPhysics.listLimitB = numChats * step;
        int listLeft = panelX + 10;
        int listWidth = GameCanvas.screenWidth - listLeft - 35;
        listY += 7;

        for(int i = 0; i < numChats; ++i) {
            int itemY = GameCanvas.listOffset + listY + rowHeight * i;

            // Rows below the selected one are pushed down by step - rowHeight to make room for the
            // expanded entry. With rowHeight 24 and step 64, each later row moves 40 px.
            if (i > selectedIndex) {
                itemY += step - rowHeight;
            }

            // Only rows inside the visible band are drawn or hit-tested. Rows scrolled off the top
            // or past the bottom margin are skipped.
            if (rowHeight / 2 + itemY > listY && itemY < GameCanvas.screenHeight - 10 - rowHeight) {
                ChatMessage chatMsg = (ChatMessage) game.tradeView.messagesByChannel[activeTab].elementAt(i);

                if (i == selectedIndex) {
                    drawSelectionBox(listLeft, itemY - 5, listWidth, step + 4);

                    if (GameCanvas.isInRect(listLeft, itemY - 2, listWidth + 10, step)) {
                        // A tap inside the expanded message posts the same pending action that a
                        // tap on the name field posts in drawNameInput.
                        GameCanvas.pendingAction = GameCanvas.KEY_FIRE;
                    }

                    drawTextLines(chatMsg.lines, listLeft + 5, itemY, GameCanvas.lineHeight, chatHeight, normalColor);
                } else {
                    String firstLine = chatMsg.lines[0];

                    if (chatMsg.lines.length > 1) {
                        firstLine = firstLine.substring(0, firstLine.length() - 0) + "...";
                    }

                    drawTextLine(firstLine, listLeft + 5, itemY, normalColor);

                    // A tap on a collapsed row makes it the selected row, so it expands on the
                    // next frame.
                    if (GameCanvas.isInRect(listLeft, itemY, listWidth, rowHeight)) {
                        if (i == selectedIndex) {
                            GameCanvas.pendingAction = GameCanvas.KEY_FIRE;
                        } else {
                            selectedIndex = i;
                        }
                    }
                }
            }
        }

        // The lower scroll bound is capped at 0, so a list shorter than the viewport cannot
        // scroll.
        GameCanvas.listScroll = clampScroll(GameCanvas.listScroll, Math.min(0, listHeight - (numChats - 1) * rowHeight - 5 - step));
        GameCanvas.applyTheme(true);

        String action;
        // The bottom controls depend on the selection. With no message there is a speak caption.
        // On a channelOrder entry of 2, a profile caption appears only when senderInfo is
        // non-empty. Any other channel gets a command menu and returns before drawCaption.
        if (game.tradeView.selected == null) {
            action = "频道发言";
        } else if (ChatBox.channelOrder[activeTab] == 2) {
            if (game.tradeView.selected.menuLabels != null && game.tradeView.selected.menuLabels.length >= 1) {
                action = "查看资料";
            } else {
                action = null;
            }
        } else {
            // Tab 0 picks its menu from the index of the message's own channel in channelOrder. If
            // no channel matches, nothing is drawn below the list.
            if (activeTab == 0) {
                for(int i = 0; i < ChatBox.channelOrder.length; ++i) {
                    if (game.tradeView.selected.type == ChatBox.channelOrder[i]) {
                        String actionChoice = selectListItem(GameStrings.chatContextMenus[i], null);
                        game.tradeView.handleMenuCommand(actionChoice);
                        return;
                    }
                }

                return;
            }

            action = selectListItem(GameStrings.chatContextMenus[activeTab], null);
            game.tradeView.handleMenuCommand(action);
            return;
        }

        drawCaption(action, "返回");
    }

    /**
     * Beauty salon. Three rows pick appearance items from itemLists 0 to 2; a fourth toggle row
     * sits at index 3. A preview sprite is animated from stateBytes, and the cost is summed for
     * every row that differs from originalState.
     */
    @Override
    public void drawBeauty() {
        selectedIndex = GameData.clampInt(selectedIndex, 3);
        selectedFirst = GameData.clampInt(selectedFirst, game.itemLists[0].size() - 1);
        selectedSecond = GameData.clampInt(selectedSecond, game.itemLists[1].size() - 1);
        selectedThird = GameData.clampInt(selectedThird, 3);
        game.stateBytes[5] = GameData.clampByte(game.stateBytes[5], game.itemLists[2].size() - 1);
        drawSingleLine("美容师", false);
        // This is the x centre of the preview and the rows, two fifths of the width; an 800 px
        // screen gives 320.
        int numColumns = GameCanvas.screenWidth * 2 / 5;
        // The sprite id is unsigned attrs[0] + 14 + 3 * attrs[1]. For example, 5 and 1 give 22.
        Image curSprite = loadSprite((GameCanvas.player.attrs[0] & 0xFF) + 14 + GameCanvas.player.attrs[1] * 3);
        ImageUtil.drawImage(GameCanvas.screen, curSprite, GameCanvas.screenWidth - 20, GameCanvas.screenHeight / 8, 24);
        if (drawToggle(loadSprite(135), selectedIndex == 3, numColumns - 250 / 2, 150 - 30, 250)) {
            selectedIndex = 3;
        }

        // Local mode draws a cursor in place of positioning sprite 2210.
        if (GameCanvas.isLocalMode()) {
            drawCursor(GameCanvas.screenWidth / 2, 150);
        } else {
            AnimationLoader.positionSprite(GameCanvas.loadSpriteById(2210), numColumns, 150);
        }

        AnimationLoader.updateSpriteLayers(AnimationLoader.animations[game.stateBytes[1]], numColumns, 150, game.attrValues, selectedThird == 1, game.stateBytes);
        AnimationLoader.advanceFrames(AnimationLoader.animations[game.stateBytes[1]], game.attrValues);
        int numColl;
        // The preview frame set starts at 0 when stateBytes[5] is 0 and at 3 otherwise.
        // selectedThird 0 adds 2, 1 or 3 adds 1, and 2 adds nothing. So stateBytes[5] = 2 with
        // selectedThird 0 gives 5.
        if (game.stateBytes[5] == 0) {
            numColl = 0;
        } else {
            numColl = 3;
        }

        switch(selectedThird) {
            case 0:
                numColl += 2;
                break;
            case 2:
                break;
            case 1:
            case 3:
                ++numColl;
        }

        AnimationLoader.setFrames(AnimationLoader.animations[game.stateBytes[1]], game.attrValues, numColl);
        int rowY = GameCanvas.screenHeight / 8;
        // The cost is rebuilt from zero each frame, so it always matches the current picks.
        game.totalCost = 0;
        int slotY = 150 + 40;
        Item cur = null;

        // i is advanced at the end of the body while slotY moves in the loop header. Rows 0 and 1
        // write the chosen item id into stateBytes[7] and [3]. Row 2 uses stateBytes[5] itself as
        // the list index.
        for(int i = 0; i < 3; slotY += rowY) {
            if (drawFramedButton(selectedIndex == i, numColumns - 100 + 20, slotY + 3, 100 + 60)) {
                selectedIndex = i;
            }

            switch(i) {
                case 0:
                    cur = (Item)game.itemLists[i].elementAt(selectedFirst);
                    game.stateBytes[7] = (byte)cur.itemId;
                    if (game.stateBytes[7] != game.originalState[i]) {
                        game.totalCost += cur.price;
                    }
                    break;
                case 1:
                    cur = (Item)game.itemLists[i].elementAt(selectedSecond);
                    game.stateBytes[3] = (byte)cur.itemId;
                    if (game.stateBytes[3] != game.originalState[i]) {
                        game.totalCost += cur.price;
                    }
                    break;
                case 2:
                    cur = (Item)game.itemLists[i].elementAt(game.stateBytes[5]);
                    if (game.stateBytes[5] != game.originalState[i]) {
                        game.totalCost += cur.price;
                    }
            }

            drawTextButton(cur.itemName, numColumns, slotY - 2, 100, selectedIndex == i);
            ++i;
        }

        drawRowWithValue(GameCanvas.screenWidth / 4, titleHeight, "费用:", game.totalCost + " κ009", false);
        drawCaption("确定", "返回");
    }

    /**
     * Item search form. Row 0 is the keyword, and each later row shows the chosen value of one
     * option from Race.searchOptions.
     */
    @Override
    public void drawSearch() {
        drawSingleLine("商品搜索", true);
        int labelY = titleHeight + 3;
        int panelHeight = GameCanvas.screenHeight - labelY - 30;
        int visibleCount = layoutRows(labelY, panelHeight);
        labelY += 5;
        // This local rowHeight hides the field of the same name and splits the panel evenly over
        // the rows from layoutRows. For example, a 444 px panel with 6 rows gives 73 px.
        int rowHeight = (panelHeight - 6) / visibleCount;
        drawSideLabel(GameStrings.nameKeywords[0], panelX + 25, labelY, 20, selectedIndex == 0 ? highlightColor : normalColor);
        int separatorX = panelX + 25 + 50;
        int valueLeft = GameCanvas.screenWidth / 2;
        int valueRight = rowHeight / 2;
        drawLabelPair(separatorX, labelY, valueLeft, valueRight, normalColor, normalColor);
        drawSideLabel(GameCanvas.instance.searchKeyword, panelX + 80, labelY, 20, highlightColor);

        for(int i = 0; i < GameStrings.filterOptions.length; ++i) {
            labelY += rowHeight;
            // Column 0 of each searchOptions row holds its label, so the selection is shifted by
            // one. Selection 0 reads column 1.
            int skinId = GameCanvas.instance.selections[i + 1] + 1;
            String skinName = GameStrings.filterOptions[i][skinId];
            drawLabeledRow(GameStrings.filterOptions[i][0], skinName, panelX + 25, labelY + 5, selectedIndex == i + 1);
        }

        drawCaption("搜索", "返回");
    }

    /**
     * Character creation. It lets the user pick one of three classes and a two-way choice kept in
     * selectedSecond, previews an animated sprite and shows the class description.
     */
    @Override
    public void drawNameInput() {
        Image imgTitle = loadSprite(29);
        ImageUtil.drawImage(GameCanvas.screen, imgTitle, GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2, 3);
        drawTitleBar();
        String nameLabel = game.nameText != null && game.nameText.length() >= 1 ? game.nameText : "输入昵称";
        // A tap on the name field focuses index 2 and posts a pending action in the same frame.
        if (drawNameField(nameLabel)) {
            selectedIndex = 2;
            GameCanvas.pendingAction = GameCanvas.KEY_FIRE;
        }

        drawArrowButton(GameCanvas.screenWidth / 2, 50, 1);
        // Both values wrap rather than clamp, so stepping past either end cycles: selectedSecond
        // over 0 to 1, selectedFirst over 0 to 2.
        if (selectedSecond > 1) {
            selectedSecond = 0;
        } else if (selectedSecond < 0) {
            selectedSecond = 1;
        }

        if (selectedFirst > 2) {
            selectedFirst = 0;
        } else if (selectedFirst < 0) {
            selectedFirst = 2;
        }

        int spriteY = 50 + 120;
        // The preview state is rebuilt from the two picks each frame, with the other appearance
        // bytes reset to 0.
        game.stateBytes[0] = (byte) selectedFirst;
        game.stateBytes[1] = (byte) selectedSecond;
        game.stateBytes[2] = 0;
        game.stateBytes[3] = 0;
        game.stateBytes[7] = 0;
        game.stateBytes[5] = 0;
        AnimationLoader.positionSprite(GameCanvas.loadSpriteById(2210), GameCanvas.screenWidth / 2, spriteY);
        AnimationLoader.updateSpriteLayers(AnimationLoader.animations[selectedSecond], GameCanvas.screenWidth / 2, spriteY, game.attrValues, false, game.stateBytes);
        // When an animation finishes, the frame set changes. If it was class * 6 + 9 it moves to
        // class * 6 + 12; otherwise it picks class * 6 + 9 or 0 at random. For class 2 that is 21,
        // then 24.
        if (AnimationLoader.advanceFrames(AnimationLoader.animations[selectedSecond], game.attrValues)) {
            if (game.attrValues[0] == game.stateBytes[0] * 6 + 9) {
                AnimationLoader.setFrames(AnimationLoader.animations[selectedSecond], game.attrValues, (short) (game.stateBytes[0] * 6 + 12));
            } else {
                AnimationLoader.setFrames(AnimationLoader.animations[selectedSecond], game.attrValues, (short) (MathUtil.randomRange(0, 1) == 0 ? game.stateBytes[0] * 6 + 9 : 0));
            }
        }

        int startX = GameCanvas.screenWidth / 6;

        for(int i = 0; i < 3; ++i) {
            // Class buttons sit at two, three and four sixths of the height. A 480 px screen puts
            // them at 160, 240 and 320.
            int menuY = GameCanvas.screenHeight * (i + 2) / 6;
            if (drawTextButton(GameStrings.jobNames[i], startX, menuY, 120, game.stateBytes[0] == i)) {
                selectedIndex = 0;
                selectedFirst = (byte)i;
            }

            drawTile(startX - 120 / 2 + 17, menuY + 4, 0, i, 17);
            drawTile(startX + 120 / 2 - 17, menuY + 4, 0, i, 17);
        }

        int descWidth = GameCanvas.lineHeight * 6 + 20;
        int descX = GameCanvas.screenWidth - startX - descWidth / 2;
        drawFrame(descX, GameCanvas.screenHeight / 3 - 5, descWidth, GameCanvas.screenHeight / 2 - 20);
        drawDescription(GameStrings.jobDescriptions[game.stateBytes[0]], descX + 10, GameCanvas.screenHeight / 3, descWidth - 20, GameCanvas.screenHeight / 2 - 10, normalColor);
        if (drawToggle(loadSprite(135), true, GameCanvas.screenWidth / 2 - 250 / 2, GameCanvas.screenHeight / 4, 250)) {
            selectedIndex = 0;
        }

        int sliderY = spriteY + 50;
        // The returned value replaces selectedSecond, and the wrap at the top of the next frame
        // keeps it in range.
        selectedSecond = drawSelector(GameCanvas.screenWidth / 2, sliderY, game.stateBytes[1]);
        drawCaption("新建", (String) null);
    }

    /**
     * Target frame for the current action target. It finds the target by GameRole.actionType and
     * draws a head icon with level and health.
     */
    @Override
    public void drawTarget() {
        int targetX = GameCanvas.screenWidth / 2 - 40;
        String targetName = null;
        int levelNum = 0;
        short headId = 1;
        int nameColor = 16776960;
        byte healthPct = 100;

        switch(GameRole.actionType) {
            case 1:
                // Players are looked up by the decimal string of the target id. A missing player
                // clears the target and draws nothing.
                OtherPlayer targetPlayer = (OtherPlayer)GameCanvas.creatureTable.get("" + GameRole.actionTarget);
                if (targetPlayer == null) {
                    GameRole.clearTarget();
                    return;
                }

                targetName = targetPlayer.name;
                healthPct = targetPlayer.lives;
                headId = targetPlayer.attrs[1];
                levelNum = (targetPlayer.attrs[0] & 0xFF);
                targetPlayer.drawStatus(targetX, 30 + 18);
                nameColor = 16776960;
                break;
            case 2:
                // The monster and npc cases check the array, the bounds and the entry before use;
                // if a check fails, targetName stays null and nothing is drawn.
                if (Monster.monsters != null && GameRole.actionTarget < Monster.monsters.length && Monster.monsters[GameRole.actionTarget] != null) {
                    Monster targetMonster = Monster.monsters[GameRole.actionTarget];
                    targetMonster.drawSprite(targetX + 28, 30 - 3, 33);
                    targetName = targetMonster.name;
                    healthPct = targetMonster.lives;
                    headId = targetMonster.variant;
                    targetMonster.drawStatus(targetX, 30 + 18);
                    nameColor = 16711680;
                    levelNum = 14;
                }
                break;
            case 3:
            default:
                break;
            case 4:
                if (GameCanvas.npcs != null && GameRole.actionTarget < GameCanvas.npcs.length && GameCanvas.npcs[GameRole.actionTarget] != null) {
                    Npc targetNpc = GameCanvas.npcs[GameRole.actionTarget];
                    targetNpc.drawIcon(targetX + 28, 30 - 3, 33, true);
                    targetName = targetNpc.name;
                    nameColor = 16776960;
                    levelNum = 13;
                }
                break;
            case 5:
                ResourceItem targetCol = GameCanvas.findOrCreateCollectible(GameRole.actionTarget, false);
                // Collectibles get only a name, and only while in view. The icon then uses the
                // defaults: head 1, level 0 and 100 percent.
                if (targetCol != null && targetCol.isInView()) {
                    targetName = targetCol.name;
                }
        }

        if (targetName != null) {
            drawIcon(targetX - 35, 30 - 8, headId, levelNum, healthPct);
            // The centred name text is skipped for monsters and npcs.
            if (GameRole.actionType != 4 && GameRole.actionType != 2) {
                drawCenteredText(targetName, targetX - 2, 30 + 2, 36, nameColor);
            }
        }

    }

    /**
     * Forge panel. It dispatches on activeTab to one of five sub-panels; any other tab draws only
     * the title.
     */
    @Override
    public void drawTab() {
        drawSingleLine(GameStrings.forgeTitle, false);
        int contentX = panelX + 10;
        int contentY = titleHeight + 5;
        switch(activeTab) {
            case 0:
                drawEnhanceOptions(contentX, contentY);
                break;
            case 1:
                drawCraftOptions(contentX, contentY);
                break;
            case 2:
                drawRefine(contentX, contentY);
                break;
            case 3:
                drawProtectOptions(contentX, contentY);
                break;
            case 4:
                drawSoulTransfer(contentX, contentY);
        }

    }

    @Override
    public void drawExitConfirm() {
        // Clears the whole screen before drawing either prompt.
        fillBackground(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight, 0);
        Image imgBtn;
        if (GameCanvas.instance.quitPrompt) {
            drawCenteredText("确定退出?", GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2, 33, 16777215);
            imgBtn = loadSprite(212);
            ImageUtil.drawImage(GameCanvas.screen, imgBtn, 0, GameCanvas.screenHeight, 36);
            imgBtn = loadSprite(211);
            ImageUtil.drawImage(GameCanvas.screen, imgBtn, GameCanvas.screenWidth, GameCanvas.screenHeight, 40);
            // Both prompts share the same hit regions, each a quarter of the width wide in the
            // bottom third. On an 800x480 screen the left region covers x 0 to 200 and y 320 to
            // 480 and posts one action; the mirrored right region posts the other.
            if (GameCanvas.isInRect(0, GameCanvas.screenHeight * 2 / 3, GameCanvas.screenWidth / 4, GameCanvas.screenHeight / 3)) {
                GameCanvas.pendingAction = GameCanvas.KEY_LEFT_SOFT;
            } else if (GameCanvas.isInRect(GameCanvas.screenWidth * 3 / 4, GameCanvas.screenHeight * 2 / 3, GameCanvas.screenWidth / 4, GameCanvas.screenHeight / 3)) {
                GameCanvas.pendingAction = GameCanvas.KEY_RIGHT_SOFT;
            }
        } else {
            Image imgFrame = loadSprite(217);
            ImageUtil.drawImage(GameCanvas.screen, imgFrame, GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2, 3);

            for(int i = 0; i < GameStrings.exitMessages.length; ++i) {
                int textY = GameCanvas.screenHeight / 2 + (i - 1) * GameCanvas.lineHeight;
                drawCenteredText(GameStrings.exitMessages[i], GameCanvas.screenWidth / 2, textY, 33, 16777215);
            }

            imgBtn = loadSprite(218);
            ImageUtil.drawImage(GameCanvas.screen, imgBtn, 0, GameCanvas.screenHeight, 36);
            imgBtn = loadSprite(215);
            ImageUtil.drawImage(GameCanvas.screen, imgBtn, GameCanvas.screenWidth, GameCanvas.screenHeight, 40);
            if (GameCanvas.isInRect(0, GameCanvas.screenHeight * 2 / 3, GameCanvas.screenWidth / 4, GameCanvas.screenHeight / 3)) {
                GameCanvas.pendingAction = GameCanvas.KEY_LEFT_SOFT;
            } else if (GameCanvas.isInRect(GameCanvas.screenWidth * 3 / 4, GameCanvas.screenHeight * 2 / 3, GameCanvas.screenWidth / 4, GameCanvas.screenHeight / 3)) {
                GameCanvas.pendingAction = GameCanvas.KEY_RIGHT_SOFT;
            }
        }

    }

    /**
     * Emote picker. It lays out a fixed 7 x 3 grid and records the tapped cell in
     * tradeView.emoteColumn and emoteRow.
     */
    @Override
    public void drawEmoteSelect() {
        drawSingleLine("插入表情", true);
        int baseX = panelX + 10;
        byte baseY = MenuScreen.titleHeight;
        game.tradeView.columns = 7;
        // Column width and row height split the free area evenly. The +half offsets centre each
        // tile in its cell.
        int cellWidth = (GameCanvas.screenWidth - 30 - baseX) / game.tradeView.columns;
        int cellHeight = (GameCanvas.screenHeight - baseY - 30) / 3;
        int startY = baseY + cellHeight / 2;
        int startX = baseX + cellWidth / 2;

        for(int r = 0; r < 3; ++r) {
            for(int c = 0; c < game.tradeView.columns; ++c) {
                int cellX = c * cellWidth + startX;
                int cellY = r * cellHeight + startY;
                // The tile index runs row by row, so row 1, column 2 is emote 9.
                drawTile(cellX, cellY, 3, game.tradeView.columns * r + c, 20);
                // Hit-testing uses a touchSize square measured from the cell centre, not the whole
                // cell.
                if (GameCanvas.isInRect(cellX, cellY, GameCanvas.touchSize, GameCanvas.touchSize)) {
                    game.tradeView.selCol = (byte)c;
                    game.tradeView.selRow = (byte)r;
                }

                if (game.tradeView.selCol == c && game.tradeView.selRow == r) {
                    drawHighlight(cellX - 10, cellY - 10);
                }
            }
        }

        drawCaption("确定", "返回");
    }

    /**
     * Auto-hang settings. Row 0 picks a filter and rows 1 to n pick values from
     * Race.autoOptionValues, all stored in game.selections.
     */
    @Override
    public void drawFilter() {
        selectedIndex = GameData.clampInt(selectedIndex, GameStrings.quickSlotNames.length);
        // The filter row allows one more step than there are ids, because its value 0 means all.
        // Option rows allow their value count minus one.
        int currentMax = selectedIndex == 0 ? game.filterIds.length : GameStrings.hpFilters[selectedIndex - 1].length - 1;
        game.selections[selectedIndex] = GameData.clampInt(game.selections[selectedIndex], currentMax);
        drawSingleLine(GameStrings.hangSettings[0], false);
        int panelW = panelX + 25;
        int panelH = GameCanvas.screenWidth - 20 - panelW;
        int startY = titleHeight + 3;
        int rowHeight = GameCanvas.screenHeight / 10;
        drawTabBar(0);
        drawCenteredText(GameStrings.hangSettings[1], panelW + panelH / 2, startY, 17, normalColor);
        drawBackground();
        startY += rowHeight - 3;
        String filterVal;
        if (game.filterNames.length > 0) {
            if (game.selections[0] > game.filterNames.length) {
                game.selections[0] = 0;
            }

            // selections[0] of 0 shows "全部" (all); any other value is a 1-based index into
            // filterNames.
            filterVal = game.selections[0] == 0 ? "全部" : game.filterNames[game.selections[0] - 1];
        } else {
            filterVal = "无";
        }

        if (checkLabeledButton(filterVal, panelW + panelH / 2, startY, panelH, selectedIndex == 0)) {
            selectedIndex = 0;
        }

        int listY = startY + rowHeight;
        int listHeight = GameCanvas.screenHeight - listY - 20;
        drawPanel(panelW, listY, panelH, listHeight);
        int itemY = listY + 10;

        for(int i = 0; i < GameStrings.quickSlotNames.length; ++i) {
            // A stored selection past the end of its value list is reset to the first value.
            if (game.selections[i + 1] >= GameStrings.hpFilters[i].length) {
                game.selections[i + 1] = 0;
            }

            // Hovering a row focuses it. Drawing with the row's value still happens each frame.
            if (GameCanvas.isInRect(panelW, itemY, GameCanvas.screenWidth - 20, GameCanvas.lineHeight)) {
                selectedIndex = i + 1;
            }

            drawLabeledRow(GameStrings.quickSlotNames[i], GameStrings.hpFilters[i][game.selections[i + 1]], panelW + 50, itemY, selectedIndex == i + 1);
            itemY += rowHeight;
        }

        drawCaption("挂机", "退出");
    }


}

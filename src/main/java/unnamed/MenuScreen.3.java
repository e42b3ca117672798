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
package unnamed;
import java.util.Vector;

// Tab screens of the menu: their layout, item grids, trade and storage panels, and the handling of taps on them.
public class MenuScreen extends BasePanel {
    public static final char[] symbols = {'+', '-', '*', '#', '/', ',', '%', ':'};
    /**
     * Left indents for up to nine stacked buttons: they grow to the middle row and shrink again,
     * so the column bows outward. Any loop that indexes this table by row or option stays within
     * nine entries.
     */
    private static final short[] menuOffsets = {11, 30, 45, 55, 62, 55, 45, 30, 11};
    public static final int[] colors = {16711680, 16101403, 16776960, 640000};
    /**
     * Source of the character, item, trade and text data read by every screen; all reads go
     * through this instance.
     */
    private GameCanvas game;
    Widget widget;
    public int mode;
    int offsetX;
    int offsetY;
    short panelX;
    /**
     * Skill-tree layout: one array per row, whose length is the number of cells in that row.
     * Cursor wrapping in drawSkillTree depends on these lengths.
     */
    byte[][] grid;
    /**
     * Per skill cell, [row][col][0] and [1] are x and y offsets from the screen centre to the
     * middle of that cell.
     */
    short[][][] attributeTable;
    public byte stage;
    /**
     * Set by drawSoundPrompt when the lower banner is tapped.
     */
    boolean dirty;

    /**
     * Character creation: a curved column of row labels, an option column beside the selected row
     * when it has several choices, and a mirrored side column at the right edge.
     */
    @Override
    public void drawCharacterCreation() {
        drawBackground2();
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
                    GameCanvas.clickResult = 131072;
                }
                game.creation.selectedRow = row;
                GameCanvas.selectionChanged = true;
            }
            if (game.creation.selectedRow == row) {
                Surface screen = GameCanvas.screen;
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
                        GameCanvas.clickResult = 131072;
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
                    GameCanvas.clickResult = 131072;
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
                GameCanvas.clickResult = 262144;
            } else if (GameCanvas.isInRect(GameCanvas.screenWidth * 3 / 4, GameCanvas.screenHeight * 2 / 3, GameCanvas.screenWidth / 4, GameCanvas.screenHeight / 3)) {
                GameCanvas.clickResult = 524288;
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
        ScrollState.startX = (GameStrings.settingOptions.length + 1) * setting_height;
        ScrollState.touchX = height;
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
                    GameCanvas.selectedItem = Item2.getItemFromVector(this.game.itemLists[tabIndex], index);
                }
                // A tap on a cell moves the cursor there and clears any shown message.
                if (GameCanvas.isInRect(cellX, cellY, this.slotSize, this.slotSize)) {
                    this.gridRow = row;
                    this.gridCol = col;
                    GameCanvas.clearMessage();
                }
                Item2 temp = Item2.getItemFromVector(this.game.itemLists[tabIndex], index);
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
                GameCanvas.clickResult = 131072;
            } else {
                this.gridCol = 0;
                this.gridRow = 3;
            }
        }
        if (this.drawTabButton("探险10次", 18, 50 + 35, 80, this.gridRow == 3 && this.gridCol == 1)) {
            if (this.gridCol == 1 && this.gridRow == 3) {
                GameCanvas.clickResult = 131072;
            } else {
                this.gridRow = 3;
                this.gridCol = 1;
            }
        }
        if (this.drawTabButton("探险30次", 18, 35 + 85, 80, this.gridRow == 3 && this.gridCol == 2)) {
            if (this.gridCol == 2 && this.gridRow == 3) {
                GameCanvas.clickResult = 131072;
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
                GameCanvas.clickResult = 131072;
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
                this.drawQualityPanel();
            }
            case 2 -> {
                this.drawBreedingPanel();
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
                    GameCanvas.clickResult = 131072;
                }
                this.selectedIndex = slot;
            }
            // The create button on an empty slot sets 131072 at once, without selecting the slot
            // first.
            if (slot >= this.game.charNames.length && this.drawTextButton("新建", halfColumn + columnWidth * slot, top + 190, 60, this.selectedIndex == slot)) {
                GameCanvas.clickResult = 131072;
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
            ScrollState.limitB = itemList.size() * item_increment;
            ScrollState.limitA = height;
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
                        GameCanvas.selectedItem = Item2.getItemFromVector(itemList, i);
                    }
                    Item2 temp = Item2.getItemFromVector(itemList, i);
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
        this.drawTextLine(GameStrings.subclassNames[Unit.categoryOf(GameCanvas.player.attrs[0])][0], GameCanvas.screenWidth / 2 - 133, GameCanvas.screenHeight / 2 + 30, this.textColor, 0, 33);
        this.drawTextLine(GameStrings.subclassNames[Unit.categoryOf(GameCanvas.player.attrs[0])][1], GameCanvas.screenWidth / 2 + 133, GameCanvas.screenHeight / 2 + 30, this.textColor, 0, 33);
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
                Item2 temp = Item2.getItemFromVector(this.game.bagItems, i++);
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
        this.drawCounter("(" + this.game.pageCounts[tabIndex] + "/" + this.game.itemLists[tabIndex].size() + ")", GameCanvas.screenWidth / 2, GameCanvas.screenHeight - 43, 33, 16777215);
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
        OtherPlayer partner = (OtherPlayer) GameCanvas.creatureTable.get("" + this.game.tradeTargetId);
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
                Item2 temp = Item2.getItemFromVector(this.game.tradeItems, i + 2);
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
                GameCanvas.clickResult = 262144;
            }
            y += rowStep / 2 + 10;
            for (int i = 0; i < 2; ++i) {
                Item2 temp = Item2.getItemFromVector(this.game.tradeItems, i);
                if (this.drawItemSlot(temp, "请添加交易物品", rightX, y, this.textColor, this.selectedIndex == i + 2, "NUM", null)) {
                    this.selectedIndex = i + 2;
                }
                // Each own item row has a place or take-back button, depending on whether the slot
                // is empty; a tap selects that row.
                if (this.handleTextButton(temp == null ? "放置" : "取回", GameCanvas.screenWidth / 2 + rightX - this.panelX - 20, y, 262144)) {
                    this.selectedIndex = i + 2;
                }
                if (this.selectedIndex == i + 2) {
                    GameCanvas.selectedItem = temp;
                }
                y += rowStep;
            }
            this.drawSlot(rightX, y, 0, GameData.getOrZero(this.game.tradeSlots, 0));
            if (this.handleTextButton("输入", GameCanvas.screenWidth / 2 + rightX - this.panelX - 20, y, 262144)) {
                this.selectedIndex = 4;
            }
            y += rowStep;
            this.drawSlot(rightX, y, 1, GameData.getOrZero(this.game.tradeSlots, 1));
            if (this.handleTextButton("输入", GameCanvas.screenWidth / 2 + rightX - this.panelX - 20, y, 262144)) {
                this.selectedIndex = 5;
            }
            // The trade button spans panelX pixels centred at mid-screen, seven-eighths down, and
            // selects slot 7.
            if (this.handleTextClick("交易", GameCanvas.screenWidth / 2 - this.panelX / 2, GameCanvas.screenHeight * 7 / 8, this.panelX, 262144)) {
                this.selectedIndex = 7;
            }
        }
    }
}

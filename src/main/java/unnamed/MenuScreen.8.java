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
package unnamed;

public class MenuScreen extends BaseScreen {

    public static final char[] symbols = new char[]{'+', '-', '*', '#', '/', ',', '%', ':'};

    public static final int[] colors = new int[]{16711680, 16101403, 16776960, 640000};

    private Game game;

    Widget widget;

    public int selection;

    int scrollOffset;

    int hoverIndex;

    /**
     * Left offset that drawChannel, drawSearch, drawTab, drawEmoteSelect and drawFilter add to the
     * x position of their content.
     */
    short panelX;

    byte[][] byteTable;

    short[][][] shortTable;

    public byte frame;

    boolean dirty;

    /**
     * Read only by isTouchBlocked, where it enables the bottom-left 140x150 pass-through region.
     */
    private boolean isExpanded;

    /**
     * Read only by isTouchBlocked, where it enables the bottom-right 200x200 pass-through region.
     */
    private boolean bottomRightVisible;

    /**
     * Forge tab for moving one item's attributes to another. It has three rows: the source slot
     * (index 0), the target slot (index 1) and the fee. The left caption and the transfer button
     * depend on which slots are filled.
     */
    public void drawSoulTransfer(int x, int y) {
        selectedIndex = MathUtil.clampInt(selectedIndex, 2);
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
        drawRowWithValue(x, y + 5, Race.feeLabel, game.upgradeFee + "", false);


        String message = "1:移魂能够将除鉴定属性之外的其他所有属性都从原装备转移到目标装备上，包括强化等级、宝石和提炼属性。/n";

        message = message + "2:只能从低级装备向高级装备移魂。/n";

        message = message + "3:只有同部位的装备之间才能进行移魂。/n";

        message = message + "4:最终的目标装备将被绑定。";

        // y is moved down by rowStep - 3 inside the call, so the message box starts just under the
        // fee row. Its size fills the rest of the screen, less a 20 px margin.
        drawMessageBox(message, x, y += rowStep - 3, Game.screenWidth - x - 20, Game.screenHeight - y - 20);
        drawCaption(actionLabel, "返回");

        // The transfer button shows only after a target is chosen. The request joins both item ids
        // after the fixed prefix with '&'; for example, ids 5 and 9 give "S:13462&0&5&9".
        if (game.targetEquip != null && handleTextButton("移魂", 18, Game.screenHeight / 8 + 50, 262144)) {
            Game.connection.sendRequest(Game.connection, "S:13462&0&" + game.selectedEquip.id + "&" + game.targetEquip.id);
        }
    }

    /**
     * Forge refinement tab. It shows a material slot, an equipment slot (index 0) and three option
     * rows (indices 1 to 3), then the coin cost. The left caption depends on whether the focused
     * option is still empty.
     */
    public void drawRefine(int x, int y) {
        selectedIndex = MathUtil.clampInt(selectedIndex, 3);

        if (game.selectedEquip == null) {
            selectedIndex = 0;
        }

        // Rows are a seventh of the screen height apart; on a 480 px screen that is 68 px.
        int rowStep = Game.screenHeight / 7;

        // The material slot is display-only and is never focusable. When an item is present, its
        // count is shown over one, as in "3/1".
        drawItemSlot(game.selectedItem, Race.refineLabels[0], x, y, normalColor, false, game.selectedItem != null ? (int) game.selectedItem.count + "/1" : null, (String) null);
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
                optionStr = game.optionNames[i].equals("") ? Race.refineLabels[1] : game.optionNames[i];
            }

            if (drawRowWithValue(x, totalHeight, Race.refineLabels[2], optionStr, false)) {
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
        return Game.isInRect(0, 0, 90, Game.screenHeight - 150) ? false
                : Game.pointerY >= 40 && Game.pointerY <= Game.screenHeight - 40
                ? Settings.getOption(2) == 0 && Game.isInRect(Game.screenWidth - 140, Game.screenHeight - 120, 140, 120) ? false
                : isExpanded && Game.isInRect(0, Game.screenHeight - 150, 140, 150) ? false
                : !bottomRightVisible || !Game.isInRect(Game.screenWidth - 200, Game.screenHeight - 200, 200, 200)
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
            game.stateBytes[m] = Game.player.attrs[m];
        }

        // Centres a 230 px tall grid area vertically. On a 480 px screen slotY is 125, and both
        // grids are drawn at y 122.
        int slotY = (Game.screenHeight - 230) / 2;
        drawPanel(110 - 5, 35, Game.screenWidth - 110 - 5, Game.screenHeight - 50);
        // The equipped grid (list 0) sits at x 110. The paged bag grid (list 1) sits 190 px to its
        // right.
        drawItemGrid(game.itemLists[0], 110, slotY - 3);
        drawPagedGrid(game.itemLists[1], 110 + 190, slotY - 3, true);


        // The menu depends on the state. With no selected slot it offers sort/back. With the
        // inventory open it offers insert. On tab 0 it offers unequip/sort. Otherwise the choices
        // are picked by the selected slot's type, and any other type gets discard/sort.
        String selected;
        if (Game.selectedSlot == null) {
            drawCaption("整理", "返回");
        } else {
            selected = null;

            if (Game.inventoryOpen) {
                drawCaption("插入", "返回");
            } else {

                if (activeTab == 0) {
                    selected = selectListItem(new String[]{"卸下", "整理"}, "返回");
                } else if (Game.selectedSlot.type == 1) {
                    selected = selectListItem(new String[]{"装备", "对比", "丢弃", "整理"}, "返回");
                } else if (Game.selectedSlot.type == 0) {
                    selected = selectListItem(new String[]{"使用", "丢弃", "整理"}, "返回");
                } else if (Game.selectedSlot.type == 3) {
                    selected = selectListItem(new String[]{"合成", "丢弃", "整理"}, "返回");
                } else if (Game.selectedSlot.type == 4) {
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
        activeTab = MathUtil.clampInt(activeTab, game.tradeView.messages.length - 1);
        int chatHeight;
        int step;

        // The expanded height is lineHeight times the shown line count plus 4. For example,
        // lineHeight 20 with a 5-line message gives 3 lines and step 64. An index past the list
        // end gives step 0.
        if (selectedIndex < game.tradeView.messages[activeTab].size()) {
            game.tradeView.selectedMessage = (ChatMessage) game.tradeView.messages[activeTab].elementAt(selectedIndex);
            chatHeight = Math.min(3, game.tradeView.selectedMessage.lines.length);
            step = Game.lineHeight * chatHeight + 4;
        } else {
            chatHeight = 0;
            step = 0;
        }

        int labelY = titleHeight + 3;
        drawSingleLine(Race.chatTitle, true);
        Game.applyTheme(false);
        int listHeight = Game.screenHeight - labelY - 30;
        layoutRows(labelY, listHeight);
        int listY = labelY;
        int numChats = game.tradeView.messages[activeTab].size();
        // Passes the visible height and the total content height (numChats * step) to
        // ScrollPhysics as its list limits.
        ScrollPhysics.listLimitA = listHeight;
        ScrollPhysics.listLimitB = numChats * step;
        int listLeft = panelX + 10;
        int listWidth = Game.screenWidth - listLeft - 35;
        listY += 7;

        for(int i = 0; i < numChats; ++i) {
            int itemY = Game.listOffset + listY + rowHeight * i;

            // Rows below the selected one are pushed down by step - rowHeight to make room for the
            // expanded entry. With rowHeight 24 and step 64, each later row moves 40 px.
            if (i > selectedIndex) {
                itemY += step - rowHeight;
            }

            // Only rows inside the visible band are drawn or hit-tested. Rows scrolled off the top
            // or past the bottom margin are skipped.
            if (rowHeight / 2 + itemY > listY && itemY < Game.screenHeight - 10 - rowHeight) {
                ChatMessage chatMsg = (ChatMessage) game.tradeView.messages[activeTab].elementAt(i);

                if (i == selectedIndex) {
                    drawSelectionBox(listLeft, itemY - 5, listWidth, step + 4);

                    if (Game.isInRect(listLeft, itemY - 2, listWidth + 10, step)) {
                        // A tap inside the expanded message posts the same pending action that a
                        // tap on the name field posts in drawNameInput.
                        Game.pendingAction = 131072;
                    }

                    drawTextLines(chatMsg.lines, listLeft + 5, itemY, Game.lineHeight, chatHeight, normalColor);
                } else {
                    String firstLine = chatMsg.lines[0];

                    if (chatMsg.lines.length > 1) {
                        firstLine = firstLine.substring(0, firstLine.length() - 0) + "...";
                    }

                    drawTextLine(firstLine, listLeft + 5, itemY, normalColor);

                    // A tap on a collapsed row makes it the selected row, so it expands on the
                    // next frame.
                    if (Game.isInRect(listLeft, itemY, listWidth, rowHeight)) {
                        if (i == selectedIndex) {
                            Game.pendingAction = 131072;
                        } else {
                            selectedIndex = i;
                        }
                    }
                }
            }
        }

        // The lower scroll bound is capped at 0, so a list shorter than the viewport cannot
        // scroll.
        Game.listScroll = clampScroll(Game.listScroll, Math.min(0, listHeight - (numChats - 1) * rowHeight - 5 - step));
        Game.applyTheme(true);

        String action;
        // The bottom controls depend on the selection. With no message there is a speak caption.
        // On a channelOrder entry of 2, a profile caption appears only when senderInfo is
        // non-empty. Any other channel gets a command menu and returns before drawCaption.
        if (game.tradeView.selectedMessage == null) {
            action = "频道发言";
        } else if (ChatBox.channelOrder[activeTab] == 2) {
            if (game.tradeView.selectedMessage.senderInfo != null && game.tradeView.selectedMessage.senderInfo.length >= 1) {
                action = "查看资料";
            } else {
                action = null;
            }
        } else {
            // Tab 0 picks its menu from the index of the message's own channel in channelOrder. If
            // no channel matches, nothing is drawn below the list.
            if (activeTab == 0) {
                for(int i = 0; i < ChatBox.channelOrder.length; ++i) {
                    if (game.tradeView.selectedMessage.channel == ChatBox.channelOrder[i]) {
                        String actionChoice = selectListItem(Race.channelMenus[i], null);
                        game.tradeView.handleMenuCommand(actionChoice);
                        return;
                    }
                }

                return;
            }

            action = selectListItem(Race.channelMenus[activeTab], null);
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
        selectedIndex = MathUtil.clampInt(selectedIndex, 3);
        selectedFirst = MathUtil.clampInt(selectedFirst, game.itemLists[0].size() - 1);
        selectedSecond = MathUtil.clampInt(selectedSecond, game.itemLists[1].size() - 1);
        selectedThird = MathUtil.clampInt(selectedThird, 3);
        game.stateBytes[5] = MathUtil.clampInt(game.stateBytes[5], game.itemLists[2].size() - 1);
        drawSingleLine("美容师", false);
        // This is the x centre of the preview and the rows, two fifths of the width; an 800 px
        // screen gives 320.
        int numColumns = Game.screenWidth * 2 / 5;
        // The sprite id is unsigned attrs[0] + 14 + 3 * attrs[1]. For example, 5 and 1 give 22.
        Sprite curSprite = loadSprite(ByteUtil.unsigned(Game.player.attrs[0]) + 14 + Game.player.attrs[1] * 3);
        ImageLoader.drawImage(Game.screen, curSprite, Game.screenWidth - 20, Game.screenHeight / 8, 24);
        if (drawToggle(loadSprite(135), selectedIndex == 3, numColumns - 250 / 2, 150 - 30, 250)) {
            selectedIndex = 3;
        }

        // Local mode draws a cursor in place of positioning sprite 2210.
        if (Game.isLocalMode()) {
            drawCursor(Game.screenWidth / 2, 150);
        } else {
            SpriteRegistry.positionSprite(Game.loadSpriteById(2210), numColumns, 150);
        }

        SpriteRegistry.updateSpriteLayers(SpriteRegistry.animations[game.stateBytes[1]], numColumns, 150, game.attrValues, selectedThird == 1, game.stateBytes);
        SpriteRegistry.advanceFrames(SpriteRegistry.animations[game.stateBytes[1]], game.attrValues);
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

        SpriteRegistry.setFrames(SpriteRegistry.animations[game.stateBytes[1]], game.attrValues, numColl);
        int rowY = Game.screenHeight / 8;
        // The cost is rebuilt from zero each frame, so it always matches the current picks.
        game.totalCost = 0;
        int slotY = 150 + 40;
        Equipment cur = null;

        // i is advanced at the end of the body while slotY moves in the loop header. Rows 0 and 1
        // write the chosen item id into stateBytes[7] and [3]. Row 2 uses stateBytes[5] itself as
        // the list index.
        for(int i = 0; i < 3; slotY += rowY) {
            if (drawFramedButton(selectedIndex == i, numColumns - 100 + 20, slotY + 3, 100 + 60)) {
                selectedIndex = i;
            }

            switch(i) {
                case 0:
                    cur = (Equipment)game.itemLists[i].elementAt(selectedFirst);
                    game.stateBytes[7] = (byte)cur.id;
                    if (game.stateBytes[7] != game.originalState[i]) {
                        game.totalCost += cur.price;
                    }
                    break;
                case 1:
                    cur = (Equipment)game.itemLists[i].elementAt(selectedSecond);
                    game.stateBytes[3] = (byte)cur.id;
                    if (game.stateBytes[3] != game.originalState[i]) {
                        game.totalCost += cur.price;
                    }
                    break;
                case 2:
                    cur = (Equipment)game.itemLists[i].elementAt(game.stateBytes[5]);
                    if (game.stateBytes[5] != game.originalState[i]) {
                        game.totalCost += cur.price;
                    }
            }

            drawTextButton(cur.name, numColumns, slotY - 2, 100, selectedIndex == i);
            ++i;
        }

        drawRowWithValue(Game.screenWidth / 4, titleHeight, "费用:", game.totalCost + " κ009", false);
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
        int panelHeight = Game.screenHeight - labelY - 30;
        int visibleCount = layoutRows(labelY, panelHeight);
        labelY += 5;
        // This local rowHeight hides the field of the same name and splits the panel evenly over
        // the rows from layoutRows. For example, a 444 px panel with 6 rows gives 73 px.
        int rowHeight = (panelHeight - 6) / visibleCount;
        drawSideLabel(Race.searchLabels[0], panelX + 25, labelY, 20, selectedIndex == 0 ? highlightColor : normalColor);
        int separatorX = panelX + 25 + 50;
        int valueLeft = Game.screenWidth / 2;
        int valueRight = rowHeight / 2;
        drawLabelPair(separatorX, labelY, valueLeft, valueRight, normalColor, normalColor);
        drawSideLabel(Game.instance.searchKeyword, panelX + 80, labelY, 20, highlightColor);

        for(int i = 0; i < Race.searchOptions.length; ++i) {
            labelY += rowHeight;
            // Column 0 of each searchOptions row holds its label, so the selection is shifted by
            // one. Selection 0 reads column 1.
            int skinId = Game.instance.selections[i + 1] + 1;
            String skinName = Race.searchOptions[i][skinId];
            drawLabeledRow(Race.searchOptions[i][0], skinName, panelX + 25, labelY + 5, selectedIndex == i + 1);
        }

        drawCaption("搜索", "返回");
    }

    /**
     * Character creation. It lets the user pick one of three classes and a two-way choice kept in
     * selectedSecond, previews an animated sprite and shows the class description.
     */
    @Override
    public void drawNameInput() {
        Sprite imgTitle = loadSprite(29);
        ImageLoader.drawImage(Game.screen, imgTitle, Game.screenWidth / 2, Game.screenHeight / 2, 3);
        drawTitleBar();
        String nameLabel = game.nameText != null && game.nameText.length() >= 1 ? game.nameText : "输入昵称";
        // A tap on the name field focuses index 2 and posts a pending action in the same frame.
        if (drawNameField(nameLabel)) {
            selectedIndex = 2;
            Game.pendingAction = 131072;
        }

        drawArrowButton(Game.screenWidth / 2, 50, 1);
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
        game.stateBytes[0] = selectedFirst;
        game.stateBytes[1] = selectedSecond;
        game.stateBytes[2] = 0;
        game.stateBytes[3] = 0;
        game.stateBytes[7] = 0;
        game.stateBytes[5] = 0;
        SpriteRegistry.positionSprite(Game.loadSpriteById(2210), Game.screenWidth / 2, spriteY);
        SpriteRegistry.updateSpriteLayers(SpriteRegistry.animations[selectedSecond], Game.screenWidth / 2, spriteY, game.attrValues, false, game.stateBytes);
        // When an animation finishes, the frame set changes. If it was class * 6 + 9 it moves to
        // class * 6 + 12; otherwise it picks class * 6 + 9 or 0 at random. For class 2 that is 21,
        // then 24.
        if (SpriteRegistry.advanceFrames(SpriteRegistry.animations[selectedSecond], game.attrValues)) {
            if (game.attrValues[0] == game.stateBytes[0] * 6 + 9) {
                SpriteRegistry.setFrames(SpriteRegistry.animations[selectedSecond], game.attrValues, (short) (game.stateBytes[0] * 6 + 12));
            } else {
                SpriteRegistry.setFrames(SpriteRegistry.animations[selectedSecond], game.attrValues, (short) (Geometry.randomRange(0, 1) == 0 ? game.stateBytes[0] * 6 + 9 : 0));
            }
        }

        int startX = Game.screenWidth / 6;

        for(int i = 0; i < 3; ++i) {
            // Class buttons sit at two, three and four sixths of the height. A 480 px screen puts
            // them at 160, 240 and 320.
            int menuY = Game.screenHeight * (i + 2) / 6;
            if (drawTextButton(Race.classNames[i], startX, menuY, 120, game.stateBytes[0] == i)) {
                selectedIndex = 0;
                selectedFirst = (byte)i;
            }

            drawTile(startX - 120 / 2 + 17, menuY + 4, 0, i, 17);
            drawTile(startX + 120 / 2 - 17, menuY + 4, 0, i, 17);
        }

        int descWidth = Game.tHeight * 6 + 20;
        int descX = Game.screenWidth - startX - descWidth / 2;
        drawFrame(descX, Game.screenHeight / 3 - 5, descWidth, Game.screenHeight / 2 - 20);
        drawDescription(Race.classDescriptions[game.stateBytes[0]], descX + 10, Game.screenHeight / 3, descWidth - 20, Game.screenHeight / 2 - 10, normalColor);
        if (drawToggle(loadSprite(135), true, Game.screenWidth / 2 - 250 / 2, Game.screenHeight / 4, 250)) {
            selectedIndex = 0;
        }

        int sliderY = spriteY + 50;
        // The returned value replaces selectedSecond, and the wrap at the top of the next frame
        // keeps it in range.
        selectedSecond = drawPercent(Game.screenWidth / 2, sliderY, game.stateBytes[1]);
        drawCaption("新建", (String) null);
    }

    /**
     * Target frame for the current action target. It finds the target by GameRole.actionType and
     * draws a head icon with level and health.
     */
    @Override
    public void drawTarget() {
        int targetX = Game.screenWidth / 2 - 40;
        String targetName = null;
        int levelNum = 0;
        short headId = 1;
        int nameColor = 16776960;
        byte healthPct = 100;

        switch(GameRole.actionType) {
            case 1:
                // Players are looked up by the decimal string of the target id. A missing player
                // clears the target and draws nothing.
                OtherPlayer targetPlayer = (OtherPlayer)Game.creatureTable.get("" + GameRole.actionTarget);
                if (targetPlayer == null) {
                    GameRole.clearTarget();
                    return;
                }

                targetName = targetPlayer.name;
                healthPct = targetPlayer.hpPercent;
                headId = targetPlayer.headId;
                levelNum = ByteUtil.unsigned(targetPlayer.attrs[0]);
                targetPlayer.drawNameLabel(targetX, 30 + 18);
                nameColor = 16776960;
                break;
            case 2:
                // The monster and npc cases check the array, the bounds and the entry before use;
                // if a check fails, targetName stays null and nothing is drawn.
                if (Monster.monsters != null && GameRole.actionTarget < Monster.monsters.length && Monster.monsters[GameRole.actionTarget] != null) {
                    Monster targetMonster = Monster.monsters[GameRole.actionTarget];
                    targetMonster.drawSprite(targetX + 28, 30 - 3, 33);
                    targetName = targetMonster.name;
                    healthPct = targetMonster.hpPercent;
                    headId = targetMonster.headId;
                    targetMonster.drawNameLabel(targetX, 30 + 18);
                    nameColor = 16711680;
                    levelNum = 14;
                }
                break;
            case 3:
            default:
                break;
            case 4:
                if (Game.npcs != null && GameRole.actionTarget < Game.npcs.length && Game.npcs[GameRole.actionTarget] != null) {
                    Npc targetNpc = Game.npcs[GameRole.actionTarget];
                    targetNpc.drawIcon(targetX + 28, 30 - 3, 33, true);
                    targetName = targetNpc.name;
                    nameColor = 16776960;
                    levelNum = 13;
                }
                break;
            case 5:
                ResourceItem targetCol = Game.findOrCreateCollectible(GameRole.actionTarget, false);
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
                int anchor = 36;
                drawCenteredText(targetName, targetX - 2, 30 + 2, anchor, nameColor);
            }
        }

    }

    /**
     * Forge panel. It dispatches on activeTab to one of five sub-panels; any other tab draws only
     * the title.
     */
    @Override
    public void drawTab() {
        drawSingleLine(Race.forgeTitle, false);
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
        fillBackground(0, 0, Game.screenWidth, Game.screenHeight, 0);
        Sprite imgBtn;
        if (Game.instance.quitPrompt) {
            drawCenteredText("确定退出?", Game.screenWidth / 2, Game.screenHeight / 2, 33, 16777215);
            imgBtn = loadSprite(212);
            ImageLoader.drawImage(Game.screen, imgBtn, 0, Game.screenHeight, 36);
            imgBtn = loadSprite(211);
            ImageLoader.drawImage(Game.screen, imgBtn, Game.screenWidth, Game.screenHeight, 40);
            // Both prompts share the same hit regions, each a quarter of the width wide in the
            // bottom third. On an 800x480 screen the left region covers x 0 to 200 and y 320 to
            // 480 and posts one action; the mirrored right region posts the other.
            if (Game.isInRect(0, Game.screenHeight * 2 / 3, Game.screenWidth / 4, Game.screenHeight / 3)) {
                Game.pendingAction = 262144;
            } else if (Game.isInRect(Game.screenWidth * 3 / 4, Game.screenHeight * 2 / 3, Game.screenWidth / 4, Game.screenHeight / 3)) {
                Game.pendingAction = 524288;
            }
        } else {
            Sprite imgFrame = loadSprite(217);
            ImageLoader.drawImage(Game.screen, imgFrame, Game.screenWidth / 2, Game.screenHeight / 2, 3);

            for(int i = 0; i < Race.exitMessages.length; ++i) {
                int textY = Game.screenHeight / 2 + (i - 1) * Game.lineHeight;
                drawCenteredText(Race.exitMessages[i], Game.screenWidth / 2, textY, 33, 16777215);
            }

            imgBtn = loadSprite(218);
            ImageLoader.drawImage(Game.screen, imgBtn, 0, Game.screenHeight, 36);
            imgBtn = loadSprite(215);
            ImageLoader.drawImage(Game.screen, imgBtn, Game.screenWidth, Game.screenHeight, 40);
            if (Game.isInRect(0, Game.screenHeight * 2 / 3, Game.screenWidth / 4, Game.screenHeight / 3)) {
                Game.pendingAction = 262144;
            } else if (Game.isInRect(Game.screenWidth * 3 / 4, Game.screenHeight * 2 / 3, Game.screenWidth / 4, Game.screenHeight / 3)) {
                Game.pendingAction = 524288;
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
        game.tradeView.emoteColumns = 7;
        // Column width and row height split the free area evenly. The +half offsets centre each
        // tile in its cell.
        int cellWidth = (Game.screenWidth - 30 - baseX) / game.tradeView.emoteColumns;
        int cellHeight = (Game.screenHeight - baseY - 30) / 3;
        int startY = baseY + cellHeight / 2;
        int startX = baseX + cellWidth / 2;

        for(int r = 0; r < 3; ++r) {
            for(int c = 0; c < game.tradeView.emoteColumns; ++c) {
                int cellX = c * cellWidth + startX;
                int cellY = r * cellHeight + startY;
                // The tile index runs row by row, so row 1, column 2 is emote 9.
                drawTile(cellX, cellY, 3, game.tradeView.emoteColumns * r + c, 20);
                // Hit-testing uses a touchSize square measured from the cell centre, not the whole
                // cell.
                if (Game.isInRect(cellX, cellY, Game.touchSize, Game.touchSize)) {
                    game.tradeView.emoteColumn = (byte)c;
                    game.tradeView.emoteRow = (byte)r;
                }

                if (game.tradeView.emoteColumn == c && game.tradeView.emoteRow == r) {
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
        selectedIndex = MathUtil.clampInt(selectedIndex, Race.autoOptionNames.length);
        // The filter row allows one more step than there are ids, because its value 0 means all.
        // Option rows allow their value count minus one.
        int currentMax = selectedIndex == 0 ? game.filterIds.length : Race.autoOptionValues[selectedIndex - 1].length - 1;
        game.selections[selectedIndex] = MathUtil.clampInt(game.selections[selectedIndex], currentMax);
        drawSingleLine(Race.autoLabels[0], false);
        int panelW = panelX + 25;
        int panelH = Game.screenWidth - 20 - panelW;
        int startY = titleHeight + 3;
        int rowHeight = Game.screenHeight / 10;
        drawTabBar(0);
        drawCenteredText(Race.autoLabels[1], panelW + panelH / 2, startY, 17, normalColor);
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
        int listHeight = Game.screenHeight - listY - 20;
        drawPanel(panelW, listY, panelH, listHeight);
        int itemY = listY + 10;

        for(int i = 0; i < Race.autoOptionNames.length; ++i) {
            // A stored selection past the end of its value list is reset to the first value.
            if (game.selections[i + 1] >= Race.autoOptionValues[i].length) {
                game.selections[i + 1] = 0;
            }

            // Hovering a row focuses it. Drawing with the row's value still happens each frame.
            if (Game.isInRect(panelW, itemY, Game.screenWidth - 20, Game.lineHeight)) {
                selectedIndex = i + 1;
            }

            drawLabeledRow(Race.autoOptionNames[i], Race.autoOptionValues[i][game.selections[i + 1]], panelW + 50, itemY, selectedIndex == i + 1);
            itemY += rowHeight;
        }

        drawCaption("挂机", "退出");
    }

}

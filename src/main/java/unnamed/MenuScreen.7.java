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
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

public class MenuScreen extends BasePanel {
    public static final char[] symbols = {'+', '-', '*', '#', '/', ',', '%', ':'};
    public static final int[] colors = {16711680, 16101403, 16776960, 640000};
    /**
     * Set from GameCanvas.instance in initLayout and null until then, so any draw method that
     * dereferences it needs initLayout to have run.
     */
    private GameCanvas game;
    ColorKeyImage helper;
    public int selection;
    int scrollOffset;
    int hoverIndex;
    /**
     * Fixed at 110 by initLayout. Text buttons are shifted left by panelX / 2 and back by 12,
     * which puts them 43 pixels left of the anchor.
     */
    short panelX;
    byte[][] grid;
    short[][][] attributeTable;
    /**
     * Holds screenWidth / 8 from initLayout, e.g. 100 for an 800 wide screen. The byte cast keeps
     * it exact only while that quotient is at most 127. drawConfirmPage uses frame - 20 as its
     * left margin.
     */
    public byte frame;
    boolean dirty;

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
                GameCanvas.pressedKey = 524288;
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
            if (checkLabeledButton((int) optionValue + "/4", GameCanvas.screenWidth / 2, materialY, width - 60, focusIndex == 0)) {
                focusIndex = 0;
            }
            int rateY = rowHeight + materialY;
            // The rate grows by 25 per material: 2 gives 50 %, 3 gives 75 % and 4 gives 100 %.
            drawLabel("当前合成成功率为:  " + optionValue * 25 + " %", textX, rateY, 20, textColor);
            int amountLabelY = rateY + rowHeight;
            drawLabel("要一次性合成的数量:", textX, amountLabelY, 20, textColor);
            int amountY = amountLabelY + rowHeight;
            // Integer division counts whole batches: a stack of 10 at 3 per attempt allows 3.
            int maxBatches = GameCanvas.selectedItem.quantity / optionValue;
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
            handleTextButton("合成", GameCanvas.screenWidth / 2 - panelX / 2 + 12, buttonY - 5, 262144);
        }
    }

    public void drawHighlight(int x, int y) {
        // Draws icon 2209 centred in an iconSize square shifted by 2 pixels. A touch anywhere in
        // that square posts 131072, the code the enhance panel's action button also posts.
        IconPainter.draw(GameCanvas.getIcon(2209), GameCanvas.iconSize / 2 + x + 2, GameCanvas.iconSize / 2 + y + 2);
        if (GameCanvas.isPointerIn(x, y, GameCanvas.iconSize, GameCanvas.iconSize)) {
            GameCanvas.pressedKey = 131072;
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
        GameImage arrow = getImage(24);
        // Each arrow is passed its own key code, giving left, right, up and down arrows around the
        // amount field.
        drawArrow(arrow, centerX - fieldWidth / 2 - 20 - bounce, fieldY + 10, 32768);
        drawArrow(arrow, fieldWidth / 2 + centerX + 20 + bounce, fieldY + 10, 65536);
        drawArrow(arrow, centerX, fieldY - 30 - bounce, 8192);
        drawArrow(arrow, centerX, fieldY + 50 + bounce, 16384);
        fieldY += 40;
        // OK and cancel sit at one third and two thirds of the width, shifted by the usual panelX
        // / 2 - 12.
        handleTextButton("确定", GameCanvas.screenWidth / 3 - panelX / 2 + 12, fieldY, 262144);
        handleTextButton("取消", GameCanvas.screenWidth * 2 / 3 - panelX / 2 + 12, fieldY, 524288);
    }

    public void drawHoverBox(int x, int y) {
        // Uses the same layout and key code as drawHighlight; only the icon differs.
        IconPainter.draw(GameCanvas.getIcon(2213), GameCanvas.iconSize / 2 + x + 2, GameCanvas.iconSize / 2 + y + 2);
        if (GameCanvas.isPointerIn(x, y, GameCanvas.iconSize, GameCanvas.iconSize)) {
            GameCanvas.pressedKey = 131072;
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
        if (game.tradeView != null && game.tradeView.drawAt(y + 2)) {
            y += 14;
        }
        if (GameCanvas.player.hasSinValue()) {
            drawOutlinedText("罪恶值:" + GameCanvas.player.sinValue, GameCanvas.screenWidth - 5, y, paletteColor(11), paletteColor(8), 24, false);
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
                if (GameCanvas.minimapImage != null) {
                    imageHeight = GameCanvas.minimapImage.getHeight();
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
                    int playerCol = GameCanvas.player.posX / ScreenInfo.pixelSize;
                    int playerRow = GameCanvas.player.posY / ScreenInfo.pixelSize;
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
                    GameCanvas.clipRegion.set(mapX, 0, 100);
                    GraphicsUtil.drawImageRegion(GameCanvas.screen, GameCanvas.minimapImage, mapX + 1 - offsetX, 0 + 1 - offsetY, 100 - 2, viewHeight - 1, 0, mapX + 1, 0 + 1, 20);
                    // In game state 4, a tap below the top 30 pixel strip clears the pointer and
                    // sends S:13015&0&1. The strip itself is the show/hide toggle handled further
                    // down.
                    if (GameCanvas.gameState == 4 && GameCanvas.isPointerIn(mapX + 1, 30, 100 - 2, viewHeight - 31)) {
                        GameCanvas.clearPointer();
                        GameCanvas.connection.sendCommand(GameCanvas.connection, "S:13015&0&1");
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
                                int dotX = GameCanvas.mapMarkers[index].cell % GameCanvas.map.getColumns() * 3 + offsetX;
                                int dotY = GameCanvas.mapMarkers[index].cell / GameCanvas.map.getColumns() * 3 + offsetY;
                                if (dotX >= mapX && dotY >= 0 && dotX <= mapX + 100 && dotY <= 0 + viewHeight) {
                                    int color = 16776960;
                                    switch (GameCanvas.mapMarkers[index].type) {
                                        case 0:
                                            color = 16776960;
                                            break;
                                        case 2:
                                            color = 16711935;
                                            break;
                                    }
                                    fillRect(dotX, dotY, 3, 3, color);
                                    if (GameCanvas.mapMarkers[index].type >= 0 && GameCanvas.mapMarkers[index].type <= 3) {
                                        GameImage markerIcon = GameCanvas.loadSprite(0, GameCanvas.mapMarkers[index].type + 3);
                                        GraphicsUtil.drawImage(GameCanvas.screen, markerIcon, dotX, dotY, 3);
                                    }
                                }
                            }
                        }
                    }
                    if (MonsterManager.monsters != null) {
                        for (int index = 0; index < MonsterManager.monsters.length; index++) {
                            if (MonsterManager.monsters[index] != null && MonsterManager.monsters[index].checkTarget(false)) {
                                // Multiplying by 3 before dividing by pixelSize keeps sub-cell
                                // precision, unlike the cell-based exit and marker dots.
                                int dotX = MonsterManager.monsters[index].posX * 3 / ScreenInfo.pixelSize + offsetX;
                                int dotY = MonsterManager.monsters[index].posY * 3 / ScreenInfo.pixelSize + offsetY;
                                if (dotX >= mapX && dotY >= 0 && dotX <= mapX + 100 && dotY <= 0 + viewHeight) {
                                    fillRect(dotX, dotY, 3, 3, 16711680);
                                }
                            }
                        }
                    }
                    Enumeration enumeration = GameCanvas.creatureTable.elements();
                    while (enumeration.hasMoreElements()) {
                        Actor actor = (Actor) enumeration.nextElement();
                        // Only creatures with hp above 0 are plotted, each coloured by its
                        // relation to the player.
                        if (actor.hp > 0) {
                            int dotX = actor.posX * 3 / ScreenInfo.pixelSize + offsetX;
                            int dotY = actor.posY * 3 / ScreenInfo.pixelSize + offsetY;
                            if (dotX >= mapX && dotY >= 0 && dotX <= mapX + 100 && dotY <= 0 + viewHeight) {
                                int color = GameCanvas.player.relationColor(actor);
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
                    GameCanvas.clipRegion.set(0, 0, 0);
                    GraphicsUtil.drawImage(GameCanvas.screen, getImage(38), GameCanvas.screenWidth - 10, 0, 24);
                } else {
                    // With the minimap hidden the text starts at the top and is moved down 24
                    // pixels further on.
                    infoY = 0;
                }
                GraphicsUtil.drawImage(GameCanvas.screen, getImage(39), GameCanvas.screenWidth + 3, 0, 24);
                if (GameCanvas.map.titleImage != null) {
                    GraphicsUtil.drawImage(GameCanvas.screen, GameCanvas.map.titleImage, GameCanvas.screenWidth - getImage(39).getWidth() / 2, 25, 33);
                }
                // A tap on the top 30 pixel strip flips setting bit 2 and applies the packed
                // settings. This runs whether the map is shown or hidden, so the strip toggles
                // both ways.
                if (GameCanvas.gameState == 4 && GameCanvas.isPointerIn(mapX + 1, 0, 100 - 2, 30)) {
                    Settings.setBits(2, 1 - Settings.getBits(2));
                    Settings.applyPacked();
                }
                drawNumber(GameCanvas.screenWidth - 145, 35);
                int coordX = GameCanvas.screenWidth - 67;
                if (Settings.getBits(2) == 1) {
                    infoY += 24;
                }
                GameImage digits = getImage(36);
                // Width / 10 is taken as one digit's width, so the digits image is split into ten
                // equal glyphs.
                int digitWidth = digits.getWidth() / 10;
                // X is shown as cell + 1, while Y is shown as the plain cell number.
                GraphicsUtil.drawNumber(GameCanvas.screen, digits, GameCanvas.player.posX / ScreenInfo.pixelSize + 1, coordX - digitWidth * 2, infoY, digitWidth, 20);
                drawOperatorKey(',', coordX + 3, infoY, 17);
                GraphicsUtil.drawNumber(GameCanvas.screen, digits, GameCanvas.player.posY / ScreenInfo.pixelSize, coordX + digitWidth, infoY, digitWidth, 20);
                int statusY = infoY + 10;
                if (GameCanvas.gameState == 4) {
                    if (game.mailEnabled) {
                        int mailX = GameCanvas.screenWidth - 125;
                        if (drawIconButton(getImage(18), GameCanvas.loadSprite(0, 7), mailX, 55, 0)) {
                            // Remote mail needs vipLevel above 1; other players get a toast
                            // instead of the request.
                            if (GameCanvas.player.vipLevel > 1) {
                                GameCanvas.connection.sendCommand(GameCanvas.connection, "S:13211");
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
            game.selectedRow = MathUtil.clampInt(game.selectedRow, items.size());
            int rowStep = rowHeight + 1;
            int rowX = panelX + 10;
            // The scroll limits are the visible height rounded down to whole rows and the total
            // content height. With 400 visible pixels and a step of 41, the view holds 9 rows, or
            // 369 pixels.
            ScrollArea.limitX1 = visibleHeight / rowStep * rowStep;
            ScrollArea.limitX2 = items.size() * rowStep;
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
        selectedSlot = MathUtil.clampInt(selectedSlot, game.protectionPrice > 0 ? 3 : 2);
        if (game.targetEquipment == null) {
            selectedSlot = 0;
        }
        int materialY = y - 10;
        Item material = Item.getItemFromVector(game.enhanceMaterials, 0);
        drawItemSlot(material, GameTexts.enhanceSlotLabels[0], x, materialY, textColor, false, material != null ? (int) material.quantity + "/1" : null, null);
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
            GameCanvas.pressedKey = 131072;
        }
        String boostLabel = GameTexts.enhanceSlotLabels[1];
        Item boostItem = Item.getItemFromVector(game.enhanceMaterials, 1);
        // Shows the boost item's name with boostCount out of four, or the placeholder label when
        // no boost item is loaded.
        if (checkLabeledButton(boostItem != null ? boostItem.getDisplayName() + " " + (int) game.boostCount + "/4" : boostLabel, x * 2 - 10, boostY, (x - 20) * 2, selectedSlot == 2)) {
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
            drawSlot(x - 10 + TextMetrics.measureWidth("追加保护"), rowY - 3, 1, game.protectionPrice);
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
    public void drawTitleBar() {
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
                IconPainter.drawAnchored(GameCanvas.getIcon(game.iconId), GameCanvas.screenWidth - left - 50, textY + 70, 2);
            }
        }
    }

    public void drawCraftOptions(int x, int y) {
        // Slot 0 is the equipment and slots 1 to 3 are the three sockets.
        selectedSlot = MathUtil.clampInt(selectedSlot, 3);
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
            String hint = game.socketTypes != null ? "可嵌入" + GameTexts.socketTypeNames[game.socketTypes[socket]] : "";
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
        GameCanvas.screenWidth = ScreenInfo.getScreenWidth();
        GameCanvas.screenHeight = ScreenInfo.getScreenHeight();
        // pixelSize 32 sets the pixel-to-cell scale that the minimap divides by.
        ScreenInfo.pixelSize = 32;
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
        int columnWidth = Math.max(35, GameCanvas.screenWidth / 12);
        gridLeft = GameCanvas.screenWidth - columnWidth * 3 - 20;
        // The ready flag is set last, after every size above is in place.
        GameCanvas.layoutReady = true;
    }

    public void drawProtectOptions(int x, int y) {
        // Slot 0 is the equipment and slots 1 to 4 are the four attribute rows.
        selectedSlot = MathUtil.clampInt(selectedSlot, 4);
        if (game.targetEquipment == null) {
            selectedSlot = 0;
        }
        int spacing = GameCanvas.screenHeight / 9;
        Item card = Item.getItemFromVector(game.identifyCards, selectedSlot - 1);
        drawItemSlot(card, "鉴定卡(自动)", x, y - 5, textColor, false, card != null ? (int) card.quantity + "/1" : null, null);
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
            if (drawRowWithValue(x, rowY, "效果", game.identifyEffects != null ? game.identifyEffects[row] : null, false)) {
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
                actionLabel = row == game.identifiedCount && game.targetEquipment.attributeCount > game.identifiedCount + 1 ? "鉴定" : null;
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
}

/*
 * Runs the client screen for gem mining. load reads the selected miner, the silver and copper
 * balances, a luck value, five per-miner counts and a list of name/image pairs, then switches to
 * state 331. draw() renders five miner buttons with their counts, a column of action buttons, a
 * summon image showing luck, a grid of the received items and two balance bars. It turns taps into
 * requests through onButton and sendMine. Leaving by the right soft key empties the item list.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

public class GemMining {

    private static GemMining instance;

    /**
     * Five miner names; index i pairs with iconNames[i], counts[i] and the miner button in row i.
     */
    private static final String mineNames[] = {
            "见习矿工", "中级矿工", "高级矿工", "资深矿工", "御用矿工"
    };

    /**
     * The index is the button id passed to onButton. The null entry draws no button and leaves a
     * gap in the column.
     */
    private static final String actionNames[] = {
            "充值", "金币商人", null, "宝石镶嵌", "全部拾取", "一键开采"
    };

    private static final String iconNames[] = {
            BasePanel.getText(11), BasePanel.getText(4), BasePanel.getText(2), BasePanel.getText(5), BasePanel.getText(3)
    };

    /**
     * Index of the one miner whose button sends a request.
     */
    private byte selected;

    private short luck;

    private int counts[] = new int[5];

    /**
     * Items with only itemName and description set; description is used as an image file name. At
     * most 15 are drawn.
     */
    private Vector items;

    private GemMining() {
        items = new Vector();
    }

    public static GemMining getInstance() {
        if (instance == null) {
            instance = new GemMining();
            instance.init();
        }
        return instance;
    }

    private void onButton(int button) {
        // Cases 4 and 5 map to mine types 5 and 4. Index 2 never arrives, because draw skips null
        // labels.
        switch (button) {
            case 0:
                GameCanvas.connection.handleRequest(GameCanvas.connection, "S:" + 14300);
                break;

            case 1:
                CoinMerchant.getInstance().openExchange();
                break;

            case 3:
                GameCanvas.connection.handleRequest(GameCanvas.connection, "S:" + 14212);
                break;

            case 4:
                sendMine(5);
                break;

            case 5:
                sendMine(4);
                break;
        }
    }

    private void sendMine(int type) {
        // sendMine(3) sends "S:14216&0&3".
        GameCanvas.connection.handleRequest(GameCanvas.connection, "S:" + 14216 + "&0&" + type);
    }

    public void onKey(int key) {
        switch (key) {
            case GameCanvas.KEY_RIGHT_SOFT:
                clearItems();
                GameCanvas.instance.leaveState();
                break;
        }
    }

    // Draws a number bar; a value of 0 shows the player's silver or copper instead
    public void drawSlot(int x, int y, int width, int value, boolean silver, boolean withIcon) {
        drawSlot(x, y, width, value, silver, withIcon, true);
    }

    /**
     * With useBalance false the value is shown as passed, so a zero count or zero luck prints 0
     * rather than a balance.
     */
    private void drawSlot(int x, int y, int width, int value, boolean silver, boolean withIcon, boolean useBalance) {
        Image sprite = GameCanvas.loadSprite(0, silver ? 9 : 10);
        int amount = silver ? GameCanvas.instance.silver : GameCanvas.instance.copper;
        // When useBalance is set, any value of 0 or below falls back to the balance. For example,
        // drawSlot(x, y, w, 0, true, ...) shows silver.
        amount = value > 0 || !useBalance ? value : amount;
        Image digits = BasePanel.getIcon(36);
        // The digit image is split into ten equal-width cells.
        int digitWidth = digits.getWidth() / 10;
        // When the icon is drawn, the field shifts right by the sprite's width so the two don't
        // overlap.
        GameCanvas.inventory.drawPanel((withIcon ? sprite.getWidth() : 0) + x + 2, y + 3, width, GameCanvas.lineHeight);
        if (withIcon) {
            ImageUtil.drawImage(GameCanvas.screen, sprite, x, y, 20);
        }
        ImageUtil.drawNumber(GameCanvas.screen, digits, amount, (withIcon ? sprite.getWidth() : 0) + x + 2 + width / 2, y + 6, digitWidth, 17);
    }

    public void load(DataInputStream dataInputStream) throws IOException {
        // Cleared for every reply kind, before the kind byte is read.
        GameCanvas.awaitingReply = false;
        switch (dataInputStream.readByte()) {
            case 0:
                clearItems();
                // Read order: selected byte, silver int, copper int, luck short, five count ints,
                // then a byte count of name/image string pairs.
                selected = dataInputStream.readByte();
                GameCanvas.instance.silver = dataInputStream.readInt();
                GameCanvas.instance.copper = dataInputStream.readInt();
                luck = dataInputStream.readShort();

                int i = 0;
                for (; i < 5; i++) {
                    counts[i] = dataInputStream.readInt();
                }

                // A negative count adds no items.
                byte count = dataInputStream.readByte();
                int index = 0;
                for (; index < count; index++) {
                    Item item = new Item();
                    item.itemName = dataInputStream.readUTF();
                    item.description = dataInputStream.readUTF();
                    items.addElement(item);
                }
                // Calls init, which is empty, then enters state 331.
                exit();
                break;
        }
    }

    public void init() {
    }

    public void clearItems() {
        items.removeAllElements();
    }

    public void draw() {
        if (GameCanvas.inventory != null) {
            GameCanvas.inventory.setTitle("开采宝石", true);
            GameCanvas.inventory.setSoftKeys(null, "返回");

            // The miner column sits 120 px from the right edge. Rows are 57 px apart from y = 53,
            // with each count bar 24 px below its button.
            int columnX = GameCanvas.width - 120;
            ImageUtil.loadImage(GameView.imageDir + "a28");
            int index = 0;
            for (; index < mineNames.length; index++) {
                String s = iconNames[index] + mineNames[index];
                drawSlot(columnX, 53 + index * 57 + 24, 80, counts[index], false, false, false);
                // Only the currently available miner can be used
                if (GameCanvas.inventory.actionButton(s, columnX, 53 + index * 57, 80, index == selected) && index == selected) {
                    sendMine(3);
                }
            }

            index = 0;
            for (; index < actionNames.length; index++) {
                String action = actionNames[index];
                // Action buttons are 33 px apart at x = 20. Exceptions from onButton are printed
                // and not rethrown, so drawing continues.
                if (action != null && GameCanvas.inventory.actionButton(action, 20, index * 33 + 53, 80, false)) {
                    try {
                        onButton(index);
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }
            }

            Image summonImage = ImageUtil.loadImage(GameView.imageDir + "i41");
            int summonX = columnX - 10;
            int summonY = 53 + 57 * 3 - 3;
            // Tapping the 36×50 area to the left of summonX sends mine type 2; the check runs
            // before the image is drawn.
            if (GameCanvas.isInRect(summonX - 34, summonY, 36, 50)) {
                sendMine(2);
            }
            GameCanvas.screen.drawImage(summonImage, summonX, summonY, 24);
            GameCanvas.screen.setColor(0xffffff);
            int labelX = summonX - summonImage.getWidth() / 2;
            int labelY = summonY + summonImage.getHeight();
            TextUtil.drawOutline(GameCanvas.screen, "召唤", labelX, labelY, BasePanel.getFont(11), BasePanel.getFont(8), 33);
            drawSlot(labelX - 32, labelY - 5, 50, luck, true, false, false);
            int frameX = columnX - 50;
            int frameY = 53 - 20;
            Image frame = BasePanel.getFrame(25);
            GameCanvas.screen.drawImage(frame, frameX, frameY + 10, 24);
            int gridX = frameX - frame.getWidth();
            int size = GameCanvas.inventory.slotSize;
            int row = 0;
            // A 3×5 grid holds up to 15 items, 70 px apart across and 80 px down. The break ends a
            // row once items run out, and every later row then breaks at once.
            for (; row < 3; row++) {
                int col = 0;
                for (; col < 5; col++) {
                    int itemIndex = row * 5 + col;
                    if (itemIndex >= items.size()) {
                        break;
                    }
                    Item item = (Item) items.elementAt(itemIndex);
                    int cellX = col * 70 + gridX;
                    int cellY = row * 80 + frameY + 33 - 3;
                    GameCanvas.inventory.drawCell(cellX, cellY);
                    Image icon = ImageUtil.loadImage(GameView.imageDir + item.description);
                    // An image that fails to load is skipped, but the cell and caption are still
                    // drawn.
                    if (icon != null) {
                        GameCanvas.screen.drawImage(icon, size / 2 + cellX, size / 2 + cellY, 3);
                    }
                    BasePanel.drawCaption(item.itemName, cellX + size / 2, cellY + size + 3);
                }

            }

            int barY = frameY + frame.getHeight() + 20;
            // size is reused here as the bar width, one fifth of the screen.
            size = GameCanvas.width / 5;
            // A value of 0 with the default useBalance makes these two bars show the silver and
            // copper balances.
            drawSlot(gridX, barY, size, 0, true, true);

            drawSlot(gridX + size + 50, barY, size, 0, false, true);
        }
    }

    public void exit() {
        init();
        GameCanvas.instance.enterState(331);
    }
}

/*
 * Runs the client screen for raising an item's stage by spending units from eight material slots.
 * Reply kind 2 reads the item, both stages, the current and maximum points, and then eight slot
 * items. Each slot's price keeps its level as received, and its slot field holds the points one
 * unit adds. Tapping a slot in draw() lowers its level and adds points locally. The give-up button
 * calls revertPoints to restore levels from price, and the upgrade button calls sendUpgrade to
 * send how many units were taken from each slot. Reply kind 0 clears the state, reloads the item
 * list store and switches to state 326.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public class EquipUpgrade {

    private static EquipUpgrade instance;

    private Item equip;

    /**
     * Current points, raised locally by slot taps; reverted to savedPoints on give-up.
     */
    private int points;

    /**
     * Points as last received from the server, kept so revertPoints can undo local taps.
     */
    private int savedPoints;

    private int maxPoints;

    private int playerStage;

    private int equipStage;

    private String effectText;

    /**
     * Set by any slot tap; only while it is true do the give-up and upgrade buttons act.
     */
    private boolean upgraded;

    /**
     * Set and cleared together with upgraded; only read, inverted, as the give-up button's flag.
     */
    private boolean pending;

    /**
     * Eight cells drawn as 2 rows of 4. revertPoints and sendUpgrade need every entry filled by
     * load, which holds because upgraded is only set by tapping a non-null item.
     */
    private Item slots[] = new Item[8];

    private EquipUpgrade() {
    }

    public static EquipUpgrade getInstance() {
        if (instance == null) {
            instance = new EquipUpgrade();
            instance.init();
        }
        return instance;
    }

    // Restores every slot's level and the point count to the values last received
    private void revertPoints() {
        pending = false;
        upgraded = false;

        int i = 0;
        while (i < slots.length) {
            // price is the level copied in load, so this undoes every tap; for example, a slot
            // received at 5 and tapped twice down to 3 returns to 5.
            slots[i].level = (short) slots[i].price;
            i++;
        }

        points = savedPoints;
    }

    // Sends each slot's id together with the number of units taken from it
    private void sendUpgrade() {
        ResourceLoader.startLoading(false);

        String s = "&";
        int i = 0;
        while (i < slots.length) {
            Item item = slots[i];
            s += item.itemId + "&";
            // Units taken are the received level minus the current one: price 5 and level 3 sends
            // "2". A slot received at 0 or below sends "0".
            s += (item.price <= 0 ? "0" : "" + (item.price - item.level));
            // Separators go only between slots, so the string ends with the last count.
            s += i < slots.length - 1 ? "&" : "";
            i++;
        }
        // For equip 9 with slots 11 and 12 using 2 and 0 units, the request begins
        // "S:14215&1&9&11&2&12&0…".
        GameCanvas.connection.handleRequest(GameCanvas.connection, "S:" + 14215 + "&1&" + equip.itemId + s);
    }

    public void onKey(int key) {
        if (GameCanvas.replyPending) {
            GameCanvas.replyPending = false;
            GameCanvas.inputOpen = false;
            ResourceLoader.startLoading(false);
            GameCanvas.connection.handleRequest(GameCanvas.connection, "S:" + 14215 + "&2&" + GameCanvas.localPlayer.playerId);
        } else
            switch (key) {
                case GameCanvas.KEY_RIGHT_SOFT:
                    GameCanvas.instance.leaveState();
                    // Clearing after leaving drops the item and replaces the slots with an empty
                    // array.
                    reset();
                    break;
            }
    }

    public void load(DataInputStream dataInputStream) throws IOException {
        switch (dataInputStream.readByte()) {
            case 0:
                reset();
                ItemListStore.load(dataInputStream);
                exit();
                break;

            case 2:
                GameCanvas.awaitingReply = false;
                equip = new Item();
                equip.readIfPresent(dataInputStream);
                ItemListStore.replaceItem(equip);

                // Read order after the item: two shorts for player and item stage, two ints for
                // points and maximum, then eight item/byte pairs.
                playerStage = dataInputStream.readShort();
                equipStage = dataInputStream.readShort();
                points = dataInputStream.readInt();
                savedPoints = points;
                maxPoints = dataInputStream.readInt();

                for (int i = 0; i < slots.length; i++) {
                    slots[i] = new Item();
                    slots[i].readIfPresent(dataInputStream);
                    // price is reused here to remember the received level for revertPoints and
                    // sendUpgrade.
                    slots[i].price = slots[i].level;
                    // Points added per unit taken from this slot.
                    slots[i].slot = (short) dataInputStream.readByte();
                }
                break;
        }
    }

    public void init() {
        // First-use values, shown until a kind-2 reply overwrites them.
        playerStage = 1;
        equipStage = 1;
        points = 2;
        maxPoints = 10;
        effectText = "物理攻击加+50/n强化等级上限+10";
    }

    public void reset() {
        equip = null;
        points = 0;
        maxPoints = 0;
        playerStage = 0;
        equipStage = 0;
        // A fresh array of nulls; draw skips null cells.
        slots = new Item[8];
        effectText = "";
        upgraded = false;
        pending = false;
    }

    public void draw() {
        if (GameCanvas.inventory != null) {
            GameCanvas.inventory.setTitle("升阶", true);
            GameCanvas.inventory.setSoftKeys(null, "返回");

            if (GameCanvas.inventory.button(equip == null ? "添加" : "替换", 50))
                GameCanvas.instance.leaveState(0);
            if (GameCanvas.inventory.slotButton(equip, "请添加装备", 125, 50, BasePanel.font, true, "", null))
                GameCanvas.instance.leaveState(0);
            // Bar showing points out of maxPoints.
            GameCanvas.inventory.drawBar(125, 50 + 60, 210, points, maxPoints, (byte) 3, true);

            if (GameCanvas.inventory.actionButton("放弃", 125 + 220, 50 + 50, 80, !pending) && upgraded)
                revertPoints();

            int panelY = 50 + 80;
            GameCanvas.inventory.drawPanel(125, panelY, 210, 105);
            int row = 0;
            for (; row < 2; row++) {
                int col = 0;
                for (; col < 4; col++) {
                    Item item = slots[row * 4 + col];
                    int cellLeft = 125 + 20;
                    int cellX = col * 43 + 125 + 20;
                    int cellTop = panelY + 10;
                    int cellY = row * 45 + panelY + 10;
                    boolean clicked = GameCanvas.inventory.drawCell(cellX, cellY);
                    if (item != null) {
                        GameCanvas.inventory.drawItem(cellX, cellY, item.category, item.quality, BasePanel.rankColor(item.rank), item.isFixed(), item.count, item.isSpecial() ? -1 : item.level);
                        // Slots with no units left get a filled overlay over the item.
                        if (item.level <= 0) {
                            int size = GameCanvas.inventory.slotSize - 2;
                            BasePanel.fillRect(cellX + 1, cellY + 1, size, size);
                        }

                        // Each click moves one unit of the slot into the upgrade points
                        if (clicked && item.level > 0 && points < maxPoints) {
                            item.level--;
                            points += item.slot;
                            pending = true;
                            upgraded = true;
                        }
                    }
                }
            }
            // 升阶按钮 + 人物阶层/装备阶层 + 升阶效果
            int ubtnX = 125 + 220; // upgrade button X
            // The button is drawn every frame, but a send happens only after at least one slot
            // tap.
            boolean upgrade = GameCanvas.inventory.actionButton("升阶", ubtnX, panelY + 75, 80, !upgraded);
            if (upgraded) {
                if (upgrade) {
                    sendUpgrade();
                }
            }

            int stageY = panelY + 15; // y of player stage
            BasePanel.drawString("人物:", ubtnX, (stageY + 10), 0, BasePanel.getFont(11));
            BasePanel.drawString("装备:", ubtnX, (stageY + 30), 0, BasePanel.getFont(11));
            BasePanel.drawString(playerStage + "阶", (ubtnX + 50), (stageY + 10), 0, BasePanel.getFont(3));
            BasePanel.drawString(equipStage + "阶", (ubtnX + 50), (stageY + 30), 0, BasePanel.getFont(3));

            // ubtnX - 220 returns to the panel's left edge at x = 125.
            int sex = ubtnX - 220;
            BasePanel.drawString("升阶效果:", sex, (stageY + 100), 0, BasePanel.getFont(11));
            String lines[] = TextUtil.splitLines(effectText, 200);
            int line = 0;

            for (; line < lines.length; line++) {
                // Wrapped lines start at a fixed y of 245 and step down by lineHeight.
                BasePanel.drawLine(GameCanvas.screen, lines[line], sex + 70, (line * GameCanvas.lineHeight) + 245, 0, BasePanel.getFont(11));
            }
        }
    }

    public void exit() {
        GameCanvas.instance.enterState(326);
    }
}

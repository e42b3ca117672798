/*
 * Runs the client screen for raising an item's star level. Reply kind 2 reads the item, its star
 * level and four display strings. draw() shows these; its star-up button goes through onKey with
 * the left soft key, which sends the request only when an item is held. The right soft key leaves
 * and resets the state. Reply kind 0 resets, reloads the item list store and switches to state
 * 327.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public class StarUp {

    private static StarUp instance;

    private Item equip;

    /**
     * Above 0, draw shows the longer note about losing enhance levels.
     */
    private int starLevel;

    /**
     * Four strings in the same order as draw's labels; load fills them and reset blanks them.
     */
    private String values[] = new String[4];

    private StarUp() {
    }

    public static StarUp getInstance() {
        if (instance == null) {
            instance = new StarUp();
            instance.init();
        }
        return instance;
    }

    public void onKey(int key) {
        // While a reply prompt is pending, any key clears the flags, shows loading and requests
        // kind 2 for the local player.
        if (GameCanvas.replyPending) {
            GameCanvas.replyPending = false;
            GameCanvas.inputOpen = false;
            ResourceLoader.startLoading(false);
            GameCanvas.connection.handleRequest(GameCanvas.connection, "S:" + 14214 + "&2&" + GameCanvas.localPlayer.playerId);
        } else {
            switch (key) {
                case GameCanvas.KEY_LEFT_SOFT:
                    if (equip != null) {
                        // With item 7, this sends "S:14214&1&7"; with no item, the key does
                        // nothing.
                        GameCanvas.connection.handleRequest(GameCanvas.connection, "S:" + 14214 + "&1&" + equip.itemId);
                    }
                    break;

                case GameCanvas.KEY_RIGHT_SOFT:
                    GameCanvas.instance.leaveState();
                    reset();
                    break;
            }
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
                // Read as a signed byte.
                starLevel = dataInputStream.readByte();

                for (int i = 0; i < values.length; i++) {
                    values[i] = dataInputStream.readUTF();
                }
                break;
        }
    }

    public void init() {
    }

    public void reset() {
        equip = null;
        for (int i = 0; i < values.length; i++) {
            values[i] = "";
        }
    }

    public void draw() {
        if (GameCanvas.inventory != null) {
            GameCanvas.inventory.setTitle("升星", true);
            GameCanvas.inventory.setSoftKeys(null, "返回");
            if (GameCanvas.inventory.button(equip == null ? "添加" : "替换", 50)) {
                GameCanvas.instance.leaveState(0);
            }
            if (GameCanvas.inventory.slotButton(equip, "请添加装备", 125, 50, BasePanel.font, true, "", null)) {
                GameCanvas.instance.leaveState(0);
            }

            if (GameCanvas.inventory.actionButton("升星", 125 + 200, 50 + 5, 120, false)) {
                // Routing through onKey means that, while a reply prompt is pending, this button
                // sends the kind-2 request instead of star-up.
                onKey(GameCanvas.KEY_LEFT_SOFT);
            }
            int y = 50 + 45;
            int x = 125 + 30;

            // Must keep four entries to match values, which draw indexes by the same row.
            String labels[] = new String[]{
                "消耗材料", "消耗金币", "消耗紫水晶", "效果"
            };
            int row = 0;
            for (; row < labels.length; row++) {
                BasePanel.drawString(labels[row], x, row * 30 + y, 17, BasePanel.getFont(11));
                GameCanvas.inventory.drawField(x + 50, row * 30 + y - 2, 200, false);
                BasePanel.drawStringCentered(values[row], x + 50 + 200 / 2, row * 30 + y, 17, BasePanel.getFont(11));
            }

            // The note panel sits at x = 125, just below the last row: 95 + 4 * 30 = 215.
            x -= 30;
            int panelY = y + 30 * labels.length;
            GameCanvas.inventory.drawPanel(x, panelY, 320, 80);
            String text;
            // Item that already has stars gets the extra note about losing enhance levels
            if (starLevel > 0) {
                text = "升星后，装备的属性将会大幅度提升。/n将会保留装备的强化等级，宝石，提炼属性，星级。/n强化等级大于 20 级的装备升星时强化等级会下降3级。";
            } else {
                text = "升星后，装备的属性将会大幅度提升。/n将会保留装备的强化等级，宝石，提炼属性，星级。";
            }
            // Wrapping at 300 keeps the text inside the 320-wide panel.
            String lines[] = TextUtil.splitLines(text, 300);
            BasePanel.drawLines(lines, x + 10 + 3, panelY + 5, 3, BasePanel.getFont(11));
        }
    }

    public void exit() {
        GameCanvas.instance.enterState(327);
    }
}

/*
 * Runs the client screen for enhancing one equipment item. A lazily created single instance holds
 * the chosen item and five result strings. draw() renders them every frame and sends enhance
 * requests from its two button rows, while load() applies server replies. Reply kind 0 clears the
 * state, reloads the item list store and switches to state 324. Reply kind 2 replaces the held
 * item and reads its five result strings. onKey either answers a pending reply prompt with a
 * kind-2 request for the local player or leaves the state on the right soft key.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public class Enhance {

    private static Enhance instance;

    /**
     * Row labels for draw(): indexes 3 and 4 become buttons and the others plain text. The length
     * must equal that of results, because draw indexes both arrays by the same row.
     */
    private static final String labels[] = {
        "效果", "成功率", "消耗金币", "强化", GameStrings.levelTierNames[2] + "强化"
    };

    private Item equip;

    /**
     * Values shown beside each label; load replaces the array with a new five-entry one, and reset
     * blanks it in place.
     */
    private String results[] = {
        "", "", "", "", ""
    };

    private Enhance() {
    }

    /**
     * Creates the instance on first use and runs init only then.
     */
    public static Enhance getInstance() {
        if (instance == null) {
            instance = new Enhance();
            instance.init();
        }
        return instance;
    }

    private void sendEnhance(boolean advanced) {
        // With itemId 7, a plain enhance sends "S:14210&1&7" and an advanced one "S:14210&1&7&1".
        // draw() only calls this once equip is non-null.
        GameCanvas.connection.handleRequest(GameCanvas.connection, "S:" + 14210 + "&1&" + equip.itemId + (advanced ? "&1" : ""));
    }

    public void onKey(int key) {
        // While a reply prompt is pending, any key clears both flags, shows loading and requests
        // kind 2 for the local player instead of handling the key.
        if (GameCanvas.replyPending) {
            GameCanvas.replyPending = false;
            GameCanvas.inputOpen = false;
            ResourceLoader.startLoading(false);
            GameCanvas.connection.handleRequest(GameCanvas.connection, "S:" + 14210 + "&2&" + GameCanvas.localPlayer.playerId);
        } else {
            switch (key) {
                case GameCanvas.KEY_RIGHT_SOFT:
                    GameCanvas.instance.leaveState();
                    break;
            }
        }
    }

    public void load(DataInputStream dataInputStream) throws IOException {
        // The first byte selects the reply kind; any other value reads nothing further.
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

                // The five strings are read in row order, so results[i] lines up with labels[i].
                results = new String[5];
                int i = 0;
                while (i < results.length) {
                    results[i] = dataInputStream.readUTF();
                    i++;
                }
                break;
        }
    }

    public void init() {
    }

    public void reset() {
        equip = null;
        for (int i = 0; i < results.length; i++) {
            results[i] = "";
        }
    }

    public void draw() {
        if (GameCanvas.inventory != null) {
            GameCanvas.inventory.setTitle("强化", true);
            GameCanvas.inventory.setSoftKeys(null, "返回");

            // Both the add/replace button and tapping the item slot leave with argument 0.
            if (GameCanvas.inventory.button(equip == null ? "添加" : "替换", 50)) {
                GameCanvas.instance.leaveState(0);
            }
            if (GameCanvas.inventory.slotButton(equip, "请添加装备", 125, 50, BasePanel.font, true, "", null)) {
                GameCanvas.instance.leaveState(0);
            }
            int x = 125 + 30;
            int y = 50 + 50;

            // Rows are 30 px apart starting at y = 100, so row 3 sits at y = 190.
            int row = 0;
            for (; row < labels.length; row++) {
                // The last two rows are buttons for normal and advanced enhancing
                switch (row) {
                    case 3:
                    case 4: {
                            // The button is drawn even with no item, but a request is only sent
                            // when one is held; row 4 sends the advanced form.
                            if (GameCanvas.inventory.actionButton(labels[row], x - 33, row * 30 + y - 2, 80, false) && equip != null) {
                                sendEnhance(row == 4);
                            }
                            break;
                        }

                    default: {
                            BasePanel.drawString(labels[row], x, row * 30 + y, 17, BasePanel.getFont(11));
                            break;
                        }
                }
                GameCanvas.inventory.drawField(x + 50, row * 30 + y - 2, 200, false);
                // The value field starts at x + 50 and is 200 wide, so the text is centred at x +
                // 150.
                BasePanel.drawStringCentered(results[row], x + 50 + 200 / 2, row * 30 + y, 17, BasePanel.getFont(11));
            }
            // Placed one row below the last label, at 5 * 30 + 100 = 250.
            BasePanel.drawString("高级强化的成功率为100%", x, labels.length * 30 + y, 20, BasePanel.getFont(3));
        }
    }

    public void exit() {
        GameCanvas.instance.enterState(324);
    }
}

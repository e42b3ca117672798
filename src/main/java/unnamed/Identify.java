/*
 * Runs the client screen for identifying up to four attributes of an equipment item. Reply kind 2
 * reads the item, four flag/text pairs and two cost strings. draw() shows the rows and adds an
 * identify button only to rows whose flag is set; each button sends a request with its 1-based
 * row. Reply kind 0 clears the state, reloads the item list store and switches to state 329. onKey
 * either answers a pending reply prompt or leaves on the right soft key.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public class Identify {

    private static Identify instance;

    /**
     * Six labels matched by index with results: four attribute rows sharing one label, then two
     * cost rows.
     */
    private static final String labels[] = {
            GameStrings.refineCards[2], GameStrings.refineCards[2], GameStrings.refineCards[2], GameStrings.refineCards[2], "消耗金币",
            "消耗紫水晶"
    };

    private Item equip;

    /**
     * Whether attribute row i gets an identify button; set only by load and cleared by reset.
     */
    private boolean checked[] = new boolean[4];

    private String results[] = {"", "", "", "", "", ""
    };

    private Identify() {
    }

    public static Identify getInstance() {
        if (instance == null) {
            instance = new Identify();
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
            GameCanvas.connection.handleRequest(GameCanvas.connection, "S:" + 14211 + "&2&" + GameCanvas.localPlayer.playerId);
        } else
            switch (key) {
                case GameCanvas.KEY_RIGHT_SOFT:
                    GameCanvas.instance.leaveState();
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

                // Each row is a byte flag, where only 1 counts as set, followed by its text; the
                // two cost strings come after all four rows.
                for (int i = 0; i < 4; i++) {
                    checked[i] = dataInputStream.readByte() == 1;
                    results[i] = dataInputStream.readUTF();
                }

                results[4] = dataInputStream.readUTF();
                results[5] = dataInputStream.readUTF();
                break;
        }
    }

    public void init() {
    }

    public void reset() {
        equip = null;

        for (int i = 0; i < results.length; i++)
            results[i] = "";

        for (int i = 0; i < checked.length; i++)
            checked[i] = false;
    }

    public void draw() {
        if (GameCanvas.inventory != null) {
            GameCanvas.inventory.setTitle("鉴定", true);
            GameCanvas.inventory.setSoftKeys(null, "返回");

            if (GameCanvas.inventory.button(equip == null ? "添加" : "替换", 50))
                GameCanvas.instance.leaveState(0);
            if (GameCanvas.inventory.slotButton(equip, "请添加装备", 125, 50, BasePanel.font, true, "", null))
                GameCanvas.instance.leaveState(0);

            int x = 125 + 30;
            int y = 50 + 50;

            int row = 0;
            for (; row < labels.length; row++) {
                // The cost rows are only shown when the server sent a value for them
                if (row < 4 || (row >= 4 && !results[row].equals(""))) {
                    BasePanel.drawString(labels[row], x, row * 30 + y, 17, BasePanel.getFont(11));
                    // The value field starts at x + 40, with the text centred at x + 140.
                    GameCanvas.inventory.drawField(x + 40, row * 30 + y - 2, 200, false);
                    BasePanel.drawStringCentered(results[row], x + 40 + 200 / 2, row * 30 + y, 17, BasePanel.getFont(11));
                }
            }

            // The identify buttons sit at x = 155 + 250 = 405, to the right of the value fields.
            x += 200 + 50;

            int index = 0;
            for (; index < 4; index++)
                if (checked[index] && GameCanvas.inventory.actionButton("鉴定", x, index * 30 + y, 50, false)) {
                    ResourceLoader.startLoading(false);
                    // A row's flag can only be set by the same load that sets equip, so equip is
                    // non-null here. With item 7 and index 2, this sends "S:14211&1&7&3".
                    GameCanvas.connection.handleRequest(GameCanvas.connection, "S:" + 14211 + "&1&" + equip.itemId + "&" + (index + 1));
                }
        }
    }

    public void exit() {
        GameCanvas.instance.enterState(329);
    }
}

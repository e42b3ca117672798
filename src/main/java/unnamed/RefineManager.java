/*
 * Drives the refining screen. load reads a leading message byte, and draw shows the chosen
 * equipment, six labelled result rows and three refine buttons. onKeyEvent either requests a
 * refresh after a selection or goes back. Results parsed from message 2 stay in refineResults
 * until reset clears them.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Refining interface.
 */
public class RefineManager {
	private static RefineManager instance;
	/**
	 * Six row labels, one per refineResults entry; the first three repeat the same GameStrings
	 * entry and are the rows that get buttons.
	 */
	private static final String[] costNames = new String[]{GameStrings.refineCards[2], GameStrings.refineCards[2], GameStrings.refineCards[2], "消耗金币", "消耗紫水晶", "消耗狱炎石"};
	private Item equipment;
	private String[] refineResults = new String[]{"", "", "", "", "", ""};

	private RefineManager() {
	}

	public static RefineManager getInstance() {
		if (instance == null) {
			instance = new RefineManager();
			instance.init();
		}
		return instance;
	}

	/**
	 * Handles softkey input for refining interface.
	 */
	public void onKeyEvent(int kcode) {
		if (GameCanvas.selecting) {
			GameCanvas.selecting = false;
			GameCanvas.inputOpen = false;
			ResourceLoader.startLoading(false);
			GameCanvas.connection.handleRequest(GameCanvas.connection, "S:14213&2&" + GameCanvas.playerInfo.playerName);
			return;
		}
		switch (kcode) {
			case GameCanvas.KEY_RIGHT_SOFT:
				GameCanvas.instance.goBack();
				return;
			default:
				return;
		}
	}

	/**
	 * Parses refining messages for the refining interface.
	 */
	public void load(DataInputStream dis) throws IOException {
		// Only message 2 clears awaitingReply here; message 0 resets state, reloads the item list
		// and changes screen state.
		switch (dis.readByte()) {
			case 0:
				reset();
				ItemListStore.load(dis);
				close();
				return;
			case 2:
				GameCanvas.awaitingReply = false;
				equipment = new Item();
				equipment.readIfPresent(dis);
				ItemListStore.replaceItem(equipment);
				// Exactly six strings follow the item; an empty one is replaced by a fixed
				// placeholder so the row never draws blank.
				for (int i = 0; i < refineResults.length; i++) {
					refineResults[i] = dis.readUTF();
					if (refineResults[i].equals("")) {
						refineResults[i] = "未提炼";
					}
				}
				return;
		}
	}

	public void init() {
	}

	public void reset() {
		equipment = null;
		for (int i = 0; i < refineResults.length; i++) {
			refineResults[i] = "";
		}
	}

	/**
	 * Draws the refining interface.
	 */
	public void draw() {
		if (GameCanvas.panel == null) {
			return;
		}
		GameCanvas.panel.setTitle("提炼", true);
		GameCanvas.panel.setLeftLabel(null, "返回");
		if (GameCanvas.panel.smallButton(equipment == null ? "添加" : "替换", 50)) {
			GameCanvas.instance.openMenu(0);
		}
		if (GameCanvas.panel.equipSlot(equipment, "请添加装备", 125, 50, BasePanel.highlightColor, true, "", null)) {
			GameCanvas.instance.openMenu(0);
		}
		int labelX = 125 + 30;
		int labelY = 50 + 50;
		for (int i = 0; i < costNames.length; i++) {
			BasePanel.drawLabel(costNames[i], labelX, i * 30 + 100, 17, BasePanel.getFont(11));
			GameCanvas.panel.drawBar(labelX + 40, i * 30 + 100 - 2, 200, false);
			String resultStr = refineResults[i];
			BasePanel.drawText(resultStr, 200 / 2 + labelX + 40, i * 30 + 100, 17, BasePanel.getFont(11));
		}
		int refineButtonX = labelX + 250;
		for (int i = 0; i < 3; i++) {
			// indexOf > 0 switches the label only when '+' appears after the first character; a
			// '+' at position 0 is ignored.
			String buttonLabel = refineResults[i].indexOf("+") > 0 ? "重炼" : "提炼";
			if (GameCanvas.panel.textButton(buttonLabel, refineButtonX, i * 30 + 100, 50, false) && equipment != null) {
				ResourceLoader.startLoading(false);
				// The row index is sent 1-based, so the top row sends 1.
				GameCanvas.connection.handleRequest(GameCanvas.connection, "S:14213&1&" + equipment.itemId + "&" + (i + 1));
			}
		}
	}

	public void close() {
		GameCanvas.instance.enterState(325);
	}
}

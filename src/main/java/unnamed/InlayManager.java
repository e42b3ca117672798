/*
 * Drives the gem inlay screen. load parses server replies keyed by a leading state byte. draw
 * renders the equipment, four gem slots and, once a gem list arrives, a picker for feeding gems
 * into the selected slot. onKeyEvent sends follow-up requests or goes back. Requests are
 * '&'-separated strings whose slot number is sent 1-based. Progress changes made in the picker
 * stay local until the confirm button sends the used counts.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * Gem inlay interface.
 */
public class InlayManager {
	/**
	 * Indexed by Gem.type; entry 0 is an empty name.
	 */
	static final String[] attributeNames = new String[]{
		"", "物攻", "魔攻", "物防", "魔防", "生命", "魔法", "命中", "闪避", "暴击", "韧性"
	};

	/** Inlay message states. */
	private byte state;
	private byte selectedSlot;
	private boolean loaded;
	private Item equipment;
	private Gem[] slots;
	/**
	 * Candidate gems for the selected slot, filled by message 6; their used counts make up the
	 * confirm request.
	 */
	private Vector gems;

	private static InlayManager instance;

	private InlayManager() {
	}

	public static InlayManager getInstance() {
		if (instance == null) {
			instance = new InlayManager();
			instance.init();
		}
		return instance;
	}

	/**
	 * Handles softkey input for gem inlay interface.
	 */
	public void onKeyEvent(int kcode) {
		// Right after a selection, the pending flags are cleared and a refresh matching the last
		// message state is sent instead of handling the key. States 0 and 2 send the player name;
		// state 5 also sends the equipment id and the 1-based slot.
		if (GameCanvas.selecting) {
			GameCanvas.selecting = false;
			GameCanvas.inputOpen = false;
			ResourceLoader.startLoading(false);
			switch (state) {
				case 0:
				case 2:
					GameCanvas.connection.handleRequest(GameCanvas.connection, "S:14212&2&" + GameCanvas.playerInfo.playerName);
					return;
				case 5:
					GameCanvas.connection.handleRequest(GameCanvas.connection, "S:14212&3&" + equipment.itemId + "&" + (selectedSlot + 1) + "&" + GameCanvas.playerInfo.playerName);
					return;
				default:
					return;
			}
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
	 * Parses inlay messages for the gem inlay interface.
	 */
	public void load(DataInputStream dis) throws IOException {
		// The state byte is kept so onKeyEvent can later choose its request from the most recent
		// message type.
		state = dis.readByte();
		GameCanvas.awaitingReply = false;
		switch (state) {
			case 0:
				reset();
				ItemListStore.load(dis);
				close();
				return;
			case 2:
				equipment = new Item();
				equipment.readIfPresent(dis);
				ItemListStore.replaceItem(equipment);
				// Each of the four slots starts with a gem id: a positive id is followed by full
				// gem data, otherwise only a name string follows.
				slots = new Gem[4];
				for (int i = 0; i < 4; i++) {
					int gemId = dis.readInt();
					slots[i] = new Gem(this);
					slots[i].gemId = gemId;
					if (gemId > 0) {
						slots[i].readFrom(dis);
					} else {
						slots[i].name = dis.readUTF();
					}
				}
				return;
			case 5:
				ItemListStore.loadList(dis, 1);
				ItemListStore.showList(1, "镶嵌");
				return;
			case 6:
				// A fresh list replaces the previous one, and a zero or negative count leaves it
				// empty. loaded turns true only after all entries are read, which lets draw show
				// the picker.
				gems = new Vector();
				byte count = dis.readByte();
				for (int i = 0; i < count; i++) {
					Gem gem = new Gem(this);
					gem.gemId = dis.readInt();
					gem.readFrom(dis);
					gems.addElement(gem);
				}
				loaded = true;
				return;
		}
	}

	public void init() {
	}

	public void reset() {
		equipment = null;
		GameCanvas.instance.pendingItems[0].removeAllElements();
		GameCanvas.instance.pendingItems[1].removeAllElements();
		state = 0;
		selectedSlot = 0;
		// Four empty entries keep the slots[i] and slots[selectedSlot] reads in draw within
		// bounds.
		slots = new Gem[4];
		loaded = false;
	}

	/**
	 * Draws the gem inlay interface.
	 */
	public void draw() {
		if (GameCanvas.panel == null) {
			return;
		}
		GameCanvas.panel.setTitle("镶嵌", true);
		GameCanvas.panel.setLeftLabel(null, "返回");
		if (GameCanvas.panel.smallButton(equipment == null ? "添加" : "替换", 50)) {
			GameCanvas.instance.openMenu(0);
		}
		if (GameCanvas.panel.equipSlot(equipment, "请添加装备", 125, 50, BasePanel.highlightColor, true, "", null)) {
			GameCanvas.instance.openMenu(0);
		}
		int y1 = 50 + 50;
		for (int i = 0; i < 4; i++) {
			GameCanvas.panel.drawFrame(125, i * 60 + 100);
			GameCanvas.panel.drawBar(168, i * 60 + 100, 200, false);
			Gem gem = slots[i];
			String label = "";
			int progress = 0;
			int maxProgress = 0;
			if (gem != null) {
				label = gem.gemId > 0 ? gem.getLabel() + " (" + gem.name + ")" : gem.name;
				progress = gem.progress;
				maxProgress = gem.maxProgress;
			}
			boolean inlayed = gem != null && gem.gemId > 0;
			if (inlayed) {
				GameCanvas.panel.drawItemSlot(125, i * 60 + 100, gem.width, gem.height, BasePanel.getQualityColor(gem.color), true, gem.flagValue, -1);
			}
			BasePanel.drawText(label, 168 + 200 / 2, i * 60 + 102, 17, BasePanel.getFont(11));
			RankBadge.drawSeparator(168, i * 60 + 126, 200, progress, maxProgress);
			// Slot buttons act only once equipment is set. A filled slot sends request 6; an empty
			// one clears loaded and sends request 5.
			if (GameCanvas.panel.textButton(inlayed ? "合成" : "镶嵌", 125 + 200 + 48, i * 60 + 105, 70, false) && equipment != null) {
				selectedSlot = (byte) i;
				if (inlayed) {
					GameCanvas.connection.handleRequest(GameCanvas.connection, "S:14212&6&" + equipment.itemId + "&" + (selectedSlot + 1));
				} else {
					loaded = false;
					GameCanvas.connection.handleRequest(GameCanvas.connection, "S:14212&5&" + equipment.itemId + "&" + (selectedSlot + 1));
				}
			}
		}
		Gem selected = slots[selectedSlot];
		// The picker shows only after message 6 has set loaded and the selected slot holds a gem
		// with a positive id.
		if (!loaded || selected == null || selected.gemId <= 0) {
			return;
		}
		int panelTop = BasePanel.contentTop;
		int panelHeight = GameCanvas.screenHeight - panelTop - 30;
		int panelX = GameCanvas.screenWidth - 160 - 28;
		int textStartY = panelTop + 5;
		GameCanvas.panel.drawPanel(panelX, panelTop, 160, panelHeight);
		int lineHeight2 = GameCanvas.lineHeight + 3;
		BasePanel.drawText(selected.getLabel(), panelX + 15, textStartY, 20, BasePanel.getFont(11));
		BasePanel.drawText("当前: " + selected.name, panelX + 15, textStartY + lineHeight2, 20, BasePanel.getFont(11));
		BasePanel.drawText("下级: " + selected.nextName, panelX + 15, textStartY + lineHeight2 * 2, 20, BasePanel.getFont(11));
		int innerX = panelX + 15 - 10;
		int innerY = textStartY + lineHeight2 * 3 + 20;
		GameCanvas.panel.drawPanel(innerX - 5, innerY - 10, 160, 172);
		for (int row = 0; row < 4; row++) {
			for (int col = 0; col < 4; col++) {
				int slotX = innerX + col * 38;
				int slotY = innerY + row * 38;
				// Cells map row-major to list indices, so at most 16 gems are shown; row 1 column
				// 2 is index 6.
				int index = row * 4 + col;
				boolean pressed = GameCanvas.panel.isSlotPressed(slotX, slotY);
				if (gems == null || index < 0 || index >= gems.size()) {
					continue;
				}
				Gem gem = (Gem) gems.elementAt(index);
				GameCanvas.panel.drawItemSlot(slotX, slotY, gem.width, gem.height, BasePanel.getQualityColor(gem.color), true, gem.flagValue, gem.remaining);
				// Each press takes one gem locally, counts it in used and adds its increment, but
				// only while progress is below maxProgress. The last press can therefore
				// overshoot: progress 90, max 100 and increment 20 give 110.
				if (pressed && gem.remaining > 0 && selected.progress < selected.maxProgress) {
					gem.remaining--;
					gem.used++;
					selected.progress += gem.increment;
				}
				if (gem.remaining <= 0) {
					BasePanel.fillRect(slotX + 1, slotY + 1, GameCanvas.panel.cellSize - 2, GameCanvas.panel.cellSize - 2);
				}
				// Only gems below level 10 get this overlay; drawNumber receives level - 1 and a
				// tenth of the strip image's width.
				if (gem.level < 10) {
					Image grayFrame = BasePanel.getImage(224);
					Image slotFrame = BasePanel.getImage(225);
					GameCanvas.screen.drawImage(slotFrame, slotX, slotY, 0);
					ImageUtil.drawNumber(GameCanvas.screen, grayFrame, gem.level - 1, slotX + 1, slotY + 2, grayFrame.getWidth() / 10, 20);
				}
			}
		}
		int buttonX = innerX + 5;
		int buttonY = innerY + 169;
		if (GameCanvas.panel.textButton("确定", buttonX, buttonY, 50, false)) {
			// The payload is the count followed by id&used pairs; two gems give 2&id1&u1&id2&u2.
			StringBuffer sb = new StringBuffer();
			sb.append(gems.size());
			for (int i = 0; i < gems.size(); i++) {
				Gem gem = (Gem) gems.elementAt(i);
				sb.append("&").append(gem.gemId).append("&").append(gem.used);
			}
			String msg = "S:14212&4&" + equipment.itemId + "&" + (selectedSlot + 1) + "&" + sb.toString();
			System.out.println(msg);
			GameCanvas.connection.handleRequest(GameCanvas.connection, msg);
		}
		if (GameCanvas.panel.textButton("取消", buttonX + 90, buttonY, 50, false)) {
			// Clearing loaded hides the picker; this request sends the equipment id where other
			// state-2 requests send the player name.
			loaded = false;
			GameCanvas.connection.handleRequest(GameCanvas.connection, "S:14212&2&" + equipment.itemId);
		}
	}

	public void close() {
		GameCanvas.instance.enterState(328);
	}
}

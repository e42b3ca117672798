/*
 * Tracks selection for a menu read from a stream and turns key presses into commands sent through
 * GameCanvas. The data comes in two shapes: tabs of label and target pairs, filled by readMenu and
 * walked by row and col, and a flat button list, filled by readButtons and walked by index.
 * onCommand turns digit keys into a direct pick plus fire. It then routes the key to onMenuCommand
 * when GameCanvas.useButtonMode is set, and to onButtonCommand otherwise. Both readers clear
 * awaitingReply first.
 */
package unnamed;

import java.io.DataInputStream;

public class ButtonMenu implements JobConstants {

	private static final int COMMAND_UP = 0x00002000;
	private static final int COMMAND_DOWN = 0x00004000;
	private static final int COMMAND_LEFT = 0x00008000;
	private static final int COMMAND_RIGHT = 0x00010000;
	private static final int COMMAND_FIRE = 0x00020000;
	private static final int COMMAND_LEFT_SOFT = 0x00040000;
	private static final int COMMAND_BACK = 0x00080000;

	/**
	 * Key codes that onCommand maps to positions 0 to 8 by their order here: 16 selects position
	 * 2.
	 */
	public static final int[] digitKeyCodes = { 4, 8, 16, 32, 64, 128, 256, 512, 1024 };

	// ///////////////////////////////////////////////
	public int row, col;
	public int index;

	/**
	 * True while up and down move between tabs (row); false while they move within a tab (col).
	 */
	public boolean rowMode;
	String[] titles;
	String[][] menuLabels;
	String[][] menuTargets;

	//////////
	String[] buttonNames;
	String[] buttonTexts;

	GameCanvas game;

	// ///////////////////////////////////////////////

	public ButtonMenu(GameCanvas c) {
		game = c;
	}

	// ///////////////////////////////////////////////

	public void resetMenu() {
		this.row = 4;
		this.col = 0;
		this.index = 4;
		this.rowMode = true;
	}

	public void onCommand(int key) {

		// 数字键直接选中对应项并当作确认
		for (int i = 0; i < digitKeyCodes.length; i++) {
			if (key == digitKeyCodes[i]) {

				if (this.rowMode) {
					this.row = i;
				}

				else {
					this.col = i;
				}

				this.index = i;
				key = COMMAND_FIRE;
				break;
			}
		}

		if (GameCanvas.useButtonMode) {
			onMenuCommand(key);
		} else {
			onButtonCommand(key);
		}
	}

	public void readMenu(DataInputStream dis) {
		try {
			GameCanvas.awaitingReply = false;
			byte what = dis.readByte();
			int i;
			byte size;
			// Type 0 replaces every tab. Any other value n rewrites only tab n - 1 in place, and
			// is ignored when no menu exists or n - 1 is out of range.
			switch (what) {
			case 0:
				size = dis.readByte();
				titles = new String[size];
				menuLabels = new String[size][];
				menuTargets = new String[size][];
				for (i = 0; i < size; i++) {
					titles[i] = dis.readUTF();
					byte tabSize = dis.readByte();
					menuLabels[i] = new String[tabSize];
					menuTargets[i] = new String[tabSize];
					for (int j = 0; j < tabSize; j++) {
						menuLabels[i][j] = dis.readUTF();
						menuTargets[i][j] = dis.readUTF();
					}
				}
				break;
			default:
				i = what - 1;
				if (titles != null && i >= 0 && i < titles.length) {
					titles[i] = dis.readUTF();
					size = dis.readByte();
					menuLabels[i] = new String[size];
					menuTargets[i] = new String[size];
					for (int u = 0; u < size; u++) {
						menuLabels[i][u] = dis.readUTF();
						menuTargets[i][u] = dis.readUTF();
					}

				}

				GameCanvas.logDebug("单菜单项同步: " + i);
			}
		} catch (Exception e) {
			// A read failure leaves empty arrays rather than partly filled ones.
			titles = new String[0];
			menuLabels = new String[0][];
			menuTargets = new String[0][];
			e.printStackTrace();
		}
	}

	public void readButtons(DataInputStream dis) {
		try {
			GameCanvas.awaitingReply = false;
			// The leading string is read only to advance the stream. A failure clears the
			// arrays.
			dis.readUTF();
			byte size = dis.readByte();

			buttonNames = new String[size];
			buttonTexts = new String[size];
			for (int i = 0; i < size; i++) {
				buttonNames[i] = dis.readUTF();
				buttonTexts[i] = dis.readUTF();
				GameCanvas.logDebug("按钮: " + i + " : " + buttonNames[i] + ", "
						+ buttonTexts[i]);
			}
		} catch (Exception e) {
			buttonNames = null;
			buttonTexts = null;
		}
	}

	public void onMenuCommand(int key) {
		switch (key) {
		case COMMAND_UP:

			// Up and down change row or col without clamping; range checks happen only on fire.
			if (rowMode) {
				row--;
			}

			if (!rowMode) {
				col--;
			}

			break;
		case COMMAND_DOWN:

			if (rowMode) {
				row++;
			}

			if (!rowMode) {
				col++;
			}

			break;
		case COMMAND_LEFT:
			rowMode = false;
			break;
		case COMMAND_RIGHT:
			rowMode = true;
			break;
		case COMMAND_FIRE:
		case COMMAND_LEFT_SOFT:
			if (row >= 0 && row < menuTargets.length) {
				// A tab with exactly one target fires it at once; otherwise the first fire opens
				// the tab at col 0 and the next fire sends the chosen target.
				if (menuTargets[row].length == 1) {
					game.sendCommand(menuTargets[row][0], "");
					break;
				}

				else if (rowMode) {
					rowMode = false;
					col = 0;
				}

				else if (col >= 0 && col < menuTargets[row].length) {
					game.sendCommand(menuTargets[row][col], "");
				}
			}
			break;
		case COMMAND_BACK:
			// Back leaves column mode first; only from row mode does it open the game menu.
			if (rowMode) {
				game.openMenu();
			} else {
				rowMode = true;
				break;
			}
			break;
		}
	}

	public void onButtonCommand(int key) {
		switch (key) {
		case COMMAND_UP:
			index--;
			break;
		case COMMAND_DOWN:
			index++;
			break;
		case COMMAND_FIRE:
		case COMMAND_LEFT_SOFT:
			// Only buttonTexts is sent; buttonNames is only logged when read.
			if (buttonTexts != null && index >= 0 && index < buttonTexts.length) {
				game.sendCommand(buttonTexts[index], "");
			}
			break;
		case COMMAND_BACK:
			game.openMenu();
			break;
		}
	}
}

/*
 * Draws the game's menu screens on top of BasePanel: an about page, a soul slot map, a soul detail
 * view with an item grid, tab bars, choice menus and dialogs, plus numeric widgets such as
 * sliders, percentages and level icons. Each draw method runs once per frame and both paints and
 * polls touch input in the same pass. A tap found while drawing either updates shared selection
 * state (mode, selectedCol, selectedButton) or sets GameEngine.pendingAction for the engine to
 * handle later. Layout is recomputed every frame from GameEngine.width, height and unitSize. Some
 * derived values (rowCount, colCount, hotspots) are stored and read back by the next frame's
 * clamping.
 */
package unnamed;

public class MenuScreen extends BasePanel {
	/**
	 * Order matters: symbols[i] is drawn from the i-th of symbols.length equal-width columns of
	 * icon 21 in drawOperatorKey, so adding a symbol needs a matching column in that strip.
	 */
	public static final char[] symbols = new char[] { '+', '-', '*', '#', '/', ',', '%', ':' };
	public static final int[] colors = new int[] { 16711680, 16101403, 16776960, 640000 };
	private GameEngine game;
	public int selection;
	int scrollOffset;
	int hoverIndex;
	short panelX;
	byte[][] grid;
	short[][][] attributeTable;
	public byte frame;
	boolean dirty;

	@Override
	public void drawAboutPage() {
		// Wrap limit passed to every drawLabel below, taken from the vertical space below topY and
		// measured in unitSize units.
		int width = (GameEngine.height - MenuScreen.topY - 30) / GameEngine.unitSize;
		drawSingleLine("\u5173\u4e8e\u6211\u4eec", true);
		// drawLabel returns the number of wrapped lines it used, and each later label starts at
		// topY plus the running line total times unitSize. If this label takes 3 lines and the
		// next takes 1, the third label starts at topY + 4 * unitSize.
		int lines1 = drawLabel("\u793a\u4f8b\u5de5\u4f5c\u5ba4\u4e3a\u300a\u6c38\u6052online\u300b\u6e38\u620f\u7684\u8f6f\u4ef6\u8457\u4f5c\u6743\u4eba\u3002\u793a\u4f8b\u5de5\u4f5c\u5ba4"
				+ "\u6388\u6743\u793a\u4f8b\u8fd0\u8425\u5546\u5728\u4e2d\u56fd\u5927\u9646\u4ece\u4e8b\u672c\u6e38\u620f\u7684\u5546\u4e1a\u8fd0\u8425\u3002"
				+ "\u793a\u4f8b\u5de5\u4f5c\u5ba4\u540c\u65f6\u8d1f\u8d23\u5904\u7406\u672c\u6e38\u620f\u8fd0\u8425\u7684\u76f8\u5173\u5ba2\u6237\u670d\u52a1\u53ca\u6280"
				+ "\u672f\u652f\u6301\u3002", this.panelX + 18, MenuScreen.topY, width, this.lineColor(11));
		int lines2 = drawLabel("\u5ba2\u670d\u7535\u8bdd\uff1a000-00000000", this.panelX + 18,
				MenuScreen.topY + GameEngine.unitSize * lines1, width, this.lineColor(11));
		int lines3 = drawLabel("\u5ba2\u670d\u90ae\u7bb1\uff1aservice@mail.example", this.panelX + 18,
				MenuScreen.topY + (lines2 + lines1) * GameEngine.unitSize, width, this.lineColor(11));
		// The last label's line count is not kept because nothing is placed below it.
		this.drawLabel("\u7248\u672c\uff1a1.50", this.panelX + 18, MenuScreen.topY + (lines1 + lines2 + lines3) * GameEngine.unitSize, width, this.lineColor(11));
		this.drawSingleLine("\u8fd4\u56de");
	}

	@Override
	public void drawSoulSlots() {
		// Each entry is {dx, dy, id} relative to the screen centre and is rebuilt every frame;
		// selectedButton must stay a valid index, 0 to 13.
		hotspots = new short[][] { { -192, -58, 10001 }, { -202, 15, 10002 }, { -186, 85, 10003 }, { -112, 30, 10004 },
				{ -95, 100, 10005 }, { -109, -32, 10006 }, { -118, -92, 10007 }, { -32, -95, 10008 }, { -3, -140, 10009 },
				{ 85, -114, 10010 }, { 145, -55, 10011 }, { 212, -83, 10012 }, { 125, 28, 10013 }, { 12, 77, 10014 } };
		GameImage br = loadPartImage(9);
		ImageUtil.drawImage(GameEngine.screen, br, GameEngine.width / 2, GameEngine.height / 2, 3);
		handleBackClick();
		for (int i = 0; i < hotspots.length; ++i) {
			// A hotspot is hit when the drag point is within 30 pixels of its centre, whose x is
			// shifted 15 right of dx. Every spot is tested, so where circles overlap the later
			// entry wins.
			if (MathUtil.distance(GameEngine.dragX, GameEngine.dragY, hotspots[i][0 ] + 15 + GameEngine.width / 2,
					hotspots[i][1 ] + GameEngine.height / 2) < 30) {
				// a second tap on the same spot confirms it
				if (selectedButton == i)
					GameEngine.pendingAction = 131072;
				else
					selectedButton = i;
			}
		}
		GameImage info = loadPartImage(58);
		// The marker bobs: frameCounter / 3 % 2 * 3 switches between 0 and 3 pixels every three
		// frames.
		ImageUtil.drawImage(GameEngine.screen, info, hotspots[selectedButton][0 ] + 15 + GameEngine.width / 2,
				hotspots[selectedButton][1 ] + GameEngine.height / 2 + GameEngine.frameCounter / 3 % 2 * 3, 33);
		this.drawSingleLine("\u8fd4\u56de");
	}

	@Override
	public void drawSoulDetail() {
		// rowCount comes from the previous frame. Modes 0 and 1 belong to the command buttons, 2
		// to the five-cell skill row, and 3 upward to bag grid rows (mode = row + 3).
		mode = GameData.clampByte(mode, rowCount + 2);
		// The highest selectable column depends on the mode: 4 in the skill row, colCount - 1 in a
		// bag row, and 1 otherwise.
		int col = 1;
		if (mode == 2)
			col = 4;
		else if (mode > 2)
			col = colCount - 1;
		selectedCol = GameData.clampByte(selectedCol, col);
		drawSlider(game.soulNames, false);
		int x = panelX + 10;
		int y = topY + 10;
		int slotSize = GameEngine.height / 8;
		// The name, skill, attribute and race block appears only when the slot's level is
		// positive; otherwise y stays at the top and the soul bar moves up.
		if (game.soulLevels != null && slotIndex < game.soulLevels.length && game.soulLevels[slotIndex] > 0) {
			drawDetailText(game.soulNames[slotIndex] + "\u4e4b\u9b42", x, y, textColor, 0, 20);
			drawDetailText("\u6280\u80fd: ", GameEngine.width / 2 + 30, y + 2, textColor, 0, 20);
			int rowY = y + lineHeight;
			for (int r = 0; r < 5; ++r) {
				int cellX = GameEngine.width / 2 + 20 + r * slotSize;
				if (this.checkButton(cellX, rowY)) {
					mode = 2;
					selectedCol = (byte) r;
					GameEngine.clearMessage();
				}
				// Cells past the soul's item count show an empty select button.
				if (r >= game.soulItems[slotIndex].length)
					this.drawSelectButton(cellX + 18, rowY + 18);
				else {
					Item2 item = game.soulItems[slotIndex][r];
					// The selected cell is highlighted and published to GameEngine.selectedItem,
					// which later decides which command buttons appear.
					if (mode == 2 && selectedCol == r) {
						this.drawHighlight(cellX, rowY);
						GameEngine.selectedItem = item;
						if (item != null) {
							game.showItemTip(item.itemName, GameEngine.iconSize / 2 + cellX, rowY - GameEngine.iconSize / 2);
						}
					}
					if (item != null)
						drawItemSlot(cellX, rowY, item.flag, item.category, this.drawStats(item.quality), item.getDisplayName(),
								item.count, item.level);
				}
			}
			this.setPaintStyle(0);
			this.drawCaption("\u5c5e\u6027:" + game.soulAttributes[slotIndex], x, rowY, textColor);
			int rowY2 = rowY + lineHeight;
			this.drawCaption("\u79cd\u65cf:" + GameStrings.monsterTypeNames[game.soulRaces[slotIndex]] + "\u7cfb", x, rowY2,
					textColor);
			resetPaint();
			y = rowY2 + lineHeight;
		}
		drawDetailText("\u9b42\u9b44: ", x, y, textColor, 0, 20);
		drawSlider(x + 45, y + 6, GameEngine.width - x - 80, game.sliderValue, game.sliderMax, (byte) 3, true);
		int rowY3 = y + lineHeight;
		int areaH = GameEngine.height - rowY3 - 10;
		// Stored for the next frame's clamps at the top of this method. For example, areaH 200
		// with slotSize 40 gives 5 rows.
		rowCount = (byte) (areaH / slotSize);
		colCount = (byte) ((GameEngine.width - x - 20) / slotSize);
		for (int r2 = 0; r2 < rowCount; ++r2) {
			for (byte c = 0; c < colCount; ++c) {
				int cellY = rowY3 + r2 * slotSize;
				// Skips rows that do not fit inside the area: those whose top half lies above
				// rowY3 or that start within the last slot height.
				if (slotSize / 2 + cellY <= rowY3 || cellY >= rowY3 + areaH - slotSize)
					continue;
				int cellX2 = x + slotSize * c;
				if (this.checkButton(cellX2, cellY)) {
					mode = (byte) (r2 + 3);
					selectedCol = c;
					GameEngine.clearMessage();
				}
				// Row-major bag index: with colCount 6, row 1 column 2 gives 8. Indices at or
				// beyond bagCount draw empty buttons.
				int idx = colCount * r2 + c;
				if (idx >= game.bagCount)
					this.drawSelectButton(cellX2 + 18, cellY + 18);
				else {
					Item2 item2 = Item2.getItemFromArray(game.bagItems[0], idx);
					if (mode == r2 + 3 && selectedCol == c) {
						this.drawHighlight(cellX2, cellY);
						GameEngine.selectedItem = item2;
						if (item2 != null) {
							game.showItemTip(item2.itemName, GameEngine.iconSize / 2 + cellX2, cellY - GameEngine.iconSize / 2);
						}
					}
					if (item2 != null)
						drawItemSlot(cellX2, cellY, item2.flag, item2.category, this.drawStats(item2.quality), item2.getDisplayName(),
								item2.count, item2.level);
				}
			}
		}
		// The lower scroll limit is negative only when the rows are taller than the area (minus
		// 15); otherwise it is 0.
		GameEngine.scrollPosition = this.scrollPos(GameEngine.scrollPosition,
				Math.min(0, areaH - rowCount * slotSize - 15));
		if (game.soulLevels[slotIndex] > 0) {
			// The label depends on soulSealed. Both this button and the discard button set mode (0
			// or 1) before pendingAction, so the handler can tell which was pressed.
			if (this.checkTextButton(game.soulSealed[slotIndex] ? "\u89e3\u9664" : "\u5408\u4f53", 50)) {
				mode = 0;
				GameEngine.pendingAction = 131072;
			}
			// Command buttons stack in 50-pixel steps: 50, 100, then 150 and beyond for the item
			// commands.
			rowY3 = 50 + 50;
			if (this.checkTextButton("\u820d\u5f03", rowY3)) {
				mode = 1;
				GameEngine.pendingAction = 131072;
			}
			rowY3 += 50;
		}
		if (GameEngine.selectedItem != null) {
			// Seal commands are offered only for skill cells after the first; the other pair is
			// offered only for bag cells.
			if (mode == 2 && selectedCol > 0) {
				if (this.checkTextButton("\u666e\u901a\u5c01\u5370", rowY3)) {
					game.runCommand("\u666e\u901a\u5c01\u5370");
				}
				rowY3 += 50;
				if (this.checkTextButton("\u9b54\u77f3\u5c01\u5370", rowY3)) {
					game.runCommand("\u9b54\u77f3\u5c01\u5370");
				}
				rowY3 += 50;
			} else if (mode > 2) {
				if (this.checkTextButton("\u9886\u609f", rowY3)) {
					game.runCommand("\u9886\u609f");
				}
				rowY3 += 50;
				if (this.checkTextButton("\u9057\u5fd8", rowY3)) {
					game.runCommand("\u9057\u5fd8");
				}
			}
		}
		drawSoftKeys(null, "\u8fd4\u56de");
	}

	@Override
	public void handleBackClick() {
		// Inside an unpaused game the screen is left at once; otherwise closing is deferred
		// through pendingAction.
		if (this.checkRoundButton(GameEngine.width - 30, 15, true)) {
			if (GameEngine.inGame && !GameEngine.paused)
				game.leaveScreen();
			else
				GameEngine.pendingAction = 524288;
		}
	}

	public void drawFrame() {
		drawFramedBoxFill(0, 0, GameEngine.width, GameEngine.height, 1906965);
		int y = GameEngine.height - 53;
		GameImage img = loadPartImage(4);
		// Image 4 is tiled down the left and right edges, covering the height above the 53-pixel
		// bottom strip.
		drawRepeatedImage(GameEngine.screen, img, 0, 0, 28, y, true);
		drawRepeatedImage(GameEngine.screen, img, 2, GameEngine.width - img.getWidth(), 28, y, true);
		drawBar(0, GameEngine.height - 30, GameEngine.width, loadPartImage(2), loadPartImage(3));
	}

	/**
	 * Returns the selected index. An out-of-range start wraps (at or past the end goes to 0,
	 * negative goes to the last), so callers can pass sel + 1 or sel - 1 directly. With null or
	 * fewer than two tabs it draws nothing and returns 0.
	 */
	public byte selectTab(String[] tabs, int start) {
		byte result = 0;
		// statusText is cleared on every call, even when no tabs are drawn.
		game.statusText = "";
		if (tabs != null && tabs.length >= 2) {
			int sel = start >= tabs.length ? 0 : (start < 0 ? tabs.length - 1 : start);
			drawBar(0, 0, GameEngine.width, loadPartImage(85), loadPartImage(86));
			drawBar(0, -5, GameEngine.width, loadPartImage(140), null);
			int tabW1 = TextUtil.measureWidth(tabs[0]) + 40;
			int count;
			// At least four slots are laid out. With fewer tabs, the extra slots draw as empty
			// bars and cannot be selected.
			if (tabs.length > 4)
				count = tabs.length;
			else
				count = 4;
			// when the tabs don't fit, unselected ones show only their first character
			boolean compact = tabs.length * tabW1 + 70 - 10 > GameEngine.width;
			int x = 70;
			for (int t = 0; t < count; ++t) {
				// With four slots each gets (width - 160) / 4. With more, the selected tab gets
				// tabW1 (the first tab's text width plus 40) and the others share the rest: width
				// 800, tabW1 100 and six tabs give (800 - 160 - 100) / 5 = 108.
				int w = (GameEngine.width - 160 - tabW1) / (count - 1);
				if (count == 4) {
					w = (GameEngine.width - 160) / 4;
				} else if (t == sel && t < tabs.length) {
					w = tabW1;
				}
				// A tap counts only while the engine is not busy and the slot holds a real tab.
				if (drawBar(x, -1, w, loadPartImage(sel == t ? 87 : 89), loadPartImage(sel == t ? 88 : 90)) && !GameEngine.isBusy()
						&& t < tabs.length) {
					sel = t;
					GameEngine.clearMessage();
				}
				if (t < tabs.length) {
					this.setPaintStyle(0);
					drawCaption(compact && sel != t ? tabs[t].substring(0, 1) : tabs[t], w / 2 + x, -1 + 4, 17,
							sel == t ? 16777215 : 10066329);
					this.resetPaint();
				}
				// Adds a 3-pixel gap between tabs.
				w += 3;
				x += w;
			}
			result = (byte) sel;
		}
		return result;
	}

	public int drawItemSlot(int x, int y, int w, int h, int c, boolean marked, int flag) {
		// Passing -1 draws no count number.
		return this.drawItemSlot(x, y, w, h, c, marked, flag, -1);
	}

	@Override
	public int drawItemSlot(int x, int y, int w, int h, int c, boolean marked, int flag, int number) {
		int result = 0;
		int x1 = x + 2;
		int y1 = y + 2;
		GameImage img = GameEngine.loadSprite(w, h);
		if (img != null) {
			int c1 = img.getWidth();
			if (c != -1)
				drawFramedBoxFill(x1 + 1, y1 + 1, img.getWidth() - 2, img.getHeight() - 2, c);
			ImageUtil.drawImage(GameEngine.screen, img, x1, y1, 20);
			if (marked) {
				GameImage img2 = GameEngine.loadSprite(0, 40);
				ImageUtil.drawImage(GameEngine.screen, img2, x1, y1 + c1, 36);
			}
			// A positive flag plays the animation text with frame flag - 1 under the slot.
			if (flag > 0)
				AnimationLoader.drawAnimationText(GameEngine.getText(2212), c1 / 2 + x1, c1 + y1 + 3, flag - 1, 0);
			if (number >= 0) {
				GameImage img3 = this.loadIcon(36);
				ImageUtil.drawNumber(GameEngine.screen, img3, number, x1 + MenuScreen.cellSize - 6, MenuScreen.cellSize + y1 - 6,
						img3.getWidth() / 10, 40);
			}
			result = img.getWidth() + 2;
		}
		return result;
	}

	/**
	 * Returns the highlighted option index. An input of -1 means the last option, and an index
	 * past the end resets to 0. Null or empty options draw only the dimmed background and return
	 * 4.
	 */
	public int drawChoiceMenu(int index, String title, String[] options) {
		this.dimBackground();
		if (options != null && options.length > 0) {
			short w = 120;
			// In the wide layout the menu widens to the longest option plus 20; otherwise it stays
			// at 120.
			if (GameEngine.useWideLayout) {
				for (int i6 = 0; i6 < options.length; ++i6) {
					if (w < TextUtil.measureWidth(options[i6]) + 20)
						w = (short) (TextUtil.measureWidth(options[i6]) + 20);
				}
			}
			int x1 = (GameEngine.width - w) / 2;
			// Each row is height / 10, and a title adds one more row. With height 480 and three
			// options, h1 = 3 * 48 + 4 = 148, or 196 with a title.
			int unit1 = GameEngine.height / 10;
			int h1 = options.length * unit1 + 4;
			if (title != null && title.length() > 0)
				h1 += unit1;
			int y2 = (GameEngine.height - h1) / 2;
			// Keeps a 10-pixel bottom margin when the centred box would overflow.
			if (y2 + h1 > GameEngine.height - 10)
				y2 = GameEngine.height - 10 - h1;
			h1 += 6;
			this.drawButtonRow(x1 - 5, y2 - 10, w + 10, h1);
			if (this.isTouched((GameEngine.width + w) / 2, y2))
				GameEngine.pendingAction = 524288;
			if (index == -1)
				index = options.length - 1;
			if (title != null && title.length() > 0) {
				this.drawDetailText(title, x1 + w / 2, y2, MenuScreen.textColor, 16711680, 17);
				y2 += unit1;
			}
			// Values below -1 survive the conversion above, so they draw no selection bar.
			if (index >= 0) {
				if (index >= options.length)
					index = 0;
				this.drawSelectionBar(x1 + 5, index * unit1 + y2, w - 10);
			}
			for (int i7 = 0; i7 < options.length; ++i7) {
				// Touch updates the index before the caption is drawn, so the highlight colour
				// follows the finger in the same frame.
				if (GameEngine.isInRectWithFlag(x1, i7 * unit1 + y2, w, unit1, false))
					index = i7;
				this.drawCaption(options[i7], w / 2 + x1, i7 * unit1 + y2, 17,
						i7 == index ? MenuScreen.highlightColor : MenuScreen.textColor);
			}
		} else
			index = 4;
		return index;
	}

	/**
	 * Returns the vertical space used so callers can stack lines; an empty desc returns 0.
	 */
	public int drawInfoLine(TextPanel panel, ItemInfo info, int x, int y, boolean flag) {
		int result = 0;
		String s = info.desc;
		if (s.length() < 1)
			result = 0;
		else {
			char leader = s.charAt(0);
			// a leading letter followed by ':' selects a special layout for the rest of the line
			if (s.charAt(1) != ':') {
				// Plain text is wrapped to width - 30. Each line takes unitSize + 2, so 3 lines at
				// unit 16 return 54.
				String[] parts = TextUtil.splitLines(s, GameEngine.width - 30);
				this.drawInfoLines(parts, x, y, GameEngine.height - 60 / GameEngine.unitSize, MenuScreen.textColor);
				result = parts.length * (GameEngine.unitSize + 2);
			} else {
				switch (leader) {
				case '\u0041': {
					drawInfoText(s, x, y, GameEngine.width - x - 20, GameEngine.height - 60, MenuScreen.textColor);
					result = lineHeight;
					break;
				}
				case '\u0042': {
					// 'B' expects "B:v1/v2", where 47 is the char code of '/'; it draws a
					// half-width slider.
					int v1 = Integer.parseInt(s.substring(2, s.indexOf(47)));
					int v2 = Integer.parseInt(s.substring(s.indexOf(47) + 1));
					drawSlider(x, y, GameEngine.width / 2, v1, v2, (byte) 3, false);
					result = 20;
					break;
				}
				// 'C' draws a framed icon for info.subtype followed by the text after the
				// two-character prefix.
				case '\u0043': {
					this.drawPanelFrame(x, y, MenuScreen.cellSize, MenuScreen.cellSize, MenuScreen.textColor,
							MenuScreen.textColor);
					drawIconRow(x, y, 2, info.subtype, 20);
					this.drawCaption(s.substring(2), MenuScreen.cellSize + x + 2, y, MenuScreen.textColor);
					result = 22;
					break;
				}
				// 'D' shrinks its box to the wrapped line count times unitSize plus 20 when the
				// text fits; 'E' always extends to height - 30. In both, visibleRows is first the
				// line count and is then replaced by what drawText returns.
				case '\u0044': {
					int w2 = GameEngine.width - x - 20;
					int h1 = GameEngine.height - 30 - y;
					panel.visibleRows = (byte) TextUtil
							.splitLines(s.substring(2), GameEngine.width - x * 2 - 16).length;
					if (h1 > panel.visibleRows * GameEngine.unitSize)
						h1 = panel.visibleRows * GameEngine.unitSize + 20;
					this.drawButtonRow(x, y, w2, h1);
					panel.visibleRows = this.drawText(x + 8, y + 8, w2, h1,
							TextUtil.splitLines(s.substring(2), GameEngine.width - x * 2 - 16), panel.scrollOffset,
							MenuScreen.textColor);
					// Adds 10 pixels of spacing below the box.
					result = h1 + 10;
					break;
				}
				case '\u0045': {
					int w2 = GameEngine.width - x - 20;
					int h1 = GameEngine.height - 30 - y;
					panel.visibleRows = (byte) TextUtil
							.splitLines(s.substring(2), GameEngine.width - x * 2 - 16).length;
					this.drawButtonRow(x, y, w2, h1);
					panel.visibleRows = this.drawText(x + 8, y + 8, w2, h1,
							TextUtil.splitLines(s.substring(2), GameEngine.width - x * 2 - 16), panel.scrollOffset,
							MenuScreen.textColor);
					result = h1 + 10;
				}
				}
			}
		}
		return result;
	}

	/**
	 * Returns the text of the tapped item, or null. Items are stacked height / 8 apart starting at
	 * y = 50. The title becomes a bottom button that posts the same action code handleBackClick
	 * uses.
	 */
	public String selectListItem(String[] items, String title) {
		String selected = null;
		int unit = GameEngine.height / 8;
		int y = 50;
		for (int i = 0; i < items.length; ++i) {
			if (this.checkTextButtonAt(items[i], 18, y, 0) && !GameEngine.isBusy()) {
				selected = items[i];
			}
			y += unit;
		}
		if (title != null)
			this.checkTextButtonAt(title, 18, GameEngine.height - 50, 524288);
		return selected;
	}

	@Override
	public void drawOwnerDialog() {
		// Nothing is drawn while dialogLines is null. The box is 300 wide and centred, with
		// unitSize + 2 per line plus 120.
		if (game.dialogLines != null) {
			this.dimBackground();
			int h = game.dialogLines.length * (GameEngine.unitSize + 2) + 120;
			int y = GameEngine.height / 2 - h / 2;
			int x = (GameEngine.width - 300) / 2;
			this.drawDialogBox(x, y - 20, 300, h);
			this.drawWrappedLines(game.dialogLines, x + 20, y + 7, h - 30, MenuScreen.textColor);
			// Type 10 is a countdown: it leaves if the player is not ready. At countdown 1 it
			// sends choice 0 and returns before the buttons are drawn.
			if (game.dialogType == 10) {
				if (!GameEngine.player.isReady())
					game.leaveScreen();
				this.drawTimerText(GameEngine.msToFrames(game.countdown) + "s", GameEngine.width / 2,
						y + h - MenuScreen.bottomMargin - 15, 17, MenuScreen.textColor);
				if (game.countdown == 1) {
					GameEngine.connection.sendChoice(0);
					return;
				}
				if (!GameEngine.inGame)
					GameEngine.waitingForRestart = false;
			}
			int bx = GameEngine.width / 2 - this.panelX / 2 - 12;
			int by = h - 68 + y;
			// Types 0 and 11 show only the confirm button. Other types add a cancel button on the
			// right and move confirm to the left.
			if (game.dialogType != 0 && game.dialogType != 11) {
				this.checkTextButtonAt("\u53d6\u6d88", GameEngine.width / 2 + 10, by, 524288);
				bx = GameEngine.width / 2 - 125;
			}
			bx += 25;
			this.checkTextButtonAt("\u786e\u5b9a", bx, by, 262144);
		}
	}

	@Override
	public void drawOperatorKey(char c, int x, int y, int anchor) {
		for (int i = 0; i < symbols.length; ++i) {
			if (c == symbols[i]) {
				GameImage img = this.loadIcon(21);
				int w = img.getWidth() / symbols.length;
				ImageUtil.drawImageRegion(GameEngine.screen, img, i * w, 0, w, img.getHeight(), 0, x, y, anchor);
				break;
			}
		}
	}

	@Override
	public void drawCenterImage(int id) {
		AnimationLoader.drawAnimationText(GameEngine.getText(2208), GameEngine.width / 2, GameEngine.height / 2);
	}

	/**
	 * value is in hundredths: 1234 draws "12", the ',' symbol, "34", then '%'.
	 */
	public void drawPercent(int x, int y, int value) {
		GameImage digits = this.loadIcon(36);
		int digitWidth = digits.getWidth() / 10;
		ImageUtil.drawNumber(GameEngine.screen, digits, value / 100, x, y, digitWidth, 24);
		this.drawOperatorKey(',', x, y, 20);
		int px = x + 8;
		// two decimal places: pad a leading zero
		if (value % 100 < 10) {
			// drawNumber's return value advances px past the digits just drawn.
			px += ImageUtil.drawNumber(GameEngine.screen, digits, 0, px, y, digitWidth, 20);
		}
		px += ImageUtil.drawNumber(GameEngine.screen, digits, value % 100, px, y, digitWidth, 20);
		this.drawOperatorKey('%', px, y - 1, 20);
	}

	@Override
	public void drawLevelIcon(int x, int y, int level, byte inBattleA, byte resetB, boolean skipCond) {
		// A level of 0 forces style 2, which draws only icon 50 and returns without a number.
		if (level == 0)
			resetB = 2;
		// Raises the icon by inBattleA * 11 - inBattleA² / 3 + 10; for inBattleA 3 that is 33 - 3
		// + 10 = 40 pixels.
		y -= inBattleA * 11 - inBattleA * inBattleA / 3 + 10;
		int animId = 0;
		switch (resetB) {
		default: {
			animId = 42;
			break;
		}
		case 1: {
			GameImage img2 = this.loadIcon(skipCond ? 47 : 48);
			ImageUtil.drawImage(GameEngine.screen, img2, x - 10, y + 5, 24);
			animId = (skipCond ? 42 : 43);
			level = -Math.abs(level);
			break;
		}
		case 2: {
			GameImage img3 = this.loadIcon(50);
			ImageUtil.drawImageRegion(GameEngine.screen, img3, 0, 0, img3.getWidth(), img3.getHeight(), 0, x, y, 17);
			return;
		}
		case 3: {
			animId = (skipCond ? 42 : 44);
			level = -Math.abs(level);
			GameImage img4 = this.loadIcon(skipCond ? 47 : 48);
			ImageUtil.drawImage(GameEngine.screen, img4, x - 10, y + 5, 24);
			GameImage img5 = this.loadIcon(51);
			ImageUtil.drawImage(GameEngine.screen, img5, x - 30, y - 3, 24);
			break;
		}
		// Styles 4 and 5 share the same icon and digit strip.
		case 4:
		case 5: {
			animId = 45;
			level = Math.abs(level);
			GameImage img = this.loadIcon(49);
			ImageUtil.drawImage(GameEngine.screen, img, x - 10, y, 24);
			break;
		}
		}
		GameImage numImg = this.loadIcon(animId);
		// Every digit strip holds ten equal-width digits.
		int digitW = numImg.getWidth() / 10;
		ImageUtil.drawNumber(GameEngine.screen, numImg, level, x - 10, y, digitW, 20);
	}

	@Override
	public void drawFramedBox(int x, int y, int w, int h) {
		// The fill is inset 5 pixels. capH is the height of the top cap row, and the side images
		// are tiled only between the top and bottom caps.
		drawFramedBoxFill(x + 5, y + 5, w - 10, h - 10, 1183498);
		int capH = loadPartImage(111).getHeight();
		this.drawFrameEdges(x, y, w, loadPartImage(111), loadPartImage(112), loadPartImage(113));
		this.drawFrameEdges(x, y + h - capH, w, loadPartImage(114), loadPartImage(115), loadPartImage(116));
		GameImage img = loadPartImage(117);
		drawRepeatedImage(GameEngine.screen, img, 0, x, y + capH, h - capH * 2, true);
		GameImage img2 = loadPartImage(118);
		drawRepeatedImage(GameEngine.screen, img2, 0, x + w - img2.getWidth(), y + capH, h - capH * 2, true);
	}

	/**
	 * Draws a vertical scrollbar whose track length is w. max <= 0 draws nothing, and value is
	 * clamped to max - 1.
	 */
	public void drawProgressBar(int x, int y, int w, int value, int max) {
		if (max <= 0)
			return;
		if (value > max - 1)
			value = max - 1;
		drawFramedBoxFill(x, y, 14, w, 1183756);
		GameImage img = loadPartImage(35);
		int imgW = img.getWidth();
		int imgH = img.getHeight();
		ImageUtil.drawImage(GameEngine.screen, img, x, y, 20);
		ImageUtil.drawImage(GameEngine.screen, img, 1, x, y + 2 + w, 36);
		// the top and bottom thirds act as scroll arrows
		if (GameEngine.isInRect(x, y, imgW, w / 3))
			GameEngine.pendingAction = 8192;
		else if (GameEngine.isInRect(x, w * 2 / 3 + y, imgW, w / 3)) {
			GameEngine.pendingAction = 16384;
		}
		y += imgH + 1;
		// Handle offset is (w - 40) * value / max, and the last value is pinned to w - 48. With w
		// 200, max 10 and value 5 the offset is 80.
		int btnY = (w - 40) * value / max;
		if (value == max - 1)
			btnY = w - 48;
		GameImage handle = loadPartImage(36);
		ImageUtil.drawImage(GameEngine.screen, handle, x + 1, y + btnY, 20);
		ImageUtil.drawImage(GameEngine.screen, handle, 1, x + 1, y + btnY + handle.getHeight(), 20);
	}

	@Override
	public void drawSlider(int x, int y, int w, int value, int max, byte style, boolean showLabel) {
		// max is forced to at least 1 so the divisions below never hit zero, and value is clamped
		// to 0..max.
		if (max <= 0)
			max = 1;
		if (value < 0)
			value = 0;
		if (value > max)
			value = max;
		this.drawBar(x, y, w, loadPartImage(21), loadPartImage(22));
		// The style picks the fill image: 1 gives 24, 3 gives 55, any other gives 23.
		int idx = 23;
		switch (style) {
		case 1:
			idx = 24;
			break;
		case 3:
			idx = 55;
		}
		// Fill length is (w - 6) * value / max: w 106 with 30 of 60 gives 50.
		this.drawBarImage(loadPartImage(idx), 0, x + 3, y + 3, (w - 6) * value / max, true);
		if (showLabel) {
			int cx = x + w / 2;
			int cy = y - 2;
			if (style == 2) {
				// Style 2 shows a percent in hundredths; multiplying as long keeps value * 10000
				// from overflowing.
				this.drawPercent(cx, cy - 6, (int) (value * 10000L / max));
			} else {
				GameImage digits = this.loadIcon(36);
				int digitWidth = digits.getWidth() / 10;
				// Other styles draw "value/max" centred on the slash, with value right-aligned
				// before it and max left-aligned after it.
				this.drawOperatorKey('/', cx, cy, 33);
				ImageUtil.drawNumber(GameEngine.screen, digits, value, cx - 3, cy, digitWidth, 40);
				ImageUtil.drawNumber(GameEngine.screen, digits, max, cx + 3, cy, digitWidth, 36);
			}
		}
	}
}

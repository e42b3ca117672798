/*
 * Draws the game's non-gameplay screens: logo, splash, loading, main menu, help list, shortcut
 * grid, mail and claim. It also draws the player stat panel, a countdown and the side message
 * panel. Each method is called once per frame and works in immediate mode: it draws and, in the
 * same pass, tests touches with GameCanvas.isTouched. A touch updates selectedIndex, the selected
 * grid cell or static GameCanvas fields such as pressedKey, which take effect on later frames.
 * Data comes from the static GameCanvas.player and the game reference's arrays. Timing comes only
 * from GameCanvas.frameCount, so the logo and splash screens switch scenes once frame thresholds
 * pass.
 */
package unnamed;

public class MenuScreen extends BasePanel {

	public static final char[] symbols = { '+', '-', '*', '#', '/', ',', '%', ':' };

	public static final int[] colors = { 16711680, 16101403, 16776960, 640000 };

	private GameCanvas game;

	/**
	 * Built on the first frame the side panel is drawn open and reused after that, so its size is
	 * fixed by the layout of that first frame.
	 */
	ColorKeyImage helper;

	public int selection;

	int counter;

	int limit;

	/**
	 * Left edge for the help list, shortcut grid and mail fields; the mail screen also uses it as
	 * the width basis for its buttons.
	 */
	short panelX;

	byte[][] grid;

	short[][][] layers;

	public byte frame;

	boolean dirty;

	/**
	 * Fills the right half of the screen, from y-10 down to 10 px above the bottom, with HP and MP
	 * bars and four rows of paired stats. The box height is split into seven equal steps for the
	 * rows.
	 */
	private void drawPlayerStats(int y) {
		int x = GameCanvas.screenWidth / 2;
		int height = GameCanvas.screenHeight - y - 10;
		drawInfoBox(x, y - 10, GameCanvas.screenWidth - x - 10, height);
		int step = height / 7;
		y += 25;
		x += 10;
		int barWidth = GameCanvas.screenWidth / 4;
		drawLabel("\u751f\u547d", x, y, getColor(11));
		// Bar value is the level scaled against the base: hpLevel 10 with baseHp 200 gives
		// 10*200/25 = 80. The bar's maximum is the base plus bonus 0 (bonus 1 for MP).
		int value = GameCanvas.player.hpLevel * GameCanvas.player.baseHp / 25;
		int base = GameCanvas.player.baseHp;
		drawSlider(x + 60, y + 5, barWidth, value, GameCanvas.player.getBonus(0) + base, (byte) 0, true);
		y += step;
		drawLabel("\u9b54\u6cd5", x, y, getColor(11));
		value = GameCanvas.player.mpLevel * GameCanvas.player.baseMp / 25;
		base = GameCanvas.player.baseMp;
		drawSlider(x + 60, y + 5, barWidth, value, GameCanvas.player.getBonus(1) + base, (byte) 1, true);

		y += step;
		// Left column: stats 0 and 1 show a range built from text indices stat+5 and stat+13
		// (5-13, 6-14), and stats 2 and 3 show one value (7, 8). The right column uses names
		// stat+4 and text stat+9 (9..12). Any positive bonus on the shown indices prefixes the
		// text with color 3.
		for (int stat = 0; stat < 4; stat++) {
			String string;
			if (stat <= 1) {
				if (GameCanvas.player.getBonus(stat + 5) > 0 || GameCanvas.player.getBonus(stat + 13) > 0)
					string = colorPrefix(3);
				else
					string = "";
				drawStatRow(x, y, GameStrings.statNames[stat], string + GameCanvas.player.getStatText(stat + 5) + "-" + GameCanvas.player.getStatText(stat + 13));
			} else {
				if (GameCanvas.player.getBonus(stat + 5) > 0)
					string = colorPrefix(3);
				else
					string = "";
				drawStatRow(x, y, GameStrings.statNames[stat], string + GameCanvas.player.getStatText(stat + 5));
			}
			if (GameCanvas.player.getBonus(stat + 9) > 0)
				string = colorPrefix(3);
			else
				string = "";
			drawStatRow(GameCanvas.screenWidth / 4 + x, y, GameStrings.statNames[stat + 4], string + GameCanvas.player.getStatText(stat + 9));
			y += step;
		}
	}

	private void drawCountdown(int y) {
		// Seconds left are the starting seconds minus elapsed milliseconds / 1000: 60 s with
		// frameCount 300 at an interval of 100 gives 60 - 30 = 30. The multiplication happens
		// before the division, so partial seconds are only dropped at the end.
		int remaining = game.countdownSeconds - GameCanvas.frameCount * GameCanvas.frameInterval / 1000;
		setColor(textColor);
		TextUtil.drawText("\u5012\u8ba1\u65f6" + remaining + " s", GameCanvas.screenWidth - 5, y, 24);
		// The value is drawn before this check, so the frame that reaches zero still shows 0 (or a
		// negative number) once.
		if (remaining <= 0)
			GameCanvas.countdownRunning = false;
	}

	private void drawInfoBox(int x, int y, int width, int height) {
		drawPanel(x, y, width, height, 2367770, getImage(69), getImage(70));
	}

	private void drawDarkBox(int x, int y, int width, int height) {
		drawPanel(x, y, width, height, 985868, getImage(96), getImage(97));
	}

	/**
	 * Returns how many item rows of itemHeight + 2 fit into height, for example 200 / (38 + 2) =
	 * 5, and draws the framed list box from panelX + 6 to 26 px short of the right edge.
	 */
	private int layoutRows(int startY, int height) {
		int rows = height / (itemHeight + 2);
		int x = panelX + 6;
		drawFramedBox(x, startY, GameCanvas.screenWidth - x - 26, height);
		return rows;
	}

	private void drawToggleButtons(int x, int y) {
		// While closed, only the open icon is shown, with a hit box covering the 33 px above y.
		// Opening takes effect on the next frame.
		if (!GameCanvas.sidePanelOpen) {
			Image image = getUiIcon(70);
			ImageUtil.drawImage(GameCanvas.screen, image, x - 10, y, 36);
			if (GameCanvas.isTouched(x - 10, y - 33, 33, 33))
				GameCanvas.sidePanelOpen = true;
		} else {
			// Paired with restoreState at the end of this branch, so font changes made while
			// drawing the panel do not leak out.
			TextUtil.saveState();
			int panelWidth = 9 * GameCanvas.charWidth;
			int panelHeight = GameCanvas.screenHeight - y - 150;
			ScrollPhysics.hitLeft = x - 10;
			ScrollPhysics.hitTop = y - 2;
			// hitRight and hitBottom are only assigned here, on creation. Later frames keep the
			// width and height from the first open panel, while hitLeft and hitTop are refreshed
			// every frame.
			if (helper == null) {
				ScrollPhysics.hitRight = panelWidth;
				panelHeight += 9;
				ScrollPhysics.hitBottom = panelHeight;
				helper = new ColorKeyImage(ScrollPhysics.hitRight, ScrollPhysics.hitBottom);
			}
			helper.draw(GameCanvas.screen, ScrollPhysics.hitLeft, ScrollPhysics.hitTop);
			Image image = getUiIcon(game.showMessages ? 72 : 71);
			ImageUtil.drawImage(GameCanvas.screen, image, x, y, 36);
			// Each tab only switches when the state differs, so touching the tab that is already
			// active changes nothing.
			if (GameCanvas.sidePanelOpen && !game.showMessages && GameCanvas.isTouched(x, y - 33, 33, 33))
				game.showMessages = true;
			image = getUiIcon(!game.showMessages ? 74 : 73);
			ImageUtil.drawImage(GameCanvas.screen, image, x + 35, y, 36);
			if (GameCanvas.sidePanelOpen && game.showMessages && GameCanvas.isTouched(x + 35, y - 33, 33, 33))
				game.showMessages = false;
			image = getUiIcon(70);
			// The close button reuses icon 70, the same image as the open button, drawn with
			// transform 2.
			ImageUtil.drawImageTransformed(GameCanvas.screen, image, 2, x + 70, y, 36);
			if (GameCanvas.sidePanelOpen && GameCanvas.isTouched(x + 70, y - 33, 33, 33))
				GameCanvas.sidePanelOpen = false;
			byte rowHeight = GameCanvas.lineHeight;
			if (game.showMessages && game.messageLines != null) {
				int count = game.messageLines.length;
				GameCanvas.screen.clipRect(ScrollPhysics.hitLeft, ScrollPhysics.hitTop, ScrollPhysics.hitRight, ScrollPhysics.hitBottom);
				for (byte line = 0; line < count; line++) {
					int lineY = ScrollPhysics.hitTop + GameCanvas.sideScrollY + (GameCanvas.lineHeight + (line > 0 ? 5 : 0)) * line;
					// Each message must be at least four characters long: the first four are drawn
					// as a colored label and the rest as rich text.
					String prefix = game.messageLines[line].substring(0, 4);
					String text = game.messageLines[line].substring(4);
					BasePanel.drawLabel(prefix, x, lineY, getColor(4));
					if (line == game.selectedMessage) {
						// A send only happens when the line that is already selected is touched. A
						// touch on any other line only selects it, further down.
						if (GameCanvas.isTouched(x - 2, lineY, panelWidth, rowHeight)) {
							GameCanvas.messenger.send(GameCanvas.messenger, "S:12711&" + game.messageIds[line]);
						}
						// the selected line is drawn with color code 03
						if (text.startsWith("|"))
							text = "|03" + text.substring(3);
						else
							text = "|03" + text;
					}
					drawRichText(text, x + 16, lineY, 20, 1877247);
					// The selection hit box starts 2 px further right and is 30 px narrower than
					// the send hit box.
					if (GameCanvas.isTouched(x, lineY, panelWidth - 30, rowHeight) && line < count)
						game.selectedMessage = line;
				}
				// Resets the clip to the full screen rather than to any earlier clip.
				GameCanvas.screen.clipRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
			} else if (GameCanvas.player.hasFlag(1) && game.entryCount > 0) {
				for (int index = 0; index < game.entryCount; index++) {
					int left = 2;
					drawPortrait(left, y, game.entryTypes[index], game.entryIds[index], game.entryValues[index]);
					// Names are drawn with font mode off, and it is turned back on right after.
					GameCanvas.setFontMode(false);
					drawOutlinedText(game.entryNames[index], left + 16 * 2, y + 15, 16777215, 0, 36, true);
					GameCanvas.setFontMode(true);
					// The first entry gets an extra overlay icon until player flag 2 is set.
					if (index == 0 && !GameCanvas.player.hasFlag(2)) {
						Image icon = GameCanvas.getIcon(0, 11);
						ImageUtil.drawImage(GameCanvas.screen, icon, left, y, 20);
					}
					y += 40;
				}
			}
			TextUtil.restoreState();
		}
	}

	@Override
	public void drawClaimScreen() {
		// Clamps the selection and all three options before any array lookup. Option 0 is capped
		// at the last claim type, option 1 at claimData[3], and option 2 at claimData[0].
		selectedIndex = GameData.clampInt(selectedIndex, 2);
		game.claimOptions[0] = (short) GameData.clampInt(game.claimOptions[0], GameStrings.claimTypeNames.length - 1);
		game.claimOptions[1] = (short) GameData.clampInt(game.claimOptions[1], GameData.getOrZero(game.claimData, 3));
		game.claimOptions[2] = (short) GameData.clampInt(game.claimOptions[2], GameData.getOrZero(game.claimData, 0));

		drawSingleLine(GameStrings.claimLabels[0], false);
		int step = GameCanvas.screenHeight / 7;
		int y = (GameCanvas.screenHeight / 3) - 10;

		selectFont(0);
		drawLabel("L V: " + (int) GameCanvas.player.level, 25, y, textColor);
		y += step;
		drawLabel(GameStrings.claimLabels[1] + GameData.getOrZero(game.claimData, 0) + "/" + GameData.getOrZero(game.claimData, 1), 25, y, textColor);
		y += step;
		drawLabel(GameStrings.claimLabels[2], 25, y, textColor);
		drawLabel(GameData.getOrZero(game.claimData, 2) + GameStrings.claimLabels[3], 25, y + GameCanvas.lineHeight + 3, textColor);
		int x = GameCanvas.screenWidth / 2;
		int top = headerY;
		int height = GameCanvas.screenHeight - top - 20;
		drawInfoBox(x - 10, top, GameCanvas.screenWidth / 2 - 10, height);

		int rowY = GameCanvas.screenHeight / 10 + top;
		// Option 1 is a multiplier in tenths above 1.0. With a per-type base of claimData[4+type]
		// = 20, option 2 = 3 and option 1 = 5, the result is 20*3*15/10 = 90. claimData must
		// therefore hold one base per claim type after index 3.
		int amount = GameData.getOrZero(game.claimData, GameData.getShortOrZero(game.claimOptions, 0) + 4) * game.claimOptions[2] * (game.claimOptions[1] + 10) / 10;
		drawRowWithValue(x, rowY, GameStrings.claimLabels[5], amount + " " + GameStrings.claimUnitNames[GameData.getShortOrZero(game.claimOptions, 0)], false);
		rowY += step;
		// Uses the same quantity and multiplier, but with the single base claimData[2] whatever
		// the selected type.
		amount = GameData.getOrZero(game.claimData, 2) * game.claimOptions[2] * (game.claimOptions[1] + 10) / 10;
		drawRowWithValue(x, rowY, GameStrings.claimLabels[4], amount + " \u03ba041", false);
		rowY += step;

		// A row whose draw call reports true becomes the selected row, and later rows checked on
		// the same frame can override it.
		if (drawLabelPair(GameStrings.claimLabels[6], GameStrings.claimTypeNames[GameData.getShortOrZero(game.claimOptions, 0)], x, rowY + 5, GameCanvas.screenWidth / 2 - 40, selectedIndex == 0))
			selectedIndex = 0;
		rowY += step;
		// Displays the multiplier as a decimal: option 1 = 5 gives 15/10 = 1 and 15%10 = 5, so
		// "1.5".
		if (drawLabelPair(GameStrings.claimLabels[7], (game.claimOptions[1] + 10) / 10 + "." + ((game.claimOptions[1] + 10) % 10), x, rowY + 5, GameCanvas.screenWidth / 2 - 40, selectedIndex == 1))
			selectedIndex = 1;
		rowY += step;
		if (drawLabelPair(GameStrings.claimLabels[8], "" + game.claimOptions[2], x, rowY + 5, GameCanvas.screenWidth / 2 - 40, selectedIndex == 2))
			selectedIndex = 2;

		drawCaption("领取", "返回");
	}

	@Override
	public void drawHelpScreen() {
		drawSingleLine("游戏帮助", true);
		int top = headerY + 3;
		int height = GameCanvas.screenHeight - top - 30;
		int rows = layoutRows(top, height);
		int itemX = panelX + 15;
		int listTop = top + 5;
		// The box height is split evenly by the row count from layoutRows. That count is used as a
		// divisor, so the list height must fit at least one item row.
		int rowHeight = (height - 6) / rows;
		for (int index = 0; index < GameStrings.helpTitles.length; index++) {
			// Row position combines the settled scroll offset with the current drag offset.
			int rowY = GameCanvas.scrollY + listTop + GameCanvas.scrollDragY + index * rowHeight;
			// only rows inside the visible list area are drawn
			if (rowHeight / 2 + rowY > listTop && rowY < GameCanvas.screenHeight - 30 - rowHeight / 2) {
				// Touching a row selects it, clears pressedKey and resets scrolling. The selected
				// row's content is drawn on the right half, starting at the list top.
				if (drawListItem(itemX, rowY, GameCanvas.screenWidth - itemX - 33, selectedIndex == index)) {
					selectedIndex = index;
					GameCanvas.pressedKey = 0;
					resetScroll();
				}
				if (selectedIndex == index)
					game.showHelpContent(GameStrings.helpContents[index], GameCanvas.screenWidth / 2, listTop);
				drawItemText(GameStrings.helpTitles[index], panelX + 25, rowY + 5, false);
				rowY += rowHeight;
			}
		}
		showMessage("返回");
	}

	@Override
	public void drawShortcutScreen() {
		// Mode 1 hands the whole frame to the picker instead of the grid.
		if (game.shortcutMode == 1)
			drawShortcutPicker();
		else {
			int top = headerY;
			drawSingleLine("快捷键配置", true);

			int left = this.panelX;
			// The 2x8 grid uses one ninth of the width right of panelX per cell, with a half-cell
			// margin. Screen width 800 and panelX 80 give a cell of 80 and columns starting at
			// 120.
			int cell = (GameCanvas.screenWidth - left) / 9;
			left += cell / 2;
			int gridTop = top + 28;
			String title = null;

			String description = null;
			for (byte row = 0; row < 2; row++) {
				for (byte column = 0; column < 8; column++) {
					int cellX = left + column * cell;
					int cellY = gridTop + row * cell;
					if (row == 0)
						drawBorderedText(column + 1 + "", cellX + GameCanvas.slotSize / 2, cellY - 2, 16777215, 0, 33);

					drawSlot(cellX, cellY);
					if (selectedColumn == column && selectedRow == row) {
						drawHighlight(cellX, cellY);
					}

					// Touching a cell selects it and zeroes the drag offsets, so the touch is not
					// also treated as a drag.
					if (GameCanvas.isTouched(cellX, cellY, cell, cell)) {
						selectedColumn = column;
						selectedRow = row;
						GameCanvas.dragX = 0;
						GameCanvas.dragY = 0;
					}
					// While ability 5 is not learned, column 7 shows a fixed icon and fixed text
					// whatever slot data it holds.
					if (column == 7 && GameCanvas.player.abilityLevels[5] <= 0) {
						drawItemIcon(cellX + 1, cellY + 1, 4, 10, 20);
						if (selectedColumn == column && selectedRow == row) {
							title = "魂魄捕捉";
							description = "只能对怪物使用,可吸收部分怪物的魂魄到自己的魂器中.";
						}
					}
					// Slots are indexed row*8+column (0..15). Type -1 marks a skill: its icon
					// comes from skillIcons[id], but its name and description come from
					// skillTexts[id-1].
					if (game.slotStates[row * 8 + column] > 0) {
						if (game.slotTypes[row * 8 + column] == -1) {
							drawItemIcon(cellX + 1, cellY + 1, 0, GameStrings.skillIcons[game.slotIds[row * 8 + column]], 20);
						} else {
							drawItemIcon(cellX + 1, cellY + 1, game.slotTypes[row * 8 + column], game.slotIds[row * 8 + column], 20);
						}
						// Amounts are drawn on every filled slot except skills and type 4.
						if (game.slotTypes[row * 8 + column] != 4 && game.slotTypes[row * 8 + column] != -1) {
							Image image = getUiIcon(36);
							ImageUtil.drawNumber(GameCanvas.screen, image, game.slotAmounts[row * 8 + column], cellX
									+ GameCanvas.slotSize, cellY + GameCanvas.slotSize, image.getWidth() / 10, 40);
						}
						if (selectedColumn == column && selectedRow == row) {
							title = game.slotTypes[selectedRow * 8 + selectedColumn] == -1 ? GameStrings.skillTexts[game.slotIds[selectedRow * 8 + selectedColumn] - 1][0]
									:
											game.slotNames[selectedRow * 8 + selectedColumn];
							description = game.slotTypes[selectedRow * 8 + selectedColumn] == -1 ? GameStrings.skillTexts[game.slotIds[selectedRow * 8 + selectedColumn] - 1][1]
									:
											game.slotDescriptions[selectedRow * 8 + selectedColumn];
						}
					}
				}
			}
			int boxY = cell * 2 + 10 + gridTop;
			int boxHeight = GameCanvas.screenHeight - boxY - 25;
			int boxWidth = GameCanvas.screenWidth - 30 - left;
			drawInfoBox(left, boxY, boxWidth, boxHeight);
			int textY = boxY + 5;
			if (title != null)
				drawAnchoredText(title, GameCanvas.screenWidth / 2 + this.panelX / 2, textY, 17, textColor);
			textY += GameCanvas.lineHeight + 5;
			boxHeight -= GameCanvas.lineHeight + 15;
			if (description != null)
				drawWrappedText(description, left + 10, textY, boxWidth - 20, boxHeight, textColor);
			// Clears pressedKey on every grid frame before the buttons are drawn. The set and
			// clear buttons are hidden when column 7 is selected.
			GameCanvas.pressedKey = 0;
			if (selectedColumn != 7) {
				if (drawButton("设置", 50)) {
					game.handleCommand("设置");
				}

				if (drawButton("清空", 50 + 50)) {
					game.handleCommand("清空");
				}
			}

			showMessage("返回");
		}
	}

	@Override
	public void drawSplashScreen() {
		fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight, 16777215);
		ImageUtil.drawImage(GameCanvas.screen, getImage(0), GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2, 3);
		// From frame 4 on, the loading bar is enabled for the loading screen.
		if (GameCanvas.frameCount > 3) {
			GameCanvas.instance.showLoadingBar = true;

		}
		// Moves to scene 1 after 30 frames, or after 10 frames once any drag is seen. The logo
		// screen uses the same rule to go to scene 0.
		if (GameCanvas.frameCount > 30 || (GameCanvas.frameCount > 10 && (GameCanvas.dragX != 0 || GameCanvas.dragY != 0)))

			game.switchScene(1);

	}

	@Override
	public void drawLoadingScreen() {
		int screenCenterX = GameCanvas.screenWidth / 2;
		int screenCenterY = GameCanvas.screenHeight / 2;
		fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight, 0);
		// When enabled, the bar shows loadProgress out of a maximum of 10.
		if (GameCanvas.instance.showLoadingBar)
			drawSlider(GameCanvas.screenWidth / 4, GameCanvas.screenHeight * 3 / 4, GameCanvas.screenWidth / 2, GameCanvas.instance.loadProgress, 10, (byte) 3, false);
		else {
			Image image = getImage(201);
			int centerY = GameCanvas.screenHeight / 2;
			int sideWidth = (GameCanvas.screenWidth - image.getWidth()) / 2;
			int stripHeight = image.getHeight();
			// Tiles the image's leftmost 20 px strip across both side margins. Screen width 800
			// with a 400 px image gives sideWidth 200, so 10 strips on each side.
			for (int offset = 0; offset < sideWidth; offset += 20) {
				ImageUtil.drawImageRegion(GameCanvas.screen, image, 0, 0, 20, stripHeight, 0, offset, GameCanvas.screenHeight / 2 - stripHeight / 2, 20);
				ImageUtil.drawImageRegion(GameCanvas.screen, image, 0, 0, 20, stripHeight, 0,
						GameCanvas.screenWidth + offset - sideWidth, GameCanvas.screenHeight / 2 - stripHeight / 2, 20);
			}
			ImageUtil.drawImage(GameCanvas.screen, image, screenCenterX, centerY, 3);
			// For the first 10 frames three fixed pieces are shown. After that each piece cycles
			// through images 205-207 with phase offsets 0, 1 and 2, so neighbors differ.
			if (GameCanvas.frameCount < 10) {
				image = getImage(202);
				ImageUtil.drawImage(GameCanvas.screen, image, screenCenterX - 53, centerY, 3);
				image = getImage(203);
				ImageUtil.drawImage(GameCanvas.screen, image, screenCenterX - 1, centerY, 3);
				image = getImage(204);
				ImageUtil.drawImage(GameCanvas.screen, image, screenCenterX + 52, centerY, 3);
			} else {

				int frameIndex = GameCanvas.frameCount % 3;
				// The pieces settle at different frames: the middle one after frame 20, the left
				// after 28 and the right after 36.
				if (GameCanvas.frameCount > 28) {
					image = getImage(208);
				} else
					image = getImage(205 + frameIndex);
				ImageUtil.drawImage(GameCanvas.screen, image, screenCenterX - 53, centerY, 3);
				frameIndex = (GameCanvas.frameCount + 1) % 3;
				if (GameCanvas.frameCount > 20)
					image = getImage(202);
				else
					image = getImage(205 + frameIndex);
				ImageUtil.drawImage(GameCanvas.screen, image, screenCenterX - 1, centerY, 3);
				frameIndex = (GameCanvas.frameCount + 2) % 3;
				if (GameCanvas.frameCount > 36)
					image = getImage(209);
				else
					image = getImage(205 + frameIndex);
				ImageUtil.drawImage(GameCanvas.screen, image, screenCenterX + 51, centerY, 3);
			}
			// Only the exact frame 40 turns the bar on.
			if (GameCanvas.frameCount == 40)
				GameCanvas.instance.showLoadingBar = true;
		}
	}

	@Override
	public void drawLogoScreen() {
		fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight, 0);
		ImageUtil.drawImage(GameCanvas.screen, getImage(200), GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2, 3);

		if (GameCanvas.frameCount > 30 || (GameCanvas.frameCount > 10 && (GameCanvas.dragX != 0 || GameCanvas.dragY != 0)))

			game.switchScene(0);

	}

	@Override
	public void drawMailScreen() {
		// Indexes 0-4 map to recipient, attachment, gold, the first button, and either the next
		// button (reading, state 37) or the body (state 36).
		this.selectedIndex = GameData.clampInt(this.selectedIndex, 4);
		int y = headerY + 10;
		drawSingleLine(GameStrings.mailLabels[GameCanvas.gameState == 37 ? 1 : 0], false);
		int x = this.panelX;
		int step = GameCanvas.screenHeight / 7;
		int fieldWidth = GameCanvas.screenWidth / 5;

		String string = game.mailFields[0];
		// When the recipient is empty, the placeholder label is appended so the field is not
		// blank.
		if (string == null || string.length() < 1) {
			string += GameStrings.mailLabels[2];
		}
		if (this.drawInputField(x, y, fieldWidth, GameStrings.mailLabels[GameCanvas.gameState == 37 ? 4 : 3], string, (this.selectedIndex == 0)))
		{
			this.selectedIndex = 0;
			// A touch sets pressedKey to the same code the main menu uses when an already-selected
			// button is touched.
			GameCanvas.pressedKey = 131072;
		}
		y = y + step;
		if (this.drawItemSlot(game.mailAttachment, GameCanvas.gameState == 37 ? "无" : "请添加附件", x + 10, y, textColor, (this.selectedIndex == 1), "NUM", null))
			this.selectedIndex = 1;
		y = y + step;
		x += 10;
		if (this.drawInputField(x, y, fieldWidth, "金币", "" + game.mailNumbers[2], (this.selectedIndex == 2))) {
			this.selectedIndex = 2;
			GameCanvas.pressedKey = 131072;
		}
		y = y + step;
		if (this.drawTextButton(GameCanvas.gameState == 37 ? "上一封" : "发 送", 20, y, this.panelX - 24, false)) {
			this.selectedIndex = 3;
			GameCanvas.pressedKey = 131072;
		}
		if (GameCanvas.gameState == 37 && this.drawTextButton("下一封", this.panelX + 20, y, this.panelX - 24, false)) {
			this.selectedIndex = 4;
			GameCanvas.pressedKey = 131072;
		}
		y = y + step;
		string = game.mailFields[1];
		if (string == null || string.length() < 1) {
			string += GameStrings.mailLabels[5];
		}
		// a blinking cursor is appended while the body is being edited
		if (this.drawDialog(string + ((GameCanvas.gameState == 36 && (this.selectedIndex == 4) && (GameCanvas.frameCount / 3 % 2) == 0) ? " |" : ""))) {
			if (GameCanvas.gameState == 36) {
				GameCanvas.pressedKey = 131072;
				this.selectedIndex = 4;
			}
		}
		// Both tip arrays are indexed by selectedIndex, so each needs five entries.
		string = GameCanvas.gameState == 37 ? GameStrings.readMailTips[this.selectedIndex] : GameStrings.writeMailTips[this.selectedIndex];
		if (GameCanvas.gameState == 36 && this.selectedIndex == 0) {
			string = "收信人";
		} else if (GameCanvas.gameState == 37 && this.selectedIndex > 2) {
			string = "删除";
		}
		this.drawCaption(string, "返回");
	}

	@Override
	public void drawMainMenu() {
		// Releases the asset bundle once on returning to the menu and switches font mode back off.
		if (game.assetBundle != null) {
			game.assetBundle.release();
			game.assetBundle = null;
			GameCanvas.setFontMode(false);
		}
		// Only three entries unless dualColumn is set, in which case the full item list for the
		// active variant is used.
		int maxIndex = 2;
		if (Flags.dualColumn)
			if (Flags.altVersion)
				maxIndex = GameStrings.altMenuItems.length - 1;
			else
				maxIndex = GameStrings.menuItems.length - 1;
		selectedIndex = GameData.clampInt(selectedIndex, maxIndex);

		Image image = getImage(29);
		ImageUtil.drawImage(GameCanvas.screen, image, GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2, 3);
		image = getImage(30);
		ImageUtil.drawImage(GameCanvas.screen, image, GameCanvas.screenWidth / 2 + 20, -20, 17);

		if (!Flags.altVersion)
			ImageUtil.drawImage(GameCanvas.screen, getImage(Settings.getBits(7) == 0 ? 25 : 26), GameCanvas.screenWidth - 20, 10, 24);

		// Touching the 80x80 top-right corner sets pressedKey to a separate code.
		if (GameCanvas.isTouched(GameCanvas.screenWidth - 80, 0, 80, 80))
			GameCanvas.pressedKey = 524288;

		int y = GameCanvas.screenHeight / 2 + 40;
		// these channels show a single entry button only
		if (Flags.store.getChannelId() == 1 || Flags.store.getChannelId() == 10 || Flags.store.getChannelId() == 15) {
			selectedIndex = 1;
			y += 20;
			for (int index = 0; index < 1; index++) {
				int item = index * 2 + 1;

				int width = item == selectedIndex ? 180 : 140;
				if (drawImageButton(GameCanvas.screenWidth / 2 - width / 2, y, width, getImage(132), getImage(133))) {
					if (selectedIndex == item) {
						GameCanvas.pressedKey = 131072;
					}
					selectedIndex = 1;
				}
				// shake alternates between 0 and 3 every three frames. The left decoration moves
				// left and the mirrored right one moves right, so the selected button's
				// decorations pulse outward.
				int shake = 0;
				image = getImage(134);
				if (item == selectedIndex)
					shake = GameCanvas.frameCount / 3 % 2 * 3;

				ImageUtil.drawImage(GameCanvas.screen, image, GameCanvas.screenWidth / 2 - width / 2 + 10 - shake, -9 + y,

						24);
				ImageUtil.drawImageTransformed(GameCanvas.screen, image, 2, width / 2 + GameCanvas.screenWidth / 2 - 10 + shake, -9 + y

						, 20);
				if (Flags.store.getChannelId() == 15)
					drawBorderedText("进入游戏", GameCanvas.screenWidth / 2, y + 2, getColor(item == selectedIndex ? 6 : 11), 0, 17);
				else
					drawBorderedText(GameStrings.shortMenuItems[item], GameCanvas.screenWidth / 2, y + 2, getColor(item == selectedIndex ? 6 : 11), 0, 17);
				y += 40;
			}

			return;
		}

		if (Flags.dualColumn)
			y -= 40;
		for (int column = 0; column < (Flags.dualColumn ? 2 : 1); column++) {
			// In dual-column mode the columns center at one quarter and three quarters of the
			// width, and item = row + column*3.
			int centerX = GameCanvas.screenWidth / 4 + GameCanvas.screenWidth * column / 2;
			if (!Flags.dualColumn)
				centerX = GameCanvas.screenWidth / 2;
			for (int row = 0; row < 3; row++) {
				// The bounds check always uses menuItems, even when the alt variant draws labels
				// from altMenuItems.
				if (row + column * 3 > GameStrings.menuItems.length - 1)
					break;

				int item = row + column * 3;

				int width = item == selectedIndex ? 160 : 120;
				// The first touch on a button selects it, and a touch on the already selected
				// button sets the confirm code. The selected button is also drawn 40 px wider.
				if (drawImageButton(centerX - width / 2, y + row * 40, width, getImage(132), getImage(133))) {
					if (selectedIndex == item) {
						GameCanvas.pressedKey = 131072;
					}
					selectedIndex = item;
				}
				int shake = 0;
				image = getImage(134);
				if (item == selectedIndex)
					shake = GameCanvas.frameCount / 3 % 2 * 3;

				ImageUtil.drawImage(GameCanvas.screen, image, centerX - width / 2 + 10 - shake, row * 40 + y - 9,

						24);
				ImageUtil.drawImageTransformed(GameCanvas.screen, image, 2, width / 2 + centerX - 10 + shake, row * 40 + y - 9

						, 20);

				if (Flags.altVersion)
					drawBorderedText(Flags.dualColumn ? GameStrings.altMenuItems[item]
									:
									GameStrings.shortMenuItems[row], centerX, y + 2 + row * 40, getColor(
									item == selectedIndex ? 6 : 11), 0, 17);
				else
					drawBorderedText(Flags.dualColumn ? GameStrings.menuItems[item]
									:
									GameStrings.shortMenuItems[row], centerX, y + 2 + row * 40, getColor(
									item == selectedIndex ? 6 : 11), 0, 17);
			}

		}

	}
}

/*
 * Draws the game's on-screen UI pieces each frame in immediate mode: every routine paints straight
 * onto GameCanvas.screen and, in the same pass, hit-tests the current touch with
 * GameCanvas.isInside. A touched control records an outcome code in GameCanvas.pendingResult,
 * flips a local or GameCanvas flag, or sends a command through GameCanvas.connection. Content
 * comes from the shared game object (menus, trade view, messages, counts), and layout and
 * animation come from static GameCanvas fields such as width, height, fontHeight and frameCounter.
 * Toggles, countdowns and blink timers advance once per call, so they depend on being called once
 * per frame.
 */
package unnamed;

public class MenuScreen extends BasePanel {


	public static final char[] symbols = { '+', '-', '*', '#', '/', ',', '%',
			':' };

	/**
	 * Fill colours for the four quarter levels of drawProgressBar2: index level-1 paints the full
	 * bar underneath and index level paints the partial bar on top, so four entries cover percent
	 * 1 to 100.
	 */
	public static final int[] colors = { 16711680, 16101403, 16776960,
			640000 };

	/**
	 * Read by most methods here for counts, menu labels, the trade view and message lines, so it
	 * must be non-null before any drawing method runs.
	 */
	private GameCanvas game;

	/**
	 * Built on the first drawCursor call and reused afterwards, so the ellipse and its alpha
	 * scaling are computed only once.
	 */
	private Image bgImage;

	ColorKeyImage helper;

	public int selection;

	int scrollOffset;

	int hoverIndex;

	/**
	 * Left edge that panel text is indented from: drawLines and drawChatList add 20, drawDialog2
	 * adds 15, and handleTextButton uses panelX - 24 as the button width.
	 */
	short panelX;

	byte[][] grid;

	short[][][] attributeTable;

	public byte frame;

	boolean dirty;

	/**
	 * Whether the radial menu is expanded; starts false (collapsed) and is flipped in
	 * drawRadialMenu by a touch on the corner image.
	 */
	private boolean bottomRightVisible;


/**
 * Draws the bottom-right radial menu. The touch test runs before drawing, so a tap on the corner
 * image changes what is drawn in the same frame. Collapsed, only the corner image is drawn;
 * expanded, it also draws the centre button, eight numbered points and two columns of icon
 * buttons.
 */
public void drawRadialMenu() {
    // The margin scales with screen width but never drops below 35: width 480 gives 40, width 360
    // gives 30, which is raised to 35. The centre then sits two margins in from the bottom-right
    // corner.
    int margin = Math.max(35, GameCanvas.width / 12);
    int centerX = GameCanvas.width - margin * 2;
    int centerY = GameCanvas.height - margin * 2;
    Image closeImage = getImage(17);
    // Ignored while the canvas is busy, so a touch during a busy period cannot toggle the menu.
    if (!GameCanvas.isBusy() && GameCanvas.isInside(GameCanvas.width - closeImage.getWidth(), GameCanvas.height - closeImage.getHeight(), closeImage.getWidth(), closeImage.getHeight())) {
		this.bottomRightVisible = !this.bottomRightVisible;
	}    
	if (!this.bottomRightVisible) {
		ImageUtil.drawImage(GameCanvas.screen, closeImage, 1, GameCanvas.width, GameCanvas.height, 40);
		return;
	}

	// In game state 4, any touch in the 200×200 bottom-right square zeroes pendingResult,
	// discarding an outcome already recorded there.
	if (GameCanvas.gameState == 4 && GameCanvas.isInside(GameCanvas.width - 200, GameCanvas.height - 200, 200, 200)) {
		GameCanvas.pendingResult = 0;
	}    
	ImageUtil.drawImage(GameCanvas.screen, closeImage, 2, GameCanvas.width, GameCanvas.height, 40);    
	// The centre image changes to 23 while the drag point is within 55 pixels of the centre, which
	// acts as a pressed look.
	Image center = getImage(MathUtil.distance(centerX, centerY, GameCanvas.dragX, GameCanvas.dragY) < 55 ? 23 : 8);    
	drawButton(center, centerX, centerY, 131072);    
	// Indexes 0 to 7 are placed clockwise from the top. Points on the axes sit margin + 15 out and
	// diagonal points sit margin out on both axes.
	drawNumber(centerX, centerY - margin - 15, 0);
	drawNumber(centerX + margin, centerY - margin, 1);
	drawNumber(centerX + margin + 15, centerY, 2);
	drawNumber(centerX + margin, centerY + margin, 3);
	drawNumber(centerX, centerY + margin + 15, 4);
	drawNumber(centerX - margin, centerY + margin, 5);
	drawNumber(centerX - margin - 15, centerY, 6);
	drawNumber(centerX - margin, centerY - margin, 7);    
	// Moves the button columns left of the radial ring. With width 480, margin becomes 85 and the
	// first column is at x 315; the second column below is 50 further left, at 265.
	margin += 45;    
	int leftX = centerX - margin;    
	// The bottom icon is 62 or 63 depending on whether bit 13 of Settings is clear.
	drawIconButton(getImage(10), getImage(Settings.getBits(13) == 0 ? 62 : 63), leftX, GameCanvas.height - 20, 1024);
	drawIconButton(getImage(22), getImage(60), leftX, 20, 2048);
	// The badge count is drawn only when positive, so zero shows no number.
	if (game.leftCount > 0) {
		drawNumber(leftX + 18, 26, game.leftCount, 24);
	}    
	leftX -= 50;    
	drawIconButton(getImage(10), getImage(61), leftX, GameCanvas.height - 20, 2);
	drawIconButton(getImage(22), getImage(64), leftX, 20, 4096);
	if (game.rightCount > 0) {
		drawNumber(leftX + 18, 26, game.rightCount, 24);
	}    
	// A negative selectedSlot means nothing is selected, so no hover box is drawn.
	if (game.selectedSlot >= 0) {
		drawHoverBox(leftX - 18, 3);
	}
}


	/**
	 * Lays out up to three labels on one row: the first is left-aligned at panelX + 20, the last
	 * is anchored 40 pixels in from the right edge, and the middle entry is drawn centred only
	 * when there are exactly three. With one entry, that string is drawn both left and right. It
	 * returns defaultResult when anything was drawn and 0 for a null or empty array.
	 */
	public int drawLines(String[] lines, int y) {
		if (lines != null && lines.length >= 1) {

			int leftX = this.panelX + 20;
			drawCenteredLabel(lines[0], leftX, y, 20);
			drawCenteredLabel(lines[lines.length - 1], GameCanvas.width - 40,
					y, 24);
			if (lines.length == 3)
				drawCenteredLabel(lines[1], GameCanvas.width / 2, y, 17);
			return MenuScreen.defaultResult;
		}
		return 0;
	}

	/**
	 * 绘制确定界面
	 */
	@Override
	public void drawConfirmDialog() {
		// The height is derived before drawing so the 160-pixel-wide box can be centred. With
		// fontHeight 16, two header lines and three labels: header 5 + 2×18 = 41, body 3×20 + 20 =
		// 80, total 121, so on a 320-high screen the box starts at y 99.
		int center = 5;
		int headerHeight = center;
		if (this.game.headerLines != null) {
			headerHeight += this.game.headerLines.length * (GameCanvas.fontHeight + 2);
		}
		int bodyHeight = this.game.menuLabels.length * (GameCanvas.fontHeight + 4) + 20;
		int totalHeight = headerHeight + bodyHeight;
		int startY = (GameCanvas.height - totalHeight) >> 1;
		int boxX = (GameCanvas.width - 160) >> 1;
		fillRect(boxX, startY, 160, totalHeight, true);
		if (this.game.headerLines != null) {
			drawTextBlock(this.game.headerLines, boxX + 10, startY + 8, this.game.headerLines.length, normalColor);
			startY += this.game.headerLines.length * (GameCanvas.fontHeight + 2);
		}
		startY += 13;
		for (int i = 0; i < this.game.menuLabels.length; i++) {
			// The highlight and colour use menuSelection as it was at the start of the row, so
			// moving the selection by touch shows up on the next frame.
			if (this.game.menuSelection == i) {
				drawCloseBox(boxX + 4, startY + (i * (GameCanvas.fontHeight + 2)) - 2, 160 - 8);
			}
			int textColor = this.game.menuSelection == i ? highlightColor : normalColor;
			drawMenuItem(this.game.menuLabels[i], boxX + 20, startY + (i * (GameCanvas.fontHeight + 2)), 20, textColor);
			// Touching a row that is not already selected only moves the selection; it records no
			// pendingResult.
			if (GameCanvas.isInside(boxX + 4, startY + (i * (GameCanvas.fontHeight + 2)) - 2, 160 - 8, GameCanvas.fontHeight + 4, false) && this.game.menuSelection != i) {
				this.game.menuSelection = (byte) i;
			}
		}
		// The soft-key captions are "confirm" and "back".
		drawCaption("确定", "返回");
	}

	/**
	 * Draws a two-line divider 20 pixels below y, with an icon at its right end that jitters: x
	 * cycles rightX to rightX+7 every two frames and y alternates between 0 and 1. A touch
	 * anywhere in the 30-pixel strip around the line records 131072 in pendingResult.
	 */
	public void drawPulseIcon(int y) {
		int iconY = y + 20;
		int rightX = GameCanvas.width - 25;
		drawHealthBar(25, iconY, rightX, iconY, 8784128);
		drawHealthBar(25, iconY + 1, rightX, iconY + 1, 0);
		Image pulse = getIcon(58);
		ImageUtil.drawImage(GameCanvas.screen, pulse, rightX + (GameCanvas.frameCounter / 2) % 8, (GameCanvas.frameCounter % 2) + iconY, 33);
		if (GameCanvas.isInside(25, iconY - 20, rightX - 25, 30, false)) {
			GameCanvas.pendingResult = 131072;
		}
	}

	/**
	 * The bar is a third of the screen width, centred, and sits 75 pixels above bottomMargin. A
	 * max of 0 is replaced by 1, so drawSlider never receives a zero maximum.
	 */
	@Override
	public void drawBottomBar(int value, int max) {
		int barWidth = GameCanvas.width / 3;
		int barX = GameCanvas.width / 2 - barWidth / 2;
		int barY = GameCanvas.height - bottomMargin - 75;
		int barMax = max == 0 ? 1 : max;
		drawSlider(barX, barY, barWidth, value, barMax, (byte) 3, false);
	}

	/**
	 * Type 0, 1 and 2 show the copper, silver and crystal counts from game; any other type draws
	 * nothing.
	 */
	public void drawTab(int x, int y, int type) {
		switch (type) {
			case 0:
				drawSlot(x, y, type, this.game.copper);
				break;
			case 1:
				drawSlot(x, y, type, this.game.silver);
				break;
			case 2:
				drawSlot(x, y, type, this.game.crystal);
				break;
			default:
				break;
		}

	}

	/**
	 * Only x and y are used; the icon is drawn at its own size.
	 */
	@Override
	public void drawIcon(int x, int y, int width, int height) {
		ImageUtil
				.drawImage(GameCanvas.screen, getIcon(123), x, y, 20);
	}

	/**
	 * A negative percent is treated as 0, and values of 0 or above 100 draw no bar, only the
	 * background, number and sprite.
	 */
	public void drawProgressBar2(int x, int y, int number, int spriteIndex,
								int percent) {
		if (percent < 0) {
			percent = 0;
		}
		Image background = getImage(37);
		ImageUtil.drawImage(GameCanvas.screen, background, x, y, 20);
		drawSmallNumber(background.getWidth() + x - 5, y + 12, number, 0x14);
		Image sprite = GameCanvas.loadSprite(0, spriteIndex + 0);
		ImageUtil.drawImage(GameCanvas.screen, sprite, x + 15,
				y + 12, 0x3);
		if (percent > 0 && percent <= 100) {
			int barX = x + 28;
			int barY = y + 16;
			int barWidth = 56;
			int barHeight = 4;
			// Each quarter is 25 percent. For percent 60: level = 59/25 = 2 and rest = 10, so a
			// full bar in colors[1] is overlaid by 56×10/25 = 22 pixels in colors[2]. For 100,
			// level 3 and rest 25 give a full colors[3] bar over colors[2]. For 25, level 0 means
			// there is no underlay.
			int level = (percent - 1) / (100 / 4);
			int rest = percent - level * (100 / 4);
			if (level > 0) {
				drawColoredBar(barX, barY, barWidth, barHeight, colors[level - 1]);
			}
			drawColoredBar(barX, barY, barWidth * rest / (100 / 4), barHeight,
					colors[level]);
		}
	}

	/**
	 * 绘制列表对话框
	 *
	 * @param panel Panel对象
	 */
	@Override
	public void drawDialog2(Panel panel) {
		// Clearing subListOpen first means any sub-list state from a previous frame does not carry
		// over. The layout goes top to bottom: the frame, then the wrapped body (at most 10
		// lines), then an optional parts row of 32 pixels, then the scrollable list in the
		// remaining height h.
		Panel.subListOpen = false;
		drawMenuBox(panel.lines != null ? panel.lines
				: new String[]{panel.firstLine}, false);
		int x = this.panelX + 15;
		int top = listTop;
		int startY;
		if (!GameData.equalsSafe("", panel.body)) {
			beginRegion(0);
			// The text call returns the number of lines used, so the list starts that many font
			// heights plus 4 below top.
			startY = drawWrappedText(panel.body, x, top,
					GameCanvas.width - x - 30, GameCanvas.fontHeight,
					10, normalColor) * GameCanvas.fontHeight + 4 + top;
			endRegion();
		} else {
			startY = top;
		}
		if (panel.parts != null
				&& panel.parts.length > 0
				&& !GameData.equalsSafe("",
				panel.parts[0])) {
			drawLines(panel.parts, startY + 2);
			startY += 32;
		}
		int h = GameCanvas.height - 30 - startY;
		layoutRows(startY, h);
		int listY = startY + 10;
		int rowHeight = lineHeight + 6;
		// Passes the full content height ((items + 1) × rowHeight) and the viewport height h to
		// scrollPhysics, using the field names as they stand.
		scrollPhysics.startX = (panel.listItems.size() + 1) * rowHeight;
		scrollPhysics.touchX = h;
		panel.scrollOffset = GameData
				.clampInt(panel.scrollOffset,
						panel.listItems.size() - 1);
		// In state 1 the theme is switched off while rows are drawn and restored after the loop;
		// both calls must stay paired.
		if (panel.state == 1) {
			GameCanvas.applyTheme(false);
		}
		if (panel.scrollOffset < panel.listItems.size()) {
			Panel.selectedEntry = ItemInfo.getItemAt(
					panel.listItems, panel.scrollOffset);
		}
		for (byte index = 0; index < panel.listItems.size(); index = (byte) (index + 1)) {
			int rowY = GameCanvas.listOffset + listY + rowHeight
					* index;
			// Rows whose top is scrolled above the list area by more than a third of a row, or
			// that would run past the bottom, are skipped but still keep their index.
			if ((rowHeight / 3) + rowY > listY
					&& rowY < listY + h - rowHeight) {
				ItemInfo item = ItemInfo.getItemAt(
						panel.listItems, index);
				// A missing item ends the loop. If the selection pointed at or past it, the
				// selection resets to 0 so it cannot refer to a missing entry.
				if (item == null) {
					if (panel.scrollOffset >= index) {
						panel.scrollOffset = 0;
					}
					break;
				}
				if (!GameData.equalsSafe("", item.desc)) {
					// Only rows with a non-empty desc act as buttons. The first tap selects a row;
					// tapping the selected row again records 131072 through handleButton.
					boolean clicked = this.handleButton(x,
							rowY, GameCanvas.width - x - 35,
							panel.scrollOffset == index);
					if (clicked) {
						panel.scrollOffset = index;
						if (!GameData.equalsSafe("",
								item.code)) {
							GameCanvas.clearMessage();
						}
					}
				}
				if (panel.scrollOffset == index
						&& !GameData.equalsSafe("",
						item.code)) {
					// Only the selected row shows its code text, centred horizontally at the row's
					// y.
					game.showText(item.code,
							GameCanvas.width / 2, rowY);
				}
				// Kind 10 panels draw names with drawSplitText after setting the colour; every
				// other kind uses drawColoredText.
				if (panel.kind == 10) {
					setTextColor(normalColor);
					this.drawSplitText(item.name, x + 5,
							rowY + 5);
				} else {
					this.drawColoredText(item.name, x + 5,
							rowY + 5, normalColor);
				}
			}
		}
		// The lower bound passed is never positive. For h 200, 10 rows of 26 pixels: 200 - 260 -
		// 15 = -75; when the content fits, the bound is 0.
		GameCanvas.listScroll = clampScroll(GameCanvas.listScroll,
				Math.min(
						0,
						h - (panel.listItems.size() * rowHeight) - 15));
		if (panel.state == 1) {
			GameCanvas.applyTheme(true);
		}
		this.drawChoices(panel, false);
	}

	/**
	 * 绘制按钮
	 *
	 * @param x        X坐标
	 * @param y        Y坐标
	 * @param width    按钮宽度
	 * @param selected 是否选中
	 * @return 按钮是否被点击
	 */
	public boolean handleButton(int x, int y, int width, boolean selected) {
		// Selected rows use icons 71/72 and others use 73/74. A hit while the canvas is busy
		// counts as not clicked, and only a hit on an already selected row records 131072 in
		// pendingResult.
		if (this.drawIconPair(x, y, width,
				this.getIcon(selected ? 71 : 73),
				this.getIcon(selected ? 72 : 74))
				&& !GameCanvas.isBusy()) {
			if (selected) {
				GameCanvas.pendingResult = 131072;
			}
			return true;
		}
		return false;
	}

	/**
	 * 处理文本按钮的点击
	 *
	 * @param text     文本
	 * @param x        X坐标
	 * @param y        Y坐标
	 * @param eventVal 事件值
	 * @return 按钮是否被点击
	 */
	public boolean handleTextButton(String text, int x, int y, int eventVal) {
		// The button width comes from panelX, so text buttons shrink or grow with the panel
		// indent.
		return handleTextClick(text, x, y, this.panelX - 24, eventVal);
	}

	/**
	 * 处理文本按钮的点击
	 *
	 * @param text     文本
	 * @param x        X坐标
	 * @param y        Y坐标
	 * @param width    按钮宽度
	 * @param eventVal 事件值
	 * @return 按钮是否被点击
	 */
	public boolean handleTextClick(String text, int x, int y, int width,
										  int eventVal) {
		if (this.drawLabel(text, x, y, width, false)) {
			// Every click stores eventVal. The value 262144 also keeps the button text in
			// pendingText, which is the same code drawStatusBar records for its portrait tap.
			GameCanvas.pendingResult = eventVal;
			if (eventVal == 262144) {
				pendingText = text;
			}
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 绘制文本按钮
	 *
	 * @param text     文本
	 * @param x        X坐标
	 * @param y        Y坐标
	 * @param width    按钮宽度
	 * @param selected 是否选中按钮
	 * @return 按钮是否被激活
	 */
	public boolean drawTextButton(String text, int x, int y, int width,
										 boolean selected) {
		// x is the button's centre: the icon pair starts width/2 to the left and the text is drawn
		// centred at y + 3. The selected state changes both the icons (136/137 versus 138/139) and
		// the text colour (11 versus 9).
		Image normal = getIcon(selected ? 136 : 138);
		Image pressed = this.getIcon(selected ? 137 : 139);
		boolean clicked = this.drawIconPair(x - width / 2, y, width, normal, pressed)
				&& !GameCanvas.isBusy();
		this.beginRegion(0);
		this.drawColoredText(text, x, y + 3, 17,
				getTextColor(selected ? 11 : 9));
		this.endRegion();
		return clicked;
	}

	@Override
	public void scrollChat() {
		int screenHeight = GameCanvas.height;
		// The selection list is drawn one font height above the row offset that the trade view
		// returns for row 0 of the full screen height.
		int rowY = this.game.tradeView.rowOffset(0, screenHeight);
		this.drawSelectionList(10, rowY - GameCanvas.fontHeight);
		game.addMessage("聊天后 ");
	}

	/**
	 * 绘制半透明椭圆
	 *
	 * @param x X坐标
	 * @param y Y坐标
	 */
	@Override
	public void drawCursor(int x, int y) {
		// Builds a 25×15 filled ellipse, scales its alpha by 120 and caches it. Later calls only
		// draw it with anchor 3 at x, y.
		if (this.bgImage == null) {
			this.bgImage = Image.create(25, 15);
			Graphics g = this.bgImage.getGraphics();
			g.setColor(1145324612);
			g.fillArc(0, 0, 25, 15, 0, 360);
			this.bgImage = ImageUtil.scaleAlpha(this.bgImage, 120);
		}
		ImageUtil.drawImage(GameCanvas.screen, this.bgImage, x, y, 0x3);
	}

	public void drawCloseBox(int x, int y, int width) {
		drawCloseButton(x, y, width);
	}

	/**
	 * 绘制窗口
	 *
	 * @param x      X坐标
	 * @param y      Y坐标
	 * @param width  窗口宽度
	 * @param height 窗口高度
	 */
	public void drawWindow(int x, int y, int width, int height) {
		// The order matters: the interior image (inset 5 pixels) is drawn first, then the four
		// edge strips (frames 0 and 2 vertical, 5 and 6 horizontal, each starting 16 pixels in),
		// and the corner border from icon 31 last so it sits on top.
		drawImageBox(this.getImage(100), x + 5, y + 5, width - 10, height - 10);
		Image edge = this.getIcon(32);
		drawEdgeX(GameCanvas.screen, edge, 0, x + 1, y + 16, height - 32, true);
		drawEdgeX(GameCanvas.screen, edge, 2, x + width - 5, y + 16, height - 32, true);
		drawEdgeY(GameCanvas.screen, edge, 5, x + 16, y + 1, width - 32, false);
		drawEdgeY(GameCanvas.screen, edge, 6, x + 16, y + height - 5, width - 32, false);
		Image border = this.getIcon(31);
		drawImageWindow(border, x, y, width, height);
	}

	/**
	 * 绘制扇形进度
	 *
	 * @param x     中心X坐标
	 * @param y     中心Y坐标
	 * @param size  直径
	 * @param value 当前值
	 * @param total 总值
	 */
	public void drawCircle(int x, int y, int size, int value, int total) {
		// The sector starts at 90 degrees and sweeps value × 360 / total degrees, so 1 of 4 gives
		// 90. total must be non-zero.
		GameCanvas.screen.setColor(2236962);
		GameCanvas.screen.fillArc(x - size / 2, y - size / 2, size, size, 90, value * 360 / total + 0);
	}

	@Override
	public void drawChatList(Panel panel) {
		this.beginScroll(0);
		drawMenuBox(panel.lines != null ? panel.lines : new String[]{panel.firstLine}, false);
		int x = this.panelX + 20;
		int y = MenuScreen.listTop;
		int itemHeight = GameCanvas.fontHeight;
		int gap = 2;
		// Rows are fontHeight + 2 high. With height 320 and fontHeight 16, (320 - 80)/18 = 13
		// rows, capped by the item count.
		int visibleRows = (GameCanvas.height - 80) / (itemHeight + gap);
		int total = panel.listItems.size();
		if (total < visibleRows) {
			visibleRows = total;
		}
		// Clipping applies only when some items cannot be shown. The clip is reset to the full
		// screen after the loop so later drawing is not cut off.
		if (visibleRows != panel.listItems.size()) {
			GameCanvas.screen.clipRect(0, y, GameCanvas.width, visibleRows
					* (itemHeight + gap));
		}
		for (int i = panel.scrollOffset; i < panel.scrollOffset + visibleRows
				&& i < panel.listItems.size(); i++) {
			ItemInfo item = (ItemInfo) panel.listItems.elementAt(i);
			// Each row advances y by the height drawInfoLine reports, so rows may differ in
			// height.
			int drawnHeight = this.drawInfoLine(panel, item, x, y, true);
			y += drawnHeight;
		}
		GameCanvas.screen.clipRect(0, 0, GameCanvas.width,
				GameCanvas.height);
		// Only panels whose first line starts with one of the two product info labels get a
		// scrollbar. Its range is total - visibleRows + 1; for example, 20 items with 13 visible
		// gives 8.
		if (panel.firstLine.startsWith(GameStrings.productInfoLabels[0])
				|| panel.firstLine
				.startsWith(GameStrings.productInfoLabels[1])) {
			byte offset = panel.scrollOffset;
			drawScrollBar(GameCanvas.width - 15, 40,
					GameCanvas.height - 80, offset, total - visibleRows + 1);
		}
		this.endScroll();
		this.drawChoices(panel, true);
	}

	public boolean drawRank(int y) {
		// Returns false without drawing anything when there is no positive price or no label, so
		// callers can tell whether a row was used.
		if (this.game.tradeView.priceA <= 0
				|| this.game.tradeView.labelA == null) {
			return false;
		}
		Image digits = this.getImage(36);
		// The digit image is treated as a strip of ten equal glyphs. Only the last four digits of
		// the price are drawn, right-aligned at width - 22.
		int digitWidth = digits.getWidth() / 10;
		int rowY = y + (GameCanvas.fontHeight - 10) / 2;
		int rightX = GameCanvas.width - 22;
		int numberWidth = ImageUtil.drawNumber(GameCanvas.screen, digits,
				this.game.tradeView.priceA % 10000, rightX, rowY, digitWidth, 24);
		int labelX;
		// A label starting with "κ" carries a three-digit sprite code in characters 1 to 3. For
		// "κ215", the code 215 splits into sheet 2 and frame 15, and the label is shifted left by
		// the sprite's width plus 2. Other labels reserve a fixed 63 pixels.
		if (this.game.tradeView.labelA.startsWith("κ")) {
			int spriteCode = Integer.parseInt(this.game.tradeView.labelA
					.substring(1, 4));
			int sheet = spriteCode / 100;
			int frameIndex = spriteCode % 100;
			Image sprite = GameCanvas.loadSprite(sheet, frameIndex);
			labelX = rightX - (numberWidth + sprite.getWidth() + 2);
		} else {
			labelX = rightX - (numberWidth + 63);
		}
		this.drawColoredText(this.game.tradeView.labelA, labelX, rowY
				- (GameCanvas.fontHeight - 10) / 2, normalColor);
		// Prices of 10000 or more draw the single digit icon 51. Smaller prices draw icons 23 and
		// 22 at width - 2 and width - 12.
		if (this.game.tradeView.priceA / 10000 > 0) {
			this.drawDigitIcon(GameCanvas.width - 10, rowY, 0, 41 + 10, 24);
		} else {
			for (int i = 0; i < 2; i++) {
				this.drawDigitIcon(GameCanvas.width - 2 - i * 10, rowY,
						0, 23 - i, 24);
			}
		}
		return true;
	}

	@Override
	public boolean drawLabel(String text, int x, int y, int width, boolean selected) {
		// Always passes true as the last flag of drawSelectableButton.
		return this.drawSelectableButton(text, x, y, width, selected, true);
	}

	/**
	 * Returns width - 10 when there is no positive price or no label, and otherwise returns the
	 * label's right anchor at width - 35. The number is right-aligned 10 pixels to the right of
	 * that anchor.
	 */
	public int drawPlayerName(int y) {
		if (this.game.tradeView.priceB <= 0
				|| this.game.tradeView.labelB == null) {
			return GameCanvas.width - 10;
		}
		Image digits = this.getImage(36);
		int digitWidth = digits.getWidth() / 10;
		int rowY = y + (GameCanvas.fontHeight - 10) / 2;
		int labelX;
		labelX = GameCanvas.width - 25 - 10;
		ImageUtil.drawNumber(GameCanvas.screen, digits,
				this.game.tradeView.priceB % 10000, labelX + 10,
				rowY, digitWidth, 24);
		if (this.game.tradeView.labelB.startsWith("κ")) {
			// A "κ" code that fails to parse or load is swallowed, and in that case the label is
			// not drawn.
			try {
				int spriteCode = Integer.parseInt(this.game.tradeView.labelB
						.substring(1, 4));
				int sheet = spriteCode / 100;
				int frameIndex = spriteCode % 100;
				Image sprite = GameCanvas.loadSprite(sheet, frameIndex);
				this.drawColoredText(this.game.tradeView.labelB, labelX
						- sprite.getWidth() - 3, rowY + 1
						- (GameCanvas.fontHeight - 10) / 2, 24,
						normalColor);
			} catch (Exception e) {
			}
		} else {
			this.drawColoredText(this.game.tradeView.labelB, labelX, rowY + 1
					- (GameCanvas.fontHeight - 10) / 2, 24, normalColor);
		}
		// The check runs only while a touch is active and only for labels ending with the command
		// built for sprite 0/21. The drag point is reset to 0,0 before sending, so the touch is no
		// longer inside this area.
		if (GameCanvas.isTouching()
				&& this.game.tradeView.labelB.endsWith(buildCommand(0, 21))) {
			Image icon = GameCanvas.loadSprite(0, 21);
			if (GameCanvas.isInside(labelX, rowY + 1, icon.getWidth(),
					icon.getHeight())) {
				GameCanvas.dragX = GameCanvas.dragY = 0;
				GameCanvas.connection.send(GameCanvas.connection, "S:15917&1");
			}
		}
		if (this.game.tradeView.priceB / 10000 > 0) {
			this.drawDigitIcon(GameCanvas.width - 10, rowY, 0, 41 + 10, 24);
		} else {
			for (int i = 0; i < 2; i++) {
				this.drawDigitIcon(GameCanvas.width - 2 - i * 10, rowY,
						0, 23 - i, 24);
			}
		}
		return labelX;
	}

	@Override
	public void drawTimedMessage() {
		// The timer counts down once per call, so the message stays visible for as many calls as
		// the starting value.
		if (GameCanvas.messageTimer > 0) {
			--GameCanvas.messageTimer;
			int left = (GameCanvas.width - 400) / 2;
			int top = GameCanvas.height / 2 - 40;
			if (this.game.showMultiline) {
				// The window is 400 wide, or width - 21 on screens narrower than 400. Its height
				// is the line count × (fontHeight + 2) + 20.
				drawWindow(left - 10, top - 5,
						GameCanvas.width >= 400 ? 400
								: GameCanvas.width - 21,
						game.messageLines.length
								* (GameCanvas.fontHeight + 2) + 20);
				if (this.game.messageLines.length == 1) {
					this.drawColoredText(this.game.messageLines[0],
							GameCanvas.width / 2, top + 5, 17,
							normalColor);
				} else {
					this.drawTextBlock(this.game.messageLines, left,
							top + 5, 10, normalColor);
				}
			} else if (this.game.messageLines.length == 1) {
				this.drawCenteredText(GameCanvas.width >> 1,
						GameCanvas.height >> 1,
						this.game.messageLines[0], 17);
			} else {
				this.drawTextBlock(this.game.messageLines, left,
						top + 5, 10, normalColor);
			}
		}
	}

	@Override
	public void drawStatusBar(int y, int x) {
		Image frameImage = this.getImage(1);
		ImageUtil.drawImage(GameCanvas.screen, frameImage, 0, 0, 20);
		int row = GameCanvas.player.attrs[1];
		int category = Unit.categoryOf(GameCanvas.player.attrs[0]);
		// Portraits are laid out three per row: with attrs[1] = 2 and category 1, the index is 30
		// + 6 + 1 = 37.
		Image portrait = this.getImage(30 + row * 3 + category);
		ImageUtil.drawImage(GameCanvas.screen, portrait, 53, 30, 3);
		// A tap on the 75×55 portrait corner either turns sound off and sends message 2107 with
		// "0", or, when sound is already off, records 262144 in pendingResult.
		if (!GameCanvas.isBusy() && GameCanvas.isInside(0, 0, 75, 55)) {
			if (GameCanvas.instance.soundOn) {
				GameCanvas.instance.soundOn = false;
				GameCanvas.connection.send(2107,
						new Object[] { "0" }, false);
			} else {
				GameCanvas.pendingResult = 262144;
			}
		}
		if (GameCanvas.instance.soundOn) {
			// While sound is on, the badge blinks by toggling every 10 frames.
			if (GameCanvas.frameCounter % 10 == 0) {
				GameCanvas.instance.blinkOn = !GameCanvas.instance.blinkOn;
			}
			if (GameCanvas.instance.blinkOn) {
				Image badge = this.getImage(49);
				ImageUtil.drawImage(GameCanvas.screen, badge, 18, 5, 20);
			}
		}
		Image firstBar = this.getImage(2);
		int barHeight = firstBar.getHeight();
		int firstFill;
		// Gauges are out of 25 and fill from the bottom. With a bar 40 high and gauge 10, fill is
		// 16, so the bottom 16 rows of the image are drawn ending at y 4 + 40. A first-gauge
		// maximum of 0 or less shows a full bar.
		if (GameCanvas.player.firstGaugeMax <= 0) {
			firstFill = barHeight;
		} else {
			firstFill = GameCanvas.player.firstGauge * barHeight / 25;
		}
		ImageUtil.drawImageRegion(GameCanvas.screen, firstBar, 0, barHeight
				- firstFill, firstBar.getWidth(), firstFill, 0, 52, 4
				+ barHeight - firstFill, 24);
		Image secondBar = this.getImage(3);
		int secondFill = GameCanvas.player.secondGauge * barHeight / 25;
		// The second bar uses anchor 20 at x 55 while the first uses anchor 24 at x 52, so the two
		// bars sit on either side of that gap.
		ImageUtil.drawImageRegion(GameCanvas.screen, secondBar, 0, barHeight
				- secondFill, secondBar.getWidth(), secondFill, 0, 55, 4 + barHeight
				- secondFill, 20);
		this.drawSmallNumber(10, 30, GameCanvas.player.level, 17);
		Image buttonBg = this.getImage(22);
		if (GameCanvas.player != null) {
			this.drawSlider(82, 24, 130, GameCanvas.player.progress, 25, (byte) 3, false);
		}
		// Three buttons are spaced 36 pixels apart from x 102: the first two send server commands
		// and the third disconnects.
		if (this.drawIconButton(buttonBg, this.getImage(67), 102, 15, 0)) {
			GameCanvas.connection.send(GameCanvas.connection, "S:12704");
		}
		if (this.drawIconButton(buttonBg, this.getImage(65), 102 + 36, 15, 0)) {
			GameCanvas.connection.send(GameCanvas.connection, "S:12210");
		}
		Image exitIcon = this.getImage(66);
		if (this.drawIconButton(buttonBg, exitIcon, 102
				+ (36 * 2), 15, 0)) {
			GameCanvas.connection.disconnect();
		}
		this.drawToggleButtons(12, 4 + 92);
	}

	/**
	 * 绘制关闭按钮
	 *
	 * @param x     按钮x坐标
	 * @param y     按钮y坐标
	 * @param width 按钮宽度
	 */
	public void drawCloseButton(int x, int y, int width) {
		// The hit area is widened by 5 pixels on each side and is 22 pixels high. A touch inside
		// records 131072 whether or not drawIconPair reports a press.
		int left = x - 5;
		int fullWidth = width + 10;
		drawIconPair(left, y, fullWidth, this.getImage(15), this.getImage(16));
		if (GameCanvas.isInside(left, y, fullWidth, 22, false)) {
			GameCanvas.pendingResult = 131072;
		}

	}

	public void drawToolbar(int x, int y, int width, int height) {
		this.drawButtonGroup(x, y, width, height, getIcon(119), getIcon(120),
				getIcon(121), getIcon(122));
	}

	/**
	 * 绘制信息列表
	 */
	@Override
	public void drawInfoList() {
		// A null list or a selectedSlot of 0 clears tradeItems and draws nothing, so the pages
		// must be set again before they can reappear.
		if (game.tradeItems == null || game.selectedSlot == 0) {
			game.tradeItems = (String[][]) null;
			return;
		} else {
			// The page shown rotates over time: frameCounter / framesToMs(5), taken modulo the
			// page count. The same expression is used for each line, so all lines come from one
			// page within a call.
			int lineCount = game.tradeItems[GameCanvas.frameCounter
					/ GameCanvas.framesToMs(5) % game.tradeItems.length].length;
			drawTextPanel(GameCanvas.width / 4 - 5, 30,
					GameCanvas.width / 2 + 10,
					GameCanvas.fontHeight * lineCount);
			for (int line = 0; line < lineCount; line++) {
				this.drawColoredText(
						game.tradeItems[GameCanvas.frameCounter
								/ GameCanvas.framesToMs(5)
								% game.tradeItems.length][line],
						GameCanvas.width / 4, GameCanvas.fontHeight
								* line + 30, 0);
			}
			// The sprite slot is attrs[6] + 2720, with attrs[6] raised to at least 1.
			AnimationLoader.positionSprite(
					GameCanvas.loadSlotSprite(Math.max(1, GameCanvas.player.attrs[6]) + 2720),
					GameCanvas.width * 3 / 4 + 10, 30 + 30);
		}
	}

	/**
	 * 绘制面板
	 *
	 * @param x      面板x坐标
	 * @param y      面板y坐标
	 * @param width  面板宽度
	 * @param height 面板高度
	 */
	public void drawPanel(int x, int y, int width, int height) {

		// The top cap (icons 60/61) and bottom cap (62/63, 9 pixels from the bottom) are always
		// drawn. The fill and side edges appear only when height exceeds 16.
		Image first = this.getIcon(60);
		Image second = this.getIcon(61);
		drawIconPair(x, y, width, first, second);
		first = this.getIcon(62);
		second = this.getIcon(63);
		drawIconPair(x, y + height - 9, width, first, second);
		int innerHeight = height - 16;
		if (innerHeight > 0) {
			drawColoredBar(x + 10, y + 7, width - 20, innerHeight, 528147);
			Image edge = this.getIcon(64);
			drawEdgeX(GameCanvas.screen, edge, 0, x, y + 7, innerHeight, true);
			drawEdgeX(GameCanvas.screen, edge, 2, x + width - 10, y + 7, innerHeight, true);
		}
	}

	@Override
	public boolean isTouched(int x, int y) {
		return this.drawArrowButton(x, y, false);
	}

	/**
	 * 检查连接状态
	 */
	@Override
	public void checkConnection() {
		// Once ResourceLoader.step passes framesToMs(60), loading is ended and step is reset to 0,
		// so each timeout reports only once. A lost connection shows a server-maintenance or
		// no-network message; a live connection asks whether to exit the game.
		if (!GameCanvas.connection.connected
				&& ResourceLoader.step > GameCanvas.framesToMs(60)) {
			ResourceLoader.finishLoading();
			ResourceLoader.step = 0;
			game.showMessage("服务器在维护或网络无通讯");
			System.gc();
		} else if (GameCanvas.connection.connected
				&& ResourceLoader.step > GameCanvas.framesToMs(60)) {
			ResourceLoader.finishLoading();
			ResourceLoader.step = 0;
			game.showDialog("通讯发生异常，是否退出游戏？",
					(byte) 1);
			System.gc();
		}
		int panelHeight = GameCanvas.height / 2;
		int top = GameCanvas.height / 8;
		int left = GameCanvas.width / 5;
		int panelWidth = GameCanvas.width * 3 / 5;
		this.drawToolbar(left, top, panelWidth, panelHeight);
		top += 20;
		if (GameCanvas.gameMap.title != null) {
			drawTextBox(GameCanvas.gameMap.title, left + 20, top, panelWidth - 40,
					panelHeight - 30, widths[6]);
		}
		for (int i = 0; i < GameCanvas.scrollEffects.size(); i++) {
			ScrollEffect effect = (ScrollEffect) GameCanvas.scrollEffects
					.elementAt(i);
			// Each effect advances toward a target that steps left by a sixth of the width per
			// index. A new effect is added only when the last one reports true and its index is
			// below 4, so the list never grows past 5.
			if (effect.advance(GameCanvas.width * (6 - 1 - i) / 6)
					&& i == GameCanvas.scrollEffects.size() - 1
					&& i < 6 - 2) {
				effect = new ScrollEffect();
				GameCanvas.scrollEffects.addElement(effect);
				break;
			}
		}
		Image digits = this.getImage(44);
		// The countdown shows 60 minus msToFrames(step), the same 60 used by the timeout check.
		ImageUtil.drawNumber(GameCanvas.screen, digits, 60
				- GameCanvas.msToFrames(ResourceLoader.step), 20, 20, digits
				.getWidth() / 10, 20);
	}

	/**
	 * 绘制数字
	 *
	 * @param x      数字x坐标
	 * @param y      数字y坐标
	 * @param value  数字值
	 * @param anchor 锚点
	 */
	public void drawNumber(int x, int y, int value, int anchor) {
		// Nothing is drawn if the digit image is missing; the glyph width is a tenth of the strip
		// width.
		Image digits = this.getImage(36);
		if (digits != null) {
			ImageUtil.drawNumber(GameCanvas.screen, digits, value, x, y, digits
					.getWidth() / 10, anchor);
		}
	}

	/**
	 * Values below 10 (including negatives) are nudged 3 pixels right and others 2. The method
	 * always returns 12 whatever it drew.
	 */
	int drawSmallNumber(int x, int y, int value, int anchor) {
		Image digits = this.getImage(36);
		if (value < 10) {
			ImageUtil.drawNumber(GameCanvas.screen, digits, value, x + 3, y,
					digits.getWidth() / 10, anchor);
		} else {
			ImageUtil.drawNumber(GameCanvas.screen, digits, value, x + 2, y,
					digits.getWidth() / 10, anchor);
		}
		return 12;
	}

	/**
	 * 更新选项索引
	 */
	@Override
	public void updateMessages() {
		// With no options, both option flags are cleared; otherwise the index is clamped against
		// the current option count and list.
		if (game.options == null) {
			GameCanvas.optionsVisible = false;
			GameCanvas.optionsActive = false;
		}
		else {
			game.optionIndex = clampIndex(game.optionIndex, GameCanvas.optionCount, game.options);
		}
	}

	public boolean drawSelectButton(int x, int y) {
		Image icon = this.getIcon(38);
		ImageUtil.drawImage(GameCanvas.screen, icon, x, y, 3);
		// The hit area is a buttonSize square with its top-left corner at x, y, while the icon is
		// drawn with anchor 3 at the same point.
		return GameCanvas.isInside(x, y, buttonSize, buttonSize);
	}

}

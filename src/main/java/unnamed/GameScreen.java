/*
 * Draws a touch-driven game screen in one of three pages chosen by page, and turns touches into
 * request strings sent through GameCanvas.connection. Each page draws its widgets and checks for
 * touches in the same pass, so a touched widget acts as it is drawn, and changes to page,
 * menuMode, stageChoice or the sliding panel's position show from the next frame on. Images are
 * fetched by key through a cache held by the singleton, so getInstance must have run before
 * loadImage is called. Switching pages through setPage also sends a request code taken from
 * soundIds.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;

public class GameScreen {

	/**
	 * Singleton made by getInstance; the static loadImage reads its cache, so it needs getInstance
	 * to have run first.
	 */
	private static GameScreen instance;

	public static boolean autoPlay = true;
	/**
	 * Request codes sent by setPage, indexed by the new page number.
	 */
	public static final byte[] soundIds = { -100, -101, -102 };

	/**
	 * Image keys for the three column icons, loaded in this order by loadImages; index i pairs
	 * with stageCodes[i].
	 */
	public static final String[] iconKeys = { "a24", "a35", "75" };

	/**
	 * Image keys for the seven sliding buttons; index i pairs with bubbleCodes[i]. Entries 0 to 2
	 * form a column at panelX, entries 3 to 6 a row at panelY.
	 */
	public static final String[] bubbleKeys = { "a38", "a31", "a37", "a32",
			"a36", "a26", "a25" };

	/**
	 * Each code is appended to "S:1" to build a request, so 4300 becomes "S:14300&0".
	 */
	public static final int[] stageCodes = { 4300, 5917, 5005 };

	/**
	 * Built the same way as stageCodes: 3600 gives "S:13600&0".
	 */
	public static final int[] bubbleCodes = { 3600, 2202, 8130, 3800, 8300,
			2704, 2210 };;

	/**
	 * Colours of drawProgress's bar layers, indexed by the count of full 25-point layers; four
	 * entries cover percent up to 100.
	 */
	public static final int[] barColors = { 16711680, 16101403, 16776960,
			640000 };;

	/**
	 * Left edge of the button column; slides between screenWidth - 40 when shown and screenWidth
	 * when hidden, 8 px per frame.
	 */
	private int panelX = GameCanvas.screenWidth - 40;

	/**
	 * Y of the button row; slides between screenHeight - 5 when shown and screenHeight + 40 when
	 * hidden, moving together with panelX.
	 */
	private int panelY = GameCanvas.screenHeight - 5;

	/**
	 * True moves the panel toward its shown position, false toward hidden; it starts true with the
	 * panel already shown.
	 */
	private boolean descending = true;

	/**
	 * Stays 0 until the slide button is first touched, then stays 1; while it is 0 the panel does
	 * not move.
	 */
	private int dragState = 0;

	/**
	 * Chooses what drawMenuBar shows: 1 the card list, 2 the item list; set by touching one of its
	 * two tabs.
	 */
	private int menuMode = 1;

	/**
	 * Holds only 1 or 2; each touch of the toggle in drawSideInfo flips it, and it picks which
	 * image and label set is drawn there.
	 */
	private int stageChoice = 1;

	/**
	 * drawMainPanel sets it to image "1", but drawCards may replace it with sprite 11, after which
	 * drawMenuBar measures that sprite instead.
	 */
	Image background = null;

	/**
	 * 0, 1 or 2 picks what render draws; set by setPage or read from a stream in load, and any
	 * other value draws nothing.
	 */
	private int page = 0;

	/**
	 * Maps image key to Image; filled only by loadImage and never emptied.
	 */
	private Hashtable imageCache = new Hashtable();

	private Image[] iconImages = new Image[3];

	private Image[] bubbleImages = new Image[7];

	/**
	 * Returns the cached image for a key, loading GameView.imageDir plus the key on first use.
	 * Hashtable rejects null values, so if ImageUtil.loadImage returns null, put throws instead of
	 * caching it.
	 */
	public static Image loadImage(String imageKey) {
		Image image;
		if (instance.imageCache.containsKey(imageKey)) {
			image = (Image) instance.imageCache.get(imageKey);
		} else {

			image = ImageUtil.loadImage(GameView.imageDir + imageKey);
			instance.imageCache.put(imageKey, image);

		}

		return image;
	}

	/**
	 * Creates the singleton on first call and preloads the icon and bubble images once through
	 * loadImages.
	 */
	public static GameScreen getInstance() {

		if (instance == null) {
			instance = new GameScreen();
			instance.loadImages();
		}
		return instance;
	}

	/**
	 * Draws only the first queued entry of tradeView.popups, a String array of lines, passing
	 * tradeView.timer to BasePanel.drawLines; an empty queue draws nothing.
	 */
	private void drawMessage(int x3) {

		if (GameCanvas.instance.tradeView.popups.isEmpty()) {
			return;
		}
		String[] text = (String[]) GameCanvas.instance.tradeView.popups
				.elementAt(0);
		BasePanel.drawLines(text, x3, GameCanvas.instance.tradeView.timer,
				text.length, BasePanel.lineStyle);

	}

	/**
	 * Draws a bar fillWidth wide with a number at its middle, and the gold or plain slot sprite to
	 * its left when hasSlot. The number is lv when lv is positive, else the canvas silver for
	 * isGold or copper otherwise. With a 20 px sprite and fillX 340, the bar starts at 362 and the
	 * number sits at 412.
	 */
	private void drawSlot(int fillX, int fillY, int fillWidth, int lv,
			boolean isGold, boolean hasSlot) {

		Image slotImage = GameCanvas.loadSprite(0, isGold ? 56 : 57);

		int value = lv > 0 ? lv : (isGold ? GameCanvas.instance.silver
				: GameCanvas.instance.copper);

		Image numImage = BasePanel.iconImage(36);

		// The digit image is a strip of ten equal glyphs, so one glyph is a tenth of its width.
		int digitStride = numImage.getWidth() / 10;

		int barX = fillX + (hasSlot ? slotImage.getWidth() : 0) + 2;
		int barY = fillY - 1;
		GameCanvas.painter.drawBar(barX, barY, fillWidth, GameCanvas.lineHeight);

		if (hasSlot) {
			ImageUtil.drawImage(GameCanvas.screen, slotImage, fillX, fillY, 20);
		}

		int numX = fillX + (hasSlot ? slotImage.getWidth() : 0) + 2 + fillWidth
				/ 2;
		int numY = fillY + 3;
		ImageUtil.drawNumber(GameCanvas.screen, numImage, value, numX, numY,
				digitStride, 17);
	}

	/**
	 * Draws four copies of arrow image "9" stepped leftward and down from near the right edge at
	 * mid-height, then lays each non-empty key's image on its arrow. An empty key leaves that
	 * arrow bare, as drawSideInfo does with the third label when stageChoice is 2.
	 */
	private void drawFourLabels(String str1, String str2, String str3,
			String str4) {
		Image arrowImage = loadImage("9");

		int x = GameCanvas.screenWidth - 10 - arrowImage.getWidth();
		int y = (GameCanvas.screenHeight >> 1) + arrowImage.getHeight() - 17;

		GameCanvas.screen.drawImage(arrowImage, x, y + 10, 0);
		GameCanvas.screen.drawImage(arrowImage, x - arrowImage.getWidth() - 15,
				y + 12, 0);
		GameCanvas.screen.drawImage(arrowImage, x - arrowImage.getWidth() * 2
				- 11, arrowImage.getHeight() + y + 12, 0);
		GameCanvas.screen.drawImage(arrowImage, x - arrowImage.getWidth() * 2
				- 13, arrowImage.getHeight() * 2 + y + 24, 0);

		if (!str1.equals("")) {
			GameCanvas.screen.drawImage(loadImage(str1), x + 5, y + 13, 0);
		}

		if (!str2.equals("")) {
			GameCanvas.screen.drawImage(loadImage(str2),
					x - arrowImage.getWidth() - 14 + 3, y + 5 + 12, 0);
		}

		if (!str3.equals("")) {
			GameCanvas.screen.drawImage(loadImage(str3),
					x - arrowImage.getWidth() * 2 - 4, arrowImage.getHeight()
							+ y + 5 + 12, 0);
		}

		if (!str4.equals("")) {
			GameCanvas.screen.drawImage(loadImage(str4),
					x - arrowImage.getWidth() * 2 - 8, arrowImage.getHeight()
							* 2 + y + 15 + 14, 0);
		}
	}

	/**
	 * pgNo must be 0 to 2 to index soundIds; page is set before the request goes out.
	 */
	private void setPage(int pgNo) {
		page = pgNo;
		GameCanvas.connection.sendRequestCode(soundIds[page]);
	}

	/**
	 * Draws the bottom strip: page icon, the message box holding the first popup, and a button at
	 * mid-screen. Touching the message box opens panel 23, and touching the 35 by 35 button
	 * changes the canvas to mode 4.
	 */
	private void drawHeader() {
		Image pageIcon = ImageUtil.loadImage(GameView.imageDir + "a30");
		GameCanvas.screen.drawImage(pageIcon, 0, GameCanvas.screenHeight - 38,
				0);
		GameCanvas.screen.drawImage(loadImage("a54"), pageIcon.getWidth(),
				GameCanvas.screenHeight - 36, 0);

		// An eighth of the screen width, e.g. 60 on a 480 px screen.
		int messageX = GameCanvas.screenWidth >> 3;
		int messageY = GameCanvas.screenHeight - 35;
		int messageW = loadImage("84").getWidth();
		int messageH = loadImage("84").getHeight();
		// Keeps drawMessage's lines inside the box of image "84".
		GameCanvas.screen.clipRect(messageX, messageY, messageW, messageH);
		GameCanvas.screen.drawImage(loadImage("84"), messageX, messageY, 0);

		drawMessage(messageX + 3);

		GameCanvas.screen.clipRect(0, 0, GameCanvas.screenWidth,
				GameCanvas.screenHeight);
		if (GameCanvas.isTouched(messageX, messageY, messageW, messageH))
			GameCanvas.instance.openPanel(23);
		GameCanvas.screen.drawImage(loadImage("a53"),
				(GameCanvas.screenWidth >> 1) + 10,
				GameCanvas.screenHeight - 38, 0);
		try {
			if (GameCanvas.isTouched((GameCanvas.screenWidth >> 1) + 10,
					GameCanvas.screenHeight - 38, 35, 35)) {
				GameCanvas.instance.changeMode((byte) 4);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Draws two slots, the panel image, two gauges, counters, a column of three icons, the slide
	 * button and the sliding buttons, and sends a request for each touched element. It also
	 * assigns background, which drawMenuBar later measures.
	 */
	private void drawMainPanel() {
		drawSlot(340, 0, 100, 0, true, true);
		drawSlot(470, 0, 100, 0, false, true);

		// Corner anchor 40 px in from the right and bottom edges, used for the icon column, the
		// slide button and the corner images.
		int glowX = GameCanvas.screenWidth - 40;
		int glowY = GameCanvas.screenHeight - 40;
		background = loadImage("1");
		GameCanvas.screen.drawImage(background, 0, 0, 0);

		if (GameCanvas.isTouched(0, 0, background.getWidth(),
				background.getHeight())) {
			// Requests take the form "S:<code>&<arg>"; a touch anywhere on the panel image sends
			// code 12107 with argument 0.
			GameCanvas.connection.handleRequest(GameCanvas.connection, "S:12107" + "&"
					+ 0);
		}

		Image hpGauge = loadImage("2");
		int hpGaugeHeight = hpGauge.getHeight();
		// Fill scales lives out of 25 to the gauge height, e.g. a 50 px gauge with 10 lives fills
		// 20 px; with maxHp 0 or below the gauge is drawn full.
		int hpFillHeight = 0;
		if (GameCanvas.player.maxHp <= 0) {
			hpFillHeight = hpGaugeHeight;
		} else {
			hpFillHeight = hpGaugeHeight * GameCanvas.player.lives / 25;
		}
		// Copies only the bottom fill rows of the gauge and draws them so their lower edge stays
		// at gauge height + 5, so the gauge empties from the top.
		ImageUtil.drawImageRegion(GameCanvas.screen, hpGauge, 0,
				hpGaugeHeight - hpFillHeight, hpGauge.getWidth(),
				hpFillHeight, 0, 26, hpGaugeHeight + 5 - hpFillHeight, 0);
		Image mpGauge = loadImage("3");
		int mpGaugeHeight = mpGauge.getHeight();
		// Same 25-point scale as the first gauge, using player.mp on image "3" at x 55.
		int mpFillHeight = mpGaugeHeight * GameCanvas.player.mp / 25;
		ImageUtil.drawImageRegion(GameCanvas.screen, mpGauge, 0,
				mpGaugeHeight - mpFillHeight, mpGauge.getWidth(),
				mpFillHeight, 0, 55, mpGaugeHeight + 5 - mpFillHeight, 0);

		GameCanvas.screen.drawImage(loadImage("85"),
				(background.getWidth() >> 2) + 27, 3, 0);
		GameCanvas.screen.drawImage(loadImage("87"),
				(background.getWidth() >> 1) - 15, 15, 0);
		GameCanvas.screen.drawImage(loadImage("89"), background.getWidth(), 7,
				0);
		GameCanvas.screen.drawImage(loadImage("31"),
				(background.getWidth() >> 3) + 8,
				(background.getHeight() >> 2) - 5, 0);
		Image amountIcon = loadImage("94");
		GameCanvas.screen.drawImage(amountIcon,
				(background.getWidth() >> 1) - 8,
				(background.getHeight() >> 1) - 8, 0);
		Image amountDigits = loadImage("77");
		ImageUtil.drawNumber(GameCanvas.screen, amountDigits, 30000000,
				(background.getWidth() >> 1) + amountIcon.getWidth(),
				(background.getHeight() >> 1) - 5,
				amountDigits.getWidth() / 10, 0);
		Image image92 = loadImage("92");
		GameCanvas.screen.drawImage(image92,
				(background.getWidth() >> 1) + 3,
				(background.getHeight() >> 1) + amountIcon.getHeight() - 7, 0);
		ImageUtil.drawNumber(GameCanvas.screen, amountDigits, 3378,
				(background.getWidth() >> 1) + amountIcon.getWidth(),
				(background.getHeight() >> 1) + amountIcon.getHeight() - 4,
				amountDigits.getWidth() / 10, 0);

		Image digits = loadImage("s224");
		int digitWidth = digits.getWidth() / 10;

		ImageUtil.drawNumber(GameCanvas.screen, digits, 3, 6,
				(background.getHeight() >> 1) - 4, digitWidth, 0);

		Image image86 = loadImage("70");
		GameCanvas.screen.drawImage(image86, background.getWidth(),
				(background.getHeight() >> 1) - 5, 0);

		if (GameCanvas.isTouched(background.getWidth() - 3,
				(background.getHeight() >> 1) - 5 + 3, 27, 28)) {
			GameCanvas.connection.handleRequest(GameCanvas.connection, "S:18237" + "&"
					+ 0);
		}

		// Three icons stacked 53 px apart from y 10 at glowX; each has a 35 by 40 touch box at its
		// corner, and icon i sends "S:1" + stageCodes[i] + "&0".
		for (int i = 0; i < iconImages.length; i++) {
			int x = glowX;
			int y = (10 + i * 53);
			GameCanvas.screen.drawImage(iconImages[i], x, y, 0);
			if (GameCanvas.isTouched(x, y, 35, 40)) {
				GameCanvas.connection.handleRequest(GameCanvas.connection, "S:1"
						+ stageCodes[i] + "&" + 0);
			}
		}
		GameCanvas.screen.drawImage(loadImage("a34"),
				(glowX >> 1) + 70, glowY + 5, 0);
		// Each touch flips descending and sets dragState, so the panel keeps moving every frame
		// until it reaches the clamped end.
		if (GameCanvas.isTouched((glowX >> 1) + 65, glowY, 35,
				35)) {
			dragState = 1;
			descending = !descending;
		}

		// Both axes move 8 px per frame and clamp separately; going from shown to hidden, x
		// arrives after 5 frames (40 px) and y after 6 (45 px, clamped from 48).
		if (descending && dragState == 1) {
			panelX -= 8;
			panelY -= 8;
			if (panelX <= GameCanvas.screenWidth - 40) {
				panelX = GameCanvas.screenWidth - 40;
			}
			if (panelY <= GameCanvas.screenHeight - 5) {
				panelY = GameCanvas.screenHeight - 5;
			}
		} else if (dragState == 1) {
			panelX += 8;
			panelY += 8;
			if (panelX >= GameCanvas.screenWidth) {
				panelX = GameCanvas.screenWidth;
			}
			if (panelY >= GameCanvas.screenHeight + 40) {
				panelY = GameCanvas.screenHeight + 40;
			}
		}

		// Entries 0 to 2 stack at panelX from y 170, 53 px apart, and slide sideways; entries 3 to
		// 6 line up leftward from glowX, 45 px apart, and slide vertically. For i = 3, x = glowX -
		// 45 + 20 = glowX - 25.
		for (int i = 0; i < bubbleImages.length; i++) {
			int y = 170 + i * 53;

			if (i <= 2) {
				GameCanvas.screen.drawImage(bubbleImages[i], panelX, y, 0);
				if (GameCanvas.isTouched(panelX, y, 35, 40)) {
					System.out.println("touch=" + i);
					GameCanvas.connection.handleRequest(GameCanvas.connection,
							"S:1" + bubbleCodes[i] + "&" + 0);
				}
			}
			if (i >= 3) {
				int x = glowX - (i - 2) * 45 + 20;
				GameCanvas.screen.drawImage(bubbleImages[i], x, panelY, 40);
				// The touch box lies left of and above (x, panelY), the point the image is drawn
				// against with anchor 40.
				if (GameCanvas.isTouched(x - 30, panelY - 40, 35,
						40)) {
					System.out.println("touch=" + i);
					GameCanvas.connection.handleRequest(GameCanvas.connection,
							"S:1" + bubbleCodes[i] + "&" + 0);
				}
			}
		}

		Image photoImage = loadImage("a29");
		GameCanvas.screen.drawImage(photoImage, glowX + 10, glowY + 3, 0);

		Image styleImage = loadImage("a54");
		GameCanvas.screen.drawImage(styleImage, glowX - 20, glowY + 3, 0);

		GameCanvas.screen.drawImage(loadImage("93"), glowX - 15, glowY + 14, 0);

		// The 60 by 40 bottom-right corner sends code 14220 with argument 0; StageMapScreen sends
		// the same code with a stage number.
		if (GameCanvas.isTouched(GameCanvas.screenWidth - 60,
				GameCanvas.screenHeight - 40, 60, 40)) {
			GameCanvas.connection.handleRequest(GameCanvas.connection, "S:14220" + "&"
					+ 0);
		}
	}

	/**
	 * Draws page 2: header, menu bar, mirrored name blocks at both sides, a counter at the top
	 * middle, the stage toggle with its four labels, and a line under image "7". Here only the
	 * toggle changes state; the header and menu bar keep their own touch actions.
	 */
	private void drawSideInfo() {

		Image mapBtn = loadImage("a33");
		GameCanvas.screen.drawImage(mapBtn, (GameCanvas.screenWidth >> 1) + 60,
				GameCanvas.screenHeight - 42, 0);
		// the map button currently has no touch action
		if (GameCanvas.isTouched((GameCanvas.screenWidth >> 1) + 60,
				GameCanvas.screenHeight - 42, 60, 45)) {
		}
		drawHeader();
		drawMenuBar();

		TextUtil.drawStringWithOutline(GameCanvas.screen, "地", 20, 10,
				16431889, 8, 0);
		TextUtil.drawStringWithOutline(GameCanvas.screen, "机械", 15, 30,
				16775065, 8, 0);
		GameCanvas.screen.drawImage(loadImage("20"), 45, 10, 0);
		ImageUtil.drawImage(GameCanvas.screen, loadImage("a55"), 2, 50, 15,
				0);
		TextUtil.drawStringWithOutline(GameCanvas.screen, "强力路人总管", 100, 0,
				16775065, 8, 0);
		GameCanvas.screen.drawImage(loadImage("83"), 83, 15, 0);
		Image image6 = loadImage("79");
		GameCanvas.screen.drawImage(image6, 85, 17, 0);
		GameCanvas.screen.drawImage(loadImage("81"), 183, 25, 0);
		GameCanvas.screen.drawImage(loadImage("78"), 185, 27, 0);

		TextUtil.drawStringWithOutline(GameCanvas.screen, "风",
				GameCanvas.screenWidth - 30, 10, 16431889, 8, 0);
		TextUtil.drawStringWithOutline(GameCanvas.screen, "飞行",
				GameCanvas.screenWidth - 35, 30, 16775065, 8, 0);
		GameCanvas.screen.drawImage(loadImage("20"),
				GameCanvas.screenWidth - 75, 10, 0);
		ImageUtil.drawImage(GameCanvas.screen, loadImage("a55"), 0,
				GameCanvas.screenWidth - 70, 15, 0);
		TextUtil.drawStringWithOutline(GameCanvas.screen, "水金蟹",
				GameCanvas.screenWidth - 100 - 40, 0, 16775065, 8, 0);

		GameCanvas.screen.drawImage(loadImage("83"),
				GameCanvas.screenWidth - 282, 15, 0);
		GameCanvas.screen.drawImage(loadImage("82"),
				GameCanvas.screenWidth - 280, 17, 0);
		GameCanvas.screen.drawImage(loadImage("81"),
				GameCanvas.screenWidth - 282, 25, 0);
		ImageUtil.drawImage(GameCanvas.screen, loadImage("78"), 2,
				GameCanvas.screenWidth - 280, 27, 0);

		Image digits = ImageUtil.loadImage(GameView.imageDir + "45");
		int digitWidth = digits.getWidth() / 10;
		// Shifts the number left by half its digit count times the glyph width; the halving rounds
		// down, so four digits shift by two glyphs and three digits by one.
		int length = String.valueOf(1899).length();

		ImageUtil.drawNumber(GameCanvas.screen, digits, 1899,
				(GameCanvas.screenWidth >> 1) - (length >> 1) * digitWidth, 10,
				digitWidth, 0);

		Image toggleButton = loadImage("10");
		GameCanvas.screen.drawImage(toggleButton, GameCanvas.screenWidth
				- toggleButton.getWidth() - 8, (GameCanvas.screenHeight >> 1)
				- toggleButton.getHeight() + 10, 0);

		// stageChoice only ever holds 1 or 2, so stageImage is set before it is drawn; the catch
		// prints any failure and the rest of the page still draws.
		try {
			Image stageImage = null;
			switch (stageChoice) {
			case 1:
				stageImage = ImageUtil.loadImage(GameView.imageDir + "62");
				drawFourLabels("j0", "j1", "j2", "j4");
				break;
			case 2:
				stageImage = ImageUtil.loadImage(GameView.imageDir + "63");
				drawFourLabels("j8", "j9", "", "j11");
				break;
			}
			int qualityX = GameCanvas.screenWidth - toggleButton.getWidth() + 2;
			int qualityY = (GameCanvas.screenHeight >> 1) - toggleButton.getHeight()
					+ 14;
			GameCanvas.screen.drawImage(stageImage, qualityX, qualityY, 0);
			int qualityBtnX = GameCanvas.screenWidth - toggleButton.getWidth() - 8;
			int qualityBtnY = (GameCanvas.screenHeight >> 1)
					- toggleButton.getHeight() + 10;
			int qualityBtnW = toggleButton.getWidth();
			int qualityBtnH = toggleButton.getHeight();
			if (GameCanvas.isTouched(qualityBtnX, qualityBtnY, qualityBtnW,
					qualityBtnH)) {
				stageChoice = stageChoice == 1 ? 2 : 1;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		Image image7 = loadImage("7");
		GameCanvas.screen.drawImage(image7, GameCanvas.screenWidth
				- image7.getWidth() - 20, GameCanvas.screenHeight
				- (GameCanvas.screenHeight >> 2) - 5, 0);

		// The line starts at the horizontal middle of image "7" and runs 150 px right, at half the
		// image's height.
		int fillX = (GameCanvas.screenWidth - image7.getWidth() - 20)
				+ image7.getWidth() / 2;
		int fillY = GameCanvas.screenHeight - (GameCanvas.screenHeight >> 2) - 5;
		int fillW = 150;
		int fillH = image7.getHeight() / 2;

		BasePanel.drawLine(fillX, fillY + fillH, fillW, 16777215);
		GameCanvas.screen.drawImage(loadImage("91"), 35,
				GameCanvas.screenHeight - 30, 0);
	}

	/**
	 * Draws the header after the main panel, so the header lies on top where they overlap; the 60
	 * by 40 bottom-left touch box switches to page 1.
	 */
	private void drawPageZero() {
		drawMainPanel();
		drawHeader();
		GameCanvas.screen.drawImage(loadImage("95"), 35,
				GameCanvas.screenHeight - 25, 0);
		if (GameCanvas.isTouched(0, GameCanvas.screenHeight - 44, 60, 40)) {
			setPage(1);
		}
	}

	/**
	 * Draws the header before the main panel, the reverse of page 0, then the menu bar, whose
	 * bottom-left touch returns to page 0.
	 */
	private void drawPageOne() {
		drawHeader();
		drawMainPanel();
		GameCanvas.screen.drawImage(loadImage("90"), 35,
				GameCanvas.screenHeight - 23, 0);
		drawMenuBar();

		Image image15 = loadImage("7");
		GameCanvas.screen.drawImage(image15, GameCanvas.screenWidth + 20
				- (GameCanvas.screenWidth >> 2), GameCanvas.screenHeight - 40
				- (GameCanvas.screenHeight >> 2), 0);

	}

	/**
	 * Uses background, which drawMainPanel or drawCards assigns. When neither has run yet, the
	 * main panel image is loaded into it first.
	 */
	private void drawMenuBar() {
		if (background == null) {
			background = loadImage("1");
		}

		Image cartImage = loadImage("5");
		GameCanvas.screen.drawImage(cartImage, 30, GameCanvas.screenHeight + 30
				- (GameCanvas.screenHeight >> 1), 0);
		GameCanvas.screen.drawImage(loadImage("a30"), 0,
				GameCanvas.screenHeight - 38, 0);
		// On page 1 and page 2 this bottom-left box returns to page 0.
		if (GameCanvas.isTouched(0, GameCanvas.screenHeight - 40, 60, 40)) {
			setPage(0);
		}
		GameCanvas.screen.drawImage(loadImage("71"), 5, 67, 0);
		GameCanvas.screen
				.drawImage(loadImage("88"), 5, 93, 0);

		// Mode 1 lists cards from y = height of "73" + 10, not from background; mode 2 starts the
		// item list just below background's height at x 53.
		switch (menuMode) {
		case 1: {
			GameCanvas.screen.drawImage(loadImage("73"), 10,
					background.getHeight() + 2, 0);
			drawCards(10, loadImage("73").getHeight() + 10);

		}
			break;
		case 2: {
			GameCanvas.screen.drawImage(loadImage("73"), 53,
					background.getHeight() + 2, 0);
			drawItemList(53, background.getHeight() + 2);

		}

			break;
		default:
			break;
		}

		GameCanvas.screen.drawImage(loadImage("74"), 15,
				background.getHeight() + 5, 0);

		// Tabs are 45 by 25 boxes at x 5 and 55 on background's bottom edge; the switch above has
		// already run, so a new mode draws from the next frame.
		if (GameCanvas.isTouched(5, background.getHeight(), 45,
				25)) {
			menuMode = 1;
		}

		GameCanvas.screen.drawImage(loadImage("72"), 57,
				background.getHeight() + 5, 0);
		if (GameCanvas.isTouched(55, background.getHeight(), 45,
				25)) {
			menuMode = 2;
		}
	}

	/**
	 * Draws listEntries inside the ScrollPhysics hit rectangle when listShown is set and entries
	 * exist. Each entry needs at least four characters: the first four are drawn as its icon text
	 * and the rest as its label.
	 */
	public void drawItemList(int x, int y) {
		System.out.println("333333333333333333");
		int h = GameCanvas.screenHeight - y - 150;
		byte rowHeight = GameCanvas.lineHeight;

		if (GameCanvas.instance.listShown
				&& GameCanvas.instance.listEntries != null) {
			int totalLen = GameCanvas.instance.listEntries.length;
			GameCanvas.screen.clipRect(ScrollPhysics.hitLeft,
					ScrollPhysics.hitTop, ScrollPhysics.hitRight,
					ScrollPhysics.hitBottom);

			for (byte i = 0; i < totalLen; i++) {

				// Rows after the first add a 5 px gap, so row i sits at listTop + (rowHeight + 5)
				// * i; with rowHeight 16, row 2 is at listTop + 42 and row 0 at listTop.
				int offsetY = GameCanvas.listTop
						+ (rowHeight + (i > 0 ? 5 : 0)) * i;

				int drawY = ScrollPhysics.hitTop + offsetY;
				String icon = GameCanvas.instance.listEntries[i].substring(0, 4);
				String txt = GameCanvas.instance.listEntries[i].substring(4);
				BasePanel.drawString(icon, x, drawY, BasePanel.colorOf(4));
				// The request is checked before the selection update below, so a touch on an
				// unselected row only selects it, and the request goes out when the selected row
				// is touched.
				if (i == GameCanvas.instance.selectedEntry) {
					if (GameCanvas.isTouched(x - 2, drawY, 155, rowHeight)) {
						GameCanvas.connection.handleRequest(GameCanvas.connection,
								"S:12711" + "&"
										+ GameCanvas.instance.entryIds[i]);
					}
					// highlight the selected entry with colour code 03
					if (txt.startsWith("|")) {
						// A label that already starts with "|" has its first three characters
						// replaced rather than a second code added.
						txt = "|03" + txt.substring(3);
					} else {
						txt = "|03" + txt;
					}
				}

				GameCanvas.painter.drawText(txt, x + 16, drawY, 20,
						1877247);
				if (GameCanvas.isTouched(x, drawY, 155 - 30, rowHeight)
						&& i < totalLen) {
					GameCanvas.instance.selectedEntry = i;
				}
			}

			GameCanvas.screen.clipRect(0, 0, GameCanvas.screenWidth,
					GameCanvas.screenHeight);

		}
	}

	/**
	 * Draws frame image "37" at (x, y), a second copy at badgeX with a digit below it, sprite
	 * iconIndex with anchor 3 at (x + 15, y + 12), and a layered bar. Negative percent is raised
	 * to 0, and 0 or anything above 100 draws no bar.
	 */
	public void drawProgress(int x, int y, int badgeX, int iconIndex, int percent) {
		if (percent < 0) {
			percent = 0;
		}
		Image image31 = loadImage("37");
		ImageUtil.drawImage(GameCanvas.screen, image31, x, y, 20);
		Image image32 = loadImage("37");

		GameCanvas.screen.drawImage(image32, badgeX,
				image31.getHeight() + 26 + 18, 0);
		Image hpNumImage = loadImage("s224");
		ImageUtil.drawNumber(GameCanvas.screen, hpNumImage, 3,
				image32.getWidth() + 5, image31.getHeight() + 26 + 18,
				hpNumImage.getWidth() / 10, 0);

		Image image = GameCanvas.loadSprite(0, iconIndex + 0);

		int iconX = x + 15;
		int iconY = y + 12;
		ImageUtil.drawImage(GameCanvas.screen, image, iconX, iconY, 3);
		if (percent > 0 && percent <= 100) {
			int barX = x + 28;
			int barY = y + 16;

			// The bar is 56 px wide and holds 25 points per colour layer, for percent from 1 to 100.
			// fullLayers counts the full layers and remain is 1 to 25. For percent = 60, barColors[1] fills
			// the full width, then barColors[2] covers 56*10/25 = 22 px. percent = 100 uses the last
			// colour.
			int fullLayers = (percent - 1) / 25;
			int remain = percent - fullLayers * 25;

			// At the layer boundaries, 25 gives a full bar in barColors[0] alone, and 26 gives
			// barColors[0] full under 56 * 1 / 25 = 2 px of barColors[1].
			if (fullLayers > 0) {
				BasePanel.fillRect(barX, barY, 56, 4,
						barColors[fullLayers - 1]);
			}

			BasePanel.fillRect(barX, barY, (56 * (remain)) / 25,
					4, barColors[fullLayers]);
		}
	}

	/**
	 * Reads one signed byte into page; a value outside 0 to 2 makes render draw nothing.
	 */
	public void load(DataInputStream stream) throws IOException {
		page = stream.readByte();
	}

	/**
	 * Loads straight through ImageUtil, not the cache; getInstance runs it once.
	 */
	public void loadImages() {
		for (int i = 0; i < iconImages.length; i++) {
			iconImages[i] = ImageUtil.loadImage(GameView.imageDir
					+ iconKeys[i]);
		}
		for (int i = 0; i < bubbleImages.length; i++) {
			bubbleImages[i] = ImageUtil.loadImage(GameView.imageDir
					+ bubbleKeys[i]);
		}
	}

	/**
	 * Only when player flag 1 is set, draws cardCount rows 40 px apart from y, each through
	 * drawProgress at x 2 with its name beside it between applyTheme(false) and applyTheme(true).
	 * The card arrays need at least cardCount entries. Without flag 2, sprite 11 is drawn over the
	 * first row and stored in background.
	 */
	public void drawCards(int x, int y) {
		System.out.println("22222222222222222");
		if (GameCanvas.player.hasFlag(1)) {
			if (GameCanvas.instance.cardCount <= 0) {
				return;
			}
			for (int i = 0; i < GameCanvas.instance.cardCount; i++) {
				int x2 = 2;
				int y2 = y + i * 40;
				int l1 = GameCanvas.instance.cardBadgeX[i];
				int l2 = GameCanvas.instance.cardIcons[i];
				int l = GameCanvas.instance.cardProgress[i];
				drawProgress(x2, y2, l1, l2, l);
				GameCanvas.applyTheme(false);
				BasePanel.drawOutlinedText(GameCanvas.instance.cardNames[i],
						x2 + 32, y2 + 15, 16777215, 0, 36, true);
				GameCanvas.applyTheme(true);
				if (i == 0 && !GameCanvas.player.hasFlag(2)) {
					background = GameCanvas.loadSprite(0, 11);
					ImageUtil.drawImage(GameCanvas.screen, background, x2, y2,
							20);
				}
			}

		}

	}

	/**
	 * Draws the current page and handles its touches in the same pass; a page other than 0, 1 or 2
	 * draws nothing.
	 */
	public void render() {
		switch (page) {
		case 0:
			drawPageZero();
			break;
		case 1:
			drawPageOne();
			break;
		case 2:
			drawSideInfo();
			break;
		}
	}
}

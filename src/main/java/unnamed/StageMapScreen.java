/*
 * Shows a map of up to eight stage markers at fixed coordinates, with a bobbing cursor over the
 * selected one. load reads the selection and stage count, clamps both into the range of
 * stageCoords, reloads images and opens panel 330 through enterScene. render checks touches while
 * drawing: a touch on another marker selects it, and a touch on the selected one sends code 14220
 * with its 1-based stage number.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public class StageMapScreen {

	private static StageMapScreen instance;

	/**
	 * Marker centres in screen pixels; its length of eight caps stageCount and sets the size of
	 * stageIcons.
	 */
	private static final short[][] stageCoords = { { 52, 197 }, { 98, 222 },
			{ 118, 260 }, { 176, 278 }, { 208, 232 }, { 270, 259 },
			{ 328, 239 }, { 127, 155 } };

	private Image[] stageIcons;
	private Image highlightImage;
	private Image cursorImage;
	private int selected;
	private int stageCount;

	private StageMapScreen() {
	}

	public static StageMapScreen getInstance() {
		if (instance == null) {
			instance = new StageMapScreen();
			instance.loadImages();
		}
		return instance;
	}

	public void load(DataInputStream stream) throws IOException {
		selected = stream.readShort();
		stageCount = stream.readShort();
		// Clamping keeps stageCount within 0 to 8 and selected a valid index, so the array reads
		// in render stay in bounds.
		if (stageCount < 0) {
			stageCount = 0;
		} else if (stageCount > stageCoords.length) {
			stageCount = stageCoords.length;
		}
		if (selected < 0 || selected >= stageCoords.length) {
			selected = 0;
		}
		loadImages();
		enterScene();
	}

	public void loadImages() {
		cursorImage = BasePanel.uiImage(220);
		highlightImage = BasePanel.uiImage(221);
		stageIcons = new Image[stageCoords.length];
		for (int i = 0; i < stageIcons.length; i++) {
			// Icons load as keys "m0" to "m7", one per coordinate pair.
			stageIcons[i] = ImageUtil.loadImage(GameView.imageDir + "m"
					+ i);
		}
	}

	public void render() {
		Image background = BasePanel.uiImage(9);
		ImageUtil.drawImage(GameCanvas.screen, background,
				GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2, 3);
		GameCanvas.painter.prepare();
		for (int i = 0; i < stageCount; i++) {
			short circleX = stageCoords[i][0];
			short circleY = stageCoords[i][1];
			// Touch box is 20 px wide and 40 px tall, from 10 px above and left of the marker
			// centre, covering the icon drawn 16 px below it.
			if (GameCanvas.isTouched(circleX - 10, circleY - 10,
					20, 40)) {
				// a second touch on the selected stage enters it
				if (i == selected) {
					GameCanvas.connection.handleRequest(GameCanvas.connection,
							"S:14220" + "&" + (i + 1));
				} else {
					selected = i;
				}
			}
			ImageUtil.drawImage(GameCanvas.screen, highlightImage, circleX,
					circleY, 3);
			ImageUtil.drawImage(GameCanvas.screen, stageIcons[i],
					circleX, circleY + 16, 3);
		}
		// The cursor sits near 20 px above the selected marker: one frame in eight at 21 px, the
		// rest at 19 px, which makes it bob.
		ImageUtil.drawImage(GameCanvas.screen, cursorImage,
				stageCoords[selected][0], stageCoords[selected][1]
						- 20
						+ ((GameCanvas.frameCounter % 8 == 0) ? -1
								: 1), 3);

	}

	public void enterScene() {
		GameCanvas.instance.openPanel(330);

	}

}

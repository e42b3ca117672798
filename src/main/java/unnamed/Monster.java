/*
 * Represents monsters on the map as Units. Static tables indexed by variant hold names, sizes,
 * sprite offsets, base attack and a sprite cache shared by all monsters; monsterIds maps each
 * variant to the id used for bonuses and targeting. init places a monster at its spawn point,
 * setStatus applies server updates to lives and visibility, and renderMonster and tick2 draw and
 * animate it each frame. Death starts a walkTimer countdown during which status updates are
 * ignored. Aggro is kept as "kind,typeId" keys in the player's actionKeys.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class Monster extends Unit {
	static Monster[] monsters;
	public static short[] monsterIds = null;
	public static String[] names = null;
	public static Image[] sprites = null;
	public static short[] spriteOffsets = null;
	public static short[] widths = null;
	public static short[] heights = null;
	public static byte[] baseAttack = null;
	public static byte[] bonusValues = null;
	short spawnX;
	short spawnY;
	byte bonus;

	Monster() {
		super((byte) 2);
	}

	public static void loadMonsterBonus(DataInputStream data) throws IOException {
		// Returning early leaves the bonus bytes unread in data.
		if (!Platforms.PLATFORM.isBonusEnabled() || (monsters == null)) {
			return;
		}
		bonusValues = new byte[data.readByte()];
		for (int i = 0; i < bonusValues.length; i++) {
			bonusValues[i] = data.readByte();
		}
		// bonusValues runs parallel to monsterIds: a monster whose tileX equals monsterIds[j]
		// takes bonusValues[j], and if an id repeats, the last match wins.
		for (int i = 0; i < monsters.length; i++) {
			Monster m = monsters[i];
			for (int j = 0; j < monsterIds.length; j++) {
				if (monsterIds[j] == m.tileX) {
					m.bonus = bonusValues[j];
				}
			}
		}
	}

	public void init(byte type, byte variant, short x, short y) {
		resetPath();
		busy = false;
		this.typeId = type;
		this.variant = variant;
		this.speed = 4;
		// variant must be a valid index into widths, heights, names, spriteOffsets and baseAttack.
		hitWidth = widths[this.variant];
		hitHeight = heights[this.variant];
		label = names[this.variant];
		tileY = spriteOffsets[this.variant];
		layer = (short) (baseAttack[this.variant] + ItemIds.defaultId);
		this.spawnX = x;
		this.spawnY = y;
		// A ticks value of 2 is passed to updateSprite as true, so this picks one of two facings
		// at random.
		ticks = MathUtil.randomRange(0, 1) == 0 ? (byte) 2 : (byte) 0;
	}

	public void setStatus(byte newLives, boolean shown, boolean silent, int flagBits) {
		// The player's aggro entries use this same key format.
		String key = (int) kind + "," + typeId;
		// While a death countdown is running (walkTimer > 0), the whole update is ignored.
		if (this.walkTimer <= 0) {
			if ((newLives > 0) && (lives < newLives)) {		//复活或回血
				walkTimer = 0;
				teleport(spawnX, spawnY);
				damagePops.removeAllElements();
				GameCanvas.logDebug("怪物回血或复活:  " + typeId + ", " + spawnX + "," + spawnY + ", " + targetX + "," + targetY + "==> " + pixelX + ", " + pixelY);
				if (GameCanvas.player.actionKeys.containsKey(key)) {
					GameCanvas.player.actionKeys.remove(key);
					GameCanvas.logDebug("怪清除仇恨  " + typeId);
				}
			}
			if ((newLives <= 0) && (lives > 0)) {		//死亡
				// The countdown length depends on the sprite offset: 14 when tileY is 10 or less,
				// otherwise 42.
				walkTimer = (byte) ((tileY <= 10) ? 14 : 42);
				flags = 0;
				reset();
			}
			lives = newLives;
			this.shown = shown;
			// Flag bits are stored shifted left by 21.
			flags = (flagBits << 21);
			if (!silent) {
				if (GameCanvas.player.actionKeys.containsKey(key)) {
					if (!GameCanvas.isClear(pixelX, pixelY, hitWidth, hitHeight)) {
						GameCanvas.player.actionKeys.remove(key);
					}
					GameCanvas.logDebug("怪清除仇恨  " + typeId + ", " + lives);
				}
				// A monster that is still alive after a non-silent update is sent back to its
				// spawn point and reset.
				if (!isDead()) {
					teleport(spawnX, spawnY);
					flags = 0;
					reset();
				}
			}
		}
	}

	public boolean checkTarget(boolean clearCheck) {
		boolean result;
		// A dead monster still counts as present while its countdown runs. A hidden monster, or
		// one that fails the isClear check when clearCheck is set, snaps pixelX/pixelY to its
		// target and returns false.
		if (isDead() && (walkTimer > 0)) {
			result = true;
		} else if (isShown() && (!clearCheck || GameCanvas.isClear(pixelX, pixelY, hitWidth, hitHeight))) {
			result = true;
		} else {
			pixelX = targetX;
			pixelY = targetY;
			result = false;
		}
		return result;
	}

	public void drawSprite(int x, int y, int anchor) {
		// In overlay or local mode, the cached sprites are dropped and only the outlined label is
		// drawn.
		if ((GameCanvas.overlay != null) || GameCanvas.isLocalMode()) {
			if (sprites != null) {
				for (int i = 0; i < sprites.length; i++) {
					sprites[i] = null;
				}
				sprites = null;
			}
		} else {
			if (sprites == null) {
				sprites = new Image[names.length];
			}
			if (sprites[variant] != null) {
				ImageUtil.drawImage(GameCanvas.screen, sprites[variant], x, y+5, anchor);
				return;
			} else {
				// The first call for a variant loads the image but still draws the text label in
				// this frame; later calls draw the image 5 pixels lower and return.
				sprites[variant] = ImageUtil.loadImage(names[variant], 0xFF0000, 0x1D1D);
			}
		}
		GameCanvas.applyTheme(true);
		TextUtil.drawStringWithOutline(GameCanvas.screen, label, x, y, 0xFF0000, 0x1D1D, anchor);
	}

	@Override
	public void resetPath() {
		super.resetPath();
		shown = false;
		busy = false;
		setRank(0);
		teleport(spawnX, spawnY);
		jitterX = 0;
		walkTimer = 0;
		lives = 0;
	}

	public void startAction() {
		if (!checkTarget(true)) {
			return;
		}
		// Places the name hitHeight + 5 pixels above the monster's position, and draws it only
		// when settings bit 5 is clear.
		int py = pixelY - TileMap.cameraY - hitHeight - 5;
		if (Settings.getBits(5) == 0) {
			drawSprite(pixelX - TileMap.cameraX, py, 0x21);
		}
	}

	public boolean abortAction() {
		if ((!checkTarget(false)) || isDead()) {
			return false;
		}
		// With actionType 2, any live, visible monster is accepted and the player is not routed.
		if (GameRole.actionType == 2) {
			return true;
		}
		// Otherwise the monster must match GameCanvas.targetKind (or, when targetKind is 0, a
		// random type pick) before the player is routed to its tile.
		if (!(((GameCanvas.targetKind == 0) && (typeId == MathUtil.randomRange(0, monsters.length))) || (monsterIds[variant] == GameCanvas.targetKind))) {
			return false;
		}
		GameCanvas.player.routeToTile(GameCanvas.gameMap.tileIndexFromPixel(pixelX, pixelY), false);
		return true;
	}

	public void updateState() {
		switch (state) {
			case 0:
				// Idle: once the current frames finish, or stats[0] is neither 0 nor 1, a random
				// roll of 1 flips the facing and picks rank 1 instead of 0.
				if (((stats[0] != 1) && (stats[0] != 0)) || AnimationLoader.isFrameDone(getSprites(), stats)) {
					boolean d = MathUtil.randomRange(0, 15) == 1;
					if (d) {
						ticks = ticks == 0 ? (byte) 2 : (byte) 0;
					}
					setRank(d ? 1 : 0);
				}
				break;
			case 1:
				setRank(2);
				break;

			case 4:
				setRank(4);
				if (jitterX > 0) {
					jitterX--;
					switch (jitterY) {
						case 0:
						case 1:
							// jitterX counts the steps left. Each step moves half a tile (16
							// pixels when pixelSize is 32) in the facing direction, but only onto
							// walkable ground within 140 pixels of spawn.
							int offset = GameView.pixelSize / 2;
							if (ticks == 2) {
								if (GameCanvas.isWalkable(pixelX - (hitWidth / 2) - offset, pixelY, false) && (MathUtil.distance(pixelX - offset, pixelY, spawnX, spawnY) <= 140)) {
									pixelX -= offset;
									targetX = pixelX;
								}
							} else if (GameCanvas.isWalkable(pixelX + (hitWidth / 2) + offset, pixelY, false) && (MathUtil.distance(pixelX + offset, pixelY, spawnX, spawnY) <= 140)) {
								pixelX += offset;
								targetX = pixelX;
							}
							break;
						default:
							break;
					}
				}
				break;
			case 5:
				setRank(5);

				break;
			default:
				break;
		}
	}

	public void renderMonster() {
		if (!checkTarget(true)) {
			return;
		}
		updateState();
		// Directions 1 and 3 override the facing kept in ticks; other directions keep it.
		if (direction == 1) {
			ticks = 0;
		} else if (direction == 3) {
			ticks = 2;
		}
		int px = pixelX - TileMap.cameraX;
		int py = pixelY - TileMap.cameraY + 4;
		GameCanvas.inventory.setPosition(px, py);
		if (isDead()) {
			// A dead monster shows a fixed corpse sprite instead of its animation.
			ImageUtil.drawImage(GameCanvas.screen, BaseScreen.getCachedSprite(0x34), px, py, 0x21);
			if (onSameMap()) {
				GameRole.clearTarget();
			}
		} else {
			if (Platforms.PLATFORM.isBonusEnabled() && (bonus > 0)) {
				AnimationLoader.drawSpriteAt(GameCanvas.getText(2211), px, py, bonus, 0);
			}
			AnimationLoader.updateSprite(getSprites(), px, py, stats, ticks == 2);
			// Hovering in world state sets actionFlag if this monster is already the action
			// target; otherwise it clears the target and offers this monster to considerAction.
			if ((GameCanvas.gameState == GameCanvas.STATE_WORLD) && GameCanvas.isInside(px - hitWidth / 2, py - hitHeight + 10, hitWidth, hitHeight)) {
				if (GameRole.isActionTarget((byte) 2, typeId)) {
					GameCanvas.actionFlag = 0x20000;
				} else {
					GameRole.clearTarget();
					GameCanvas.player.considerAction(kind, typeId, pixelX, pixelY);
				}
			}
			// Once state 5's frames have finished, the animation stops advancing and holds its
			// last frame.
			if ((stats[0] != 5) || (!AnimationLoader.isFrameDone(getSprites(), stats))) {
				AnimationLoader.advanceFrames(getSprites(), stats);
			}

		}
	}

	public void tick2() {
		// Order of steps: name above the head, label, base tick, then damage numbers.
		startAction();
		drawLabel();
		tick();
		updateDamage();
	}
}

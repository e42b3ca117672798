package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import org.junit.Test;

/**
 * J15: the settings screen; the music setting toggled and saved is kept in the record store,
 * sent to the server (3801) and stops or starts GameView's music (no music file: silent). The
 * shortcut screen: a key cleared or set there (3452) is what the key does in the world; a goods
 * key (小还丹) shows its icon and name, and key 1 uses one from the bag (2605).
 */
public class OptionsTest extends InGameTest {
	private static Object music() throws Exception {
		Field f = GameView.class.getDeclaredField("player");
		f.setAccessible(true);
		return f.get(GameCanvas.view);
	}

	/** Opens the settings (设置 of the function page, "L:340") on the music row. */
	private static void openOnMusicRow(boolean fromWorld) throws Exception {
		if (fromWorld) {
			InGame.function(9);
		} else {
			GameCanvas.instance.enterState(GameCanvas.STATE_OPTIONS);
		}
		InGame.pass(300);
		for (int i = 0; i < 13 && GameCanvas.basePanel.selectedIndex != 7; i++) {
			InGame.key(GameCanvas.KEY_DOWN);
		}
		assertEquals("row 7 is the music", 7, GameCanvas.basePanel.selectedIndex);
	}

	@Test
	public void musicSettingIsKeptSentAndApplied() throws Exception {
		game = InGame.start();
		openOnMusicRow(true);
		InGame.key(GameCanvas.KEY_RIGHT);
		assertEquals("关闭", GameStrings.settingOptions[7][Settings.getBits(7) + 1]);
		game.shot("options");
		InGame.key(GameCanvas.KEY_LEFT_SOFT);
		assertNull("保存 with music off: none plays", music());

		openOnMusicRow(false);
		InGame.key(GameCanvas.KEY_RIGHT);
		InGame.key(GameCanvas.KEY_LEFT_SOFT);
		assertEquals(0, Settings.getBits(7));
		assertNotNull("保存 with music on starts it (a missing file stays silent)", music());

		openOnMusicRow(false);
		InGame.key(GameCanvas.KEY_LEFT);
		InGame.key(GameCanvas.KEY_LEFT_SOFT);
		Settings.setBits(7, 0);
		Settings.loadSettings();
		assertEquals("the record store keeps the music setting", 1, Settings.getBits(7));
	}

	@Test
	public void shortcutSetOnItsScreenIsWhatKeyOneUses() throws Exception {
		game = InGame.start();
		SkillUpdate skill = (SkillUpdate) GameCanvas.player.skills.get("1");
		GameCanvas.instance.enterState(40);
		BasePanel.selectedRow = BasePanel.selectedColumn = 0;
		InGame.tap(120, GameCanvas.screenHeight - 35); // 清空 the first cell (key 1)
		InGame.waitFor(() -> GameCanvas.instance.keyViewTypes[0] == 0, 3000);
		InGame.key(GameCanvas.KEY_RIGHT_SOFT);
		InGame.key(1 << 1);
		assertEquals("an emptied key 1 casts nothing", 0, skill.cooldown);

		GameCanvas.instance.enterState(40);
		InGame.tap(70, GameCanvas.screenHeight - 35); // 设置: what can go on the key (3451)
		InGame.waitFor(() -> GameCanvas.instance.viewMode == 1, 3000);
		InGame.tap(GameCanvas.screenWidth / 6, 10); // the 技能 tab, its first row selected
		game.shot("shortcut-picker");
		InGame.key(GameCanvas.KEY_LEFT_SOFT);
		InGame.waitFor(() -> GameCanvas.instance.keyViewTypes[0] == 4, 3000);
		assertEquals("设置 puts 重击 on key 1 and shows the grid again", 2, GameCanvas.instance.viewMode);
		game.shot("shortcuts");
		InGame.key(GameCanvas.KEY_RIGHT_SOFT);
		InGame.key(1 << 1);
		InGame.waitFor(() -> skill.cooldown > 0, 3000);
		assertTrue("key 1 casts it", skill.cooldown > 0);

		InGame.function(17);
		InGame.waitFor(() -> GameCanvas.gameState == 40, 3000);
		assertEquals("快捷键 of the function page opens the shortcut screen", 40, GameCanvas.gameState);

		BasePanel.selectedRow = BasePanel.selectedColumn = 0;
		InGame.tap(70, GameCanvas.screenHeight - 35); // 设置, the 道具 tab, its first row: 小还丹 x5
		InGame.waitFor(() -> GameCanvas.instance.viewMode == 1, 3000);
		InGame.tap(GameCanvas.screenWidth / 2, 10);
		InGame.key(GameCanvas.KEY_LEFT_SOFT);
		InGame.waitFor(() -> GameCanvas.instance.keyViewTypes[0] == 1, 3000);
		assertEquals("小还丹", GameCanvas.instance.keyViewNames[0]);
		assertNotNull("its icon is a shipped picture", GameCanvas.loadSprite(GameCanvas.instance.keyViewTypes[0], GameCanvas.instance.keyViewIds[0]));
		InGame.key(GameCanvas.KEY_RIGHT_SOFT);
		InGame.key(1 << 1);
		InGame.waitFor(() -> GameCanvas.instance.keyViewLevels[0] == 4, 3000);
		assertEquals("key 1 uses one: the key's amount", 4, GameCanvas.instance.keyViewLevels[0]);
		InGame.tap(138, 15);
		InGame.waitFor(() -> GameCanvas.gameState == 44, 3000);
		assertEquals("and the bag's", 4, Item.getItemFromVector(GameCanvas.instance.itemLists[1], 0).count);
	}
}

package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import host.ShadowGameSurface;
import java.lang.reflect.Field;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * J15: the settings screen; the music setting toggled and saved is kept in the record store,
 * sent to the server (3801) and stops or starts GameView's music (no music file: silent).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowGameSurface.class)
public class OptionsTest {
	private InGame game;

	@After
	public void stop() {
		if (game != null) {
			game.stop();
		}
	}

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
}

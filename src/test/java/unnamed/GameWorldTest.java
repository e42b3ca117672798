package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import host.ShadowGameSurface;
import java.util.Arrays;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import stubs.GameServer;
import stubs.MapAssets;

/** J6: the world from the scene answer; a tap walks the player, the steps reach the server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowGameSurface.class)
public class GameWorldTest {
	@After
	public void stop() {
		GamePlay.stop();
	}

	@Test
	public void enterTheWorldAndWalk() {
		GamePlay play = GamePlay.start();
		assertTrue("in the world", play.enterWorld("walker01", "secret1", "阿行"));
		assertEquals(MapAssets.VILLAGE, GameCanvas.currentMapId);
		assertEquals(21, GameCanvas.gameMap.getColumnCount());
		assertNotNull("the scene's NPC", GameCanvas.npcs[0]);
		assertTrue("the scene's monster", Monster.monsters.length > 0);
		assertTrue("the map picture came for the minimap", play.waitFor(() -> GameCanvas.mapImage != null, 5000));

		// a tap walks the player along the found path; the heartbeat tells the server each step
		play.tapTile(9, 10);
		assertTrue("walked to (9,10)", play.waitFor(() -> Arrays.equals(new int[] {9, 10}, GamePlay.playerTile()), 8000));
		assertTrue("the server has the step", play.waitFor(() -> Arrays.equals(new int[] {MapAssets.VILLAGE, 9, 10}, GameServer.position(play.port, "阿行")), 5000));

		// the portal at (18,10) leads to the other map
		play.tapTile(18, 10);
		assertTrue("through the portal", play.waitFor(() -> GameCanvas.currentMapId == MapAssets.FIELD && GameCanvas.gameState == GameCanvas.STATE_WORLD, 15000));
		assertEquals(MapAssets.FIELD, GameServer.position(play.port, "阿行")[0]);
	}

	@Test
	@Config(qualifiers = "w800dp-h480dp-land-mdpi")
	public void aTapOnThePortalAsDrawnFromTheSpawnEntersTheOtherMap() {
		GamePlay play = GamePlay.start();
		assertTrue("in the world", play.enterWorld("portal01", "secret1", "阿门"));
		play.pass(1000);
		// the landscape phone's device pixels where the screen shows the portal
		play.tap(710 / GameView.scale, 220 / GameView.scale);
		assertTrue("through the portal", play.waitFor(() -> GameCanvas.currentMapId == MapAssets.FIELD, 15000));
	}

	@Test
	public void aStatusBarTapOpensItsPageAndLeavesThePlayer() {
		GamePlay play = GamePlay.start();
		assertTrue("in the world", play.enterWorld("paging01", "secret1", "阿页"));
		play.pass(1000);
		int[] at = GamePlay.playerTile();
		play.tap(102, 15);
		assertTrue("功能 opens the functions page", play.waitFor(() -> GameCanvas.gameState == 21, 5000));
		play.pass(500);
		assertEquals("and nothing runs on it untapped", 21, GameCanvas.gameState);
		assertNull("the tap did not route the player", GameCanvas.player.path);
		assertEquals("the server page left the player as it was", "阿页", GameCanvas.player.name);
		assertArrayEquals(at, GamePlay.playerTile());
	}
}

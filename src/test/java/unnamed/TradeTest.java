package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import host.ShadowGameSurface;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import stubs.GameServer;

/**
 * J14: a second role stands beside the player (held by the stand-in); asking it to trade
 * ("S:13100&name") opens the trade dialog (3100, state 35) with that partner and the own bag.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowGameSurface.class)
public class TradeTest {
	private InGame game;

	@After
	public void stop() {
		if (game != null) {
			game.stop();
		}
	}

	@Test
	public void tradeDialogOpensWithThePartner() throws Exception {
		game = InGame.start();
		String partner = "乙" + (game.port % 1000);
		GameServer.hold(game.port, game.role, partner);
		InGame.waitFor(() -> GameCanvas.creatureTable.size() > 0 && GameCanvas.gameState == GameCanvas.STATE_WORLD, 3000);
		InGame.request("S:13100&" + partner);
		InGame.waitFor(() -> GameCanvas.gameState == 35, 3000);
		InGame.pass(800);
		assertEquals("3100 opens the trade dialog and it stays open", 35, GameCanvas.gameState);
		assertNotNull("the partner is the one the dialog looks up",
				GameCanvas.creatureTable.get("" + GameCanvas.instance.tradeObjectId));
		game.shot("trade");
	}
}

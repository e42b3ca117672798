package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import host.ShadowGameSurface;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * J5: the role list after log-in, a role made on the creation screen and its name form (a name the
 * server refuses shows its reason), and picking the role enters the game.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowGameSurface.class)
public class RolesTest {
	@After
	public void stop() {
		GamePlay.stop();
	}

	@Test
	public void createARoleAndEnterTheGameWithIt() {
		GamePlay play = GamePlay.start();
		play.register("roles001", "secret1");
		play.login("roles001", "secret1");
		assertTrue("the role list follows the log-in", play.waitFor(() -> GameCanvas.gameState == GameCanvas.STATE_ROLES, 8000));
		assertEquals("no roles yet", 0, GameCanvas.instance.charNames.length);

		// an empty name: the server's reason
		play.createRole("");
		assertTrue(play.waitFor(() -> "角色昵称不能为空.".equals(GamePlay.message()), 5000));
		assertEquals(GameCanvas.STATE_CREATE, GameCanvas.gameState);

		// 游侠 (job 1), then the name field and the name form again
		play.tap(GameCanvas.screenWidth / 6, GameCanvas.screenHeight * 3 / 6 + 8);
		play.tap(GameCanvas.screenWidth / 2, GameCanvas.screenHeight - 80 + 6);
		assertTrue(play.waitForForm("新建"));
		play.type(0, "阿一");
		play.press("新建");
		assertTrue("the new role is listed", play.waitFor(() -> GameCanvas.gameState == GameCanvas.STATE_ROLES && GameCanvas.instance.charNames.length == 1, 5000));
		assertEquals("阿一", GameCanvas.instance.charNames[0]);
		assertArrayEquals("as a 游侠", new byte[] {1}, GameCanvas.instance.charJobs);

		play.pickRole(0);
		assertTrue("picked, the game is entered", play.waitFor(() -> GameCanvas.gameState == GameCanvas.STATE_WORLD && GameCanvas.inGame, 8000));
		assertEquals("阿一", GameCanvas.player.name);
		assertEquals("the player's job", 1, GameCanvas.player.attrs[0]);
	}

	/** On the name form a name with '&' pressed with 确定 shows the refusal; a good name is kept for the role. */
	@Test
	public void nameFormConfirmChecksTheTypedName() {
		GamePlay play = GamePlay.start();
		play.register("roles002", "secret1");
		play.login("roles002", "secret1");
		assertTrue(play.waitFor(() -> GameCanvas.gameState == GameCanvas.STATE_ROLES, 8000));
		play.tap(GameCanvas.screenWidth / 6, GameCanvas.screenHeight / 7 + 190 + 5);
		assertTrue(play.waitFor(() -> GameCanvas.gameState == GameCanvas.STATE_CREATE, 3000));
		play.tap(GameCanvas.screenWidth / 2, GameCanvas.screenHeight - 80 + 6);
		assertTrue(play.waitForForm("新建"));

		play.type(0, "阿&二");
		play.press("确定");
		assertEquals("请输入有效的角色昵称。", play.alert());
		play.type(0, "阿二");
		play.press("确定");
		assertEquals("阿二", GameCanvas.instance.roleName);
		assertEquals(GameCanvas.STATE_CREATE, GameCanvas.gameState);
	}
}

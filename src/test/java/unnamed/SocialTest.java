package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import stubs.GameServer;

/**
 * J12: the players page (SocialMenu, a list page with the other player's row) and its 创建帮会, the
 * guild-name form, the guild made (back in the world, its name over the player).
 */
public class SocialTest extends InGameTest {
	@Test
	public void playersPageAndGuildNameForm() throws Exception {
		game = InGame.start();
		GameServer.hold(game.port, game.role, "乙" + (game.port % 1000));
		InGame.function(5);
		InGame.waitFor(() -> "在线玩家".equals(GameCanvas.instance.questView.getCurrentPage().title), 3000);
		SocialMenu page = GameCanvas.instance.questView.getCurrentPage();
		assertEquals("the other player is a row of the list page", 1, page.listItems.size());

		InGame.tap(25, 55);
		InGame.pass(800);
		assertTrue("创建帮会 (drawn for the selected row) shows the guild-name form: " + game.texts(), game.texts().contains("请输入要创建的公会名称:"));
		game.fill("青龙会");
		game.press("确定");
		InGame.pass(800);
		assertEquals("帮会「青龙会」创建成功!", String.join("", GameCanvas.instance.messageLines));
		assertEquals("the answer goes back to the world", GameCanvas.STATE_WORLD, GameCanvas.gameState);
		assertEquals("the guild is drawn over the player", "青龙会", GameCanvas.player.guildName);

		InGame.request("S:13481");
		InGame.pass(800);
		game.fill("青龙会");
		game.press("确定");
		InGame.pass(800);
		assertEquals("a taken name is refused", "该帮会名称已被使用.", String.join("", GameCanvas.instance.messageLines));
	}
}

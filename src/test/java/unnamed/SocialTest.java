package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import host.ShadowGameSurface;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** J12: the players page (SocialMenu) and its 创建帮会, the guild-name form, the guild made. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowGameSurface.class)
public class SocialTest {
	private InGame game;

	@After
	public void stop() {
		if (game != null) {
			game.stop();
		}
	}

	@Test
	public void playersPageAndGuildNameForm() throws Exception {
		game = InGame.start();
		InGame.function(5);
		InGame.waitFor(() -> "在线玩家".equals(GameCanvas.instance.questView.getCurrentPage().title), 3000);
		SocialMenu page = GameCanvas.instance.questView.getCurrentPage();
		assertEquals("在线玩家", page.title);

		InGame.request("S:13481");
		InGame.pass(800);
		assertTrue("创建帮会 shows the guild-name form: " + game.texts(), game.texts().contains("请输入要创建的公会名称:"));
		game.fill("青龙会");
		game.press("确定");
		InGame.pass(800);
		assertEquals("帮会「青龙会」创建成功!", String.join("", GameCanvas.instance.messageLines));

		InGame.request("S:13481");
		InGame.pass(800);
		game.fill("青龙会");
		game.press("确定");
		InGame.pass(800);
		assertEquals("a taken name is refused", "该帮会名称已被使用.", String.join("", GameCanvas.instance.messageLines));
	}
}

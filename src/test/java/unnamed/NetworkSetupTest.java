package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import host.ShadowGameSurface;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** J3: the network setup form (the menu key on the main menu) sets the mode the link then uses, on the next start too. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowGameSurface.class)
public class NetworkSetupTest {
	@After
	public void stop() {
		GamePlay.stop();
	}

	private static void openForm(GamePlay play) {
		play.key(KeyEvent.KEYCODE_MENU);
		assertTrue("the menu key opens 联网设置", play.waitForForm("确定"));
	}

	@Test
	public void chosenModeIsTheLinksAndAutoDetectProbesTheServer() throws Exception {
		GamePlay play = GamePlay.start();
		openForm(play);
		assertEquals("the link starts in socket mode 2", 2, GameCanvas.connection.getNetworkMode());
		play.check("其他");
		play.press("确定");
		assertEquals("其他 is socket mode 1", 1, GameCanvas.connection.getNetworkMode());
		RecordStorage status = RecordStorage.open("status", false);
		assertEquals("and is saved", 1, status.getRecord(1)[0]);
		status.close();

		// the link then talks to the server in that mode: a login reaches it and is answered
		play.login("nobody01", "secret1");
		assertTrue(play.waitFor(() -> "账号不存在,请先注册.".equals(GamePlay.message()), 5000));

		// 自动检测 probes the server (4824) over the socket, which answers
		openForm(play);
		play.check("自动检测");
		play.press("确定");
		assertTrue(play.waitFor(() -> "网络连接正常".equals(GamePlay.message()), 5000));
		assertFalse("the probe is over", GameCanvas.probingNetwork);
		assertEquals("the socket mode worked", 1, GameCanvas.connection.getNetworkMode());

		// the next start reads the saved mode back and builds the link in it
		GamePlay.stop();
		play = GamePlay.start();
		openForm(play);
		assertEquals(1, GameCanvas.connection.getNetworkMode());
	}
}

package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import org.junit.Test;

/**
 * J18 (coin merchant, the hub screen behind it, the stage map) and J19 (the in-game recharge
 * entries: the request goes out, the stand-in answers unpaid, the screen says so).
 */
public class MerchantTest extends InGameTest {
	private static String message() {
		return GameCanvas.instance.messageLines == null ? "" : String.join("", GameCanvas.instance.messageLines);
	}

	/** Taps the coin merchant's option n (0 兑换, 1 充值) twice: the first selects it, the second runs it. */
	private static void merchantOption(int n) throws Exception {
		Field f = CoinMerchant.class.getDeclaredField("page");
		f.setAccessible(true);
		int rows = Math.min(6, ((SocialMenu) f.get(CoinMerchant.getInstance())).lines.length) * GameCanvas.fontHeight;
		int y = (GameCanvas.screenHeight - rows - 110) / 2 + rows + 50 + n * 30 + 5;
		InGame.tap(GameCanvas.screenWidth / 2, y);
		InGame.tap(GameCanvas.screenWidth / 2, y);
		InGame.pass(600);
	}

	/** Gem mining (4216), whose left column holds 充值 and 金币商人. */
	private static void openGemMining() throws Exception {
		InGame.function(7);
		InGame.waitFor(() -> GameCanvas.gameState == 331, 3000);
		InGame.pass(300);
	}

	@Test
	public void coinMerchantHubAndStageMap() throws Exception {
		game = InGame.start();
		openGemMining();
		InGame.tap(20, 93);
		InGame.waitFor(() -> GameCanvas.gameState == 323, 3000);
		assertEquals("金币商人 sends 5005; its answer opens the coin merchant over the hub", 323, GameCanvas.gameState);
		game.shot("coin-merchant");
		merchantOption(0);
		assertEquals("its text and 兑换 are drawn and tapped: the server answers", "紫水晶不足,无法兑换.", message());

		// the hub's stage button (bottom right) asks for the stage map
		InGame.tap(GameCanvas.screenWidth - 30, GameCanvas.screenHeight - 20);
		InGame.waitFor(() -> GameCanvas.gameState == 330, 3000);
		assertEquals("4220 opens the stage map", 330, GameCanvas.gameState);
		InGame.tap(98, 222);
		InGame.tap(98, 222);
		InGame.pass(600);
		game.shot("stage-map");
		Field selected = StageMapScreen.class.getDeclaredField("selected");
		selected.setAccessible(true);
		assertEquals("a second tap on stage 2 enters it: the answer selects it", (short) 1, ((Number) selected.get(StageMapScreen.getInstance())).shortValue());
		InGame.key(GameCanvas.KEY_RIGHT_SOFT);
		assertTrue("back leaves the stage map", GameCanvas.gameState != 330);
	}

	@Test
	public void rechargeEntriesStayUnpaid() throws Exception {
		game = InGame.start();
		int gold = GameCanvas.instance.gold;
		openGemMining();
		InGame.tap(20, 60);
		InGame.pass(600);
		game.shot("recharge");
		assertEquals("充值 of gem mining: the stand-in refuses, the screen says so", "充值服务暂未开放,未产生任何扣费.", message());

		InGame.tap(20, 93);
		InGame.waitFor(() -> GameCanvas.gameState == 323, 3000);
		merchantOption(1);
		assertEquals("充值 of the coin merchant too", "充值服务暂未开放,未产生任何扣费.", message());
		assertEquals("nothing is credited", gold, GameCanvas.instance.gold);
		assertTrue("and the buttons work again after the refusal", !GameCanvas.awaitingReply);
	}
}

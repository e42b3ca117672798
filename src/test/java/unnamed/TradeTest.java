package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import org.junit.Test;
import stubs.GameServer;

/**
 * J14: a second role stands beside the player (held by the stand-in, which plays its part). Its
 * row on the players page, selected again, asks it to trade ("S:13100&name", 3100, state 35); the
 * player puts in an item and gold, locks (3102) and confirms (3103); the partner's lock and
 * confirmation are relayed, and the item and the gold change hands.
 */
public class TradeTest extends InGameTest {
	/** A button of the trade dialog, by the row it selects (2 放置, 4 输入, 6 the own lock, 7 交易). */
	private static void press(int row) throws InterruptedException {
		BaseScreen.selectedIndex = row;
		InGame.key(GameCanvas.KEY_LEFT_SOFT);
		InGame.pass(500);
	}

	@Test
	public void tradeAnItemAndGoldWithThePartner() throws Exception {
		game = InGame.start();
		String partner = "乙" + (game.port % 1000);
		GameServer.hold(game.port, game.role, partner);
		InGame.waitFor(() -> GameCanvas.creatureTable.size() > 0 && GameCanvas.gameState == GameCanvas.STATE_WORLD, 3000);
		InGame.function(5);
		InGame.waitFor(() -> "在线玩家".equals(GameCanvas.instance.questView.getCurrentPage().title), 3000);
		InGame.key(GameCanvas.KEY_FIRE);
		InGame.waitFor(() -> GameCanvas.gameState == 35, 3000);
		assertEquals("the partner's row asks for the trade: 3100 opens the dialog", 35, GameCanvas.gameState);
		assertNotNull("the partner is the one the dialog looks up",
				GameCanvas.creatureTable.get("" + GameCanvas.instance.tradeObjectId));

		press(2);
		assertTrue("放置 lists the own bag", GameCanvas.listOpen);
		InGame.tap(70, 60);
		InGame.pass(300);
		assertEquals("the picked item is offered", "小还丹", GameCanvas.instance.tradeItems[0].itemName);
		press(4);
		game.fill("30");
		game.press("确定");
		InGame.pass(300);
		assertEquals("输入 sets the gold offered", 30, GameCanvas.instance.tradeSlots[0]);
		press(6);
		InGame.waitFor(() -> !GameCanvas.awaitingReply, 3000);
		assertEquals("the lock (3102) comes back as the own digit", 1, GameCanvas.instance.tradeState);

		ByteArrayOutputStream body = new ByteArrayOutputStream();
		DataOutputStream offer = new DataOutputStream(body);
		offer.write(new byte[] {1, 0, 0, 0, 0, 0, 0, 0, 0});
		offer.writeByte(0);
		offer.writeInt(101);
		offer.writeByte(1);
		offer.writeByte(-1);
		offer.writeInt(0);
		offer.writeByte(0);
		GameServer.act(game.port, partner, 3102, body.toByteArray());
		InGame.waitFor(() -> GameCanvas.instance.tradeState == 11, 3000);
		assertEquals("the partner's lock is relayed with its offer", "木剑", GameCanvas.instance.tradeItems[2].itemName);
		press(7);
		InGame.pass(500);
		assertEquals("等待对方确认.", String.join("", GameCanvas.instance.messageLines));
		game.shot("trade");

		GameServer.act(game.port, partner, 3103, new byte[] {1});
		InGame.waitFor(() -> GameCanvas.gameState == GameCanvas.STATE_WORLD, 3000);
		assertEquals("交易成功!", String.join("", GameCanvas.instance.messageLines));
		assertEquals("the gold went to the partner", 70, GameCanvas.instance.gold);
		InGame.request("S:12210");
		InGame.waitFor(() -> GameCanvas.gameState == 44, 3000);
		assertEquals("the partner's sword is in the bag, where the pills were", "木剑",
				((Item) GameCanvas.instance.itemLists[1].elementAt(0)).itemName);
	}
}

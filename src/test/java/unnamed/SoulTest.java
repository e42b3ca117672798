/*
 * Checks in a running game that function entry 8 brings up the soul screen (game state 80) with
 * its souls, item names and item sprites, that taps pick an item or switch the shown soul, and
 * that the right soft key leaves it.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** J16: the soul screen, opened by its server message (8121), with the soul and its items; its row picks the soul. */
public class SoulTest extends InGameTest {
	@Test
	public void soulScreenShowsTheSoulAndItsItems() throws Exception {
		game = InGame.start();
		InGame.function(8);
		InGame.waitFor(() -> GameCanvas.gameState == 80, 3000);
		assertEquals("8121 opens the soul screen", 80, GameCanvas.gameState);
		InGame.pass(500);
		game.shot("souls");
		assertEquals("青龙", GameCanvas.instance.soulNames[0]);
		assertEquals("龙角", GameCanvas.instance.soulItems[0][1].itemName);
		Item item = GameCanvas.instance.soulItems[0][0];
		assertNotNull("the 技能 row shows the soul's items", GameCanvas.loadSprite(item.category, item.quality));
		// The x of the soul's second item slot is derived from the screen size; with screenWidth
		// 480 and height 320 it is 240 + 20 + 40 + 18 = 318.
		int second = GameCanvas.screenWidth / 2 + 20 + GameCanvas.height / 8 + 18;
		InGame.tap(second, 93);
		assertEquals("a tap on the soul's second item picks it", "龙角", GameCanvas.selectedItem.itemName);
		assertEquals("the row of souls stays on the soul shown", 0, BasePanel.slotIndex);
		InGame.tap(GameCanvas.screenWidth * 3 / 10, 14);
		assertEquals("a tap on the row's second soul shows it", 1, BasePanel.slotIndex);
		InGame.key(GameCanvas.KEY_RIGHT_SOFT);
		assertTrue("back leaves it", GameCanvas.gameState != 80);
	}
}

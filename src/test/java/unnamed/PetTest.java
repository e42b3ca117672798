/*
 * Enters the world and opens entry 11 of the function page, then checks the values the pet screen
 * shows on its first two tabs. Back leaves the screen. The test then sends the 培养 request itself
 * and checks that the screen opens on tab 2.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** J16: the pet screen (使魔) with its values, aptitude and training tabs (培养), opened by their server message (4501). */
public class PetTest extends InGameTest {
	@Test
	public void petAndTrainingScreensOpenFromTheFunctionPage() throws Exception {
		game = InGame.start();
		// 11/5 is 2, so two 下一页 taps come before row 11%5, which is 1.
		InGame.function(11);
		InGame.waitFor(() -> GameCanvas.gameState == 60, 3000);
		assertEquals("4501 opens the pet screen", 60, GameCanvas.gameState);
		InGame.pass(500);
		game.shot("pet");
		assertEquals(0, BasePanel.tabIndex);
		assertEquals("灵狐", ((Item) GameCanvas.instance.itemLists[0].elementAt(1)).itemName);
		assertEquals("the 属性 tab shows 4501's values", 220, GameCanvas.instance.combatPower);
		assertEquals(12, GameCanvas.instance.petStats[0]);
		// A tap at the top centre picks the middle tab, index 1.
		InGame.tap(GameCanvas.screenWidth / 2, 10);
		assertEquals(1, BasePanel.tabIndex);
		game.shot("aptitude");
		assertEquals("资质 shows the aptitude panel's values", "120", GameCanvas.instance.aptitude);
		assertEquals("资质符", GameCanvas.instance.aptitudeItems[0].itemName);
		assertEquals(5, GameCanvas.settings.riseMax);
		InGame.key(GameCanvas.KEY_RIGHT_SOFT);
		assertTrue("back leaves it", GameCanvas.gameState != 60);

		// Goes through connection.handleRequest directly, skipping the function page's taps.
		InGame.request("S:14501&2"); // what the page's 培养 entry sends
		InGame.waitFor(() -> GameCanvas.gameState == 60, 3000);
		assertEquals("培养 opens the pet screen on its training tab", 2, BasePanel.tabIndex);
		InGame.pass(500);
		game.shot("training");
	}
}

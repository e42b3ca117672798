package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import java.lang.reflect.Field;
import java.util.function.BiFunction;
import java.util.function.LongSupplier;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

/**
 * J17: the workshop panels, each opened by its server message (the request the function page's
 * entry sends), showing the picked item, sending its request and showing the result.
 */
public class WorkshopTest extends InGameTest {
	private static Object field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	private static void open(String request, int state) throws Exception {
		InGame.request(request);
		InGame.waitFor(() -> GameCanvas.gameState == state, 3000);
		assertEquals(request + " opens its panel", state, GameCanvas.gameState);
		InGame.pass(300);
	}

	/** 添加 opens the list of the panel's items; a tap on the first picks it for the panel. */
	private static void pickFirstItem() throws Exception {
		InGame.tap(61, 53);
		assertEquals("添加 lists the items the panel message brought", true, GameCanvas.listOpen);
		InGame.tap(70, 60);
		InGame.pass(800);
	}

	@Test
	public void enhanceShowsThePickedItemAndTheResult() throws Exception {
		game = InGame.start();
		InGame.function(6);
		InGame.waitFor(() -> GameCanvas.gameState == 324, 3000);
		assertEquals("强化 of the function page: 4210 opens Enhance", 324, GameCanvas.gameState);
		InGame.pass(300);
		game.shot("enhance");
		pickFirstItem();
		Item equip = (Item) field(Enhance.getInstance(), "equip");
		assertNotNull("4210 tag 2 shows the picked item", equip);
		assertEquals("木剑", equip.itemName);
		assertArrayEquals("效果, 成功率, 消耗金币", new String[] {"强化至+1", "100%", "10金币", "", ""}, (String[]) field(Enhance.getInstance(), "results"));

		InGame.tap(122, 198);
		InGame.pass(800);
		game.shot("enhance-done");
		assertArrayEquals("强化 sends the request and shows the result; the rate falls", new String[] {"强化至+2", "90%", "10金币", "成功", ""},
				(String[]) field(Enhance.getInstance(), "results"));

		InGame.key(GameCanvas.KEY_RIGHT_SOFT);
		open("S:14214", 327);
		pickFirstItem();
		InGame.tap(340, 65); // 升星
		InGame.pass(800);
		assertEquals("升星 of the +1 item: 1 star", 1, field(StarUp.getInstance(), "starLevel"));
		assertEquals("and its enhance level kept", "木剑+1", ((Item) field(StarUp.getInstance(), "equip")).itemName);
		InGame.key(GameCanvas.KEY_RIGHT_SOFT);
		open("S:14213", 325);
		pickFirstItem();
		InGame.tap(425, 140); // 提炼 of the second row
		InGame.pass(800);
		assertArrayEquals("提炼 fills its own row; the cost rows are costs", new String[] {"未提炼", "属性+2", "未提炼", "10金币", "0", "0"},
				(String[]) field(RefineManager.getInstance(), "refineResults"));
	}

	@Test
	public void eachPanelOpensByItsMessageAndShowsThePickedItem() throws Exception {
		game = InGame.start();
		InGame.function(13);
		InGame.waitFor(() -> GameCanvas.gameState == 329, 3000);
		assertEquals("鉴定 of the function page: 4211 opens Identify", 329, GameCanvas.gameState);
		InGame.key(GameCanvas.KEY_RIGHT_SOFT);
		Object[][] panels = {
				{"S:14211", 329, Identify.getInstance(), "equip"},
				{"S:14214", 327, StarUp.getInstance(), "equip"},
				{"S:14215", 326, EquipUpgrade.getInstance(), "equip"},
				{"S:14213", 325, RefineManager.getInstance(), "equipment"},
				{"S:14212", 328, InlayManager.getInstance(), "equipment"}};
		for (Object[] p : panels) {
			open((String) p[0], (Integer) p[1]);
			pickFirstItem();
			game.shot("panel" + p[1]);
			assertNotNull(p[0] + " &2& shows the picked item", field(p[2], (String) p[3]));
			InGame.key(GameCanvas.KEY_RIGHT_SOFT);
		}
		open("S:14215", 326);
		pickFirstItem();
		for (int i = 0; i < 5; i++) {
			InGame.tap(161, 156); // a unit of the first material, 升阶石 (2 points of 10)
		}
		InGame.tap(385, 217); // 升阶
		InGame.pass(800);
		game.shot("upgraded");
		assertEquals("升阶 fills the bar: the item rises a stage", 1, field(EquipUpgrade.getInstance(), "equipStage"));
		assertEquals("and its 升阶石 are used up", "玄铁", ((Item[]) field(EquipUpgrade.getInstance(), "slots"))[0].itemName);
		InGame.key(GameCanvas.KEY_RIGHT_SOFT);
		open("S:14216", 331);
		game.shot("panel331");
		open("S:14220&2", 330);
		game.shot("panel330");
	}

	@Test
	public void minedGemIsInlaidInASocket() throws Exception {
		game = InGame.start();
		InGame.function(7);
		InGame.waitFor(() -> GameCanvas.gameState == 331, 3000);
		int gold = GameCanvas.instance.gold;
		InGame.tap(20, 225); // 一键开采
		InGame.pass(800);
		assertTrue("一键开采 digs for gold and finds gems", ((java.util.Vector) field(GemMining.getInstance(), "items")).size() > 0
				&& GameCanvas.instance.gold < gold);
		InGame.tap(20, 192); // 全部拾取
		InGame.pass(800);
		InGame.tap(20, 159); // 宝石镶嵌
		InGame.waitFor(() -> GameCanvas.gameState == 328, 3000);
		pickFirstItem();
		InGame.tap(400, 110); // 镶嵌 of the first socket: the gems held (&5&)
		InGame.waitFor(() -> GameCanvas.listOpen, 3000);
		InGame.tap(70, 60); // the first gem (&3&)
		InGame.pass(800);
		game.shot("inlaid");
		assertTrue("the socket holds the gem", ((Gem[]) field(InlayManager.getInstance(), "slots"))[0].gemId > 0);
	}

	/** Each panel's action button tapped before an item is added: the panel stays and goes on drawing. */
	@Test
	public void actionButtonsWithoutAnItemKeepThePanel() throws Exception {
		game = InGame.start();
		LongSupplier frameFailures = () -> ShadowLog.getLogsForTag("GameCanvas").stream()
				.filter(l -> "frame failed".equals(l.msg)).count();
		long failed = frameFailures.getAsLong();
		Object[][] panels = {
				{"S:14210", 324, 122, 198}, // 强化
				{"S:14213", 325, 425, 110}, // 提炼 of the first row
				{"S:14214", 327, 340, 65}, // 升星
				{"S:14212", 328, 400, 110}}; // 镶嵌 of the first socket
		for (Object[] p : panels) {
			open((String) p[0], (Integer) p[1]);
			InGame.tap((Integer) p[2], (Integer) p[3]);
			InGame.pass(800);
			assertEquals(p[0] + ": the panel stays", p[1], GameCanvas.gameState);
			assertEquals(p[0] + ": no frame failed", failed, frameFailures.getAsLong());
			InGame.key(GameCanvas.KEY_RIGHT_SOFT);
		}
		open("S:14212", 328);
		pickFirstItem();
		assertNotNull("an item is still added afterwards", field(InlayManager.getInstance(), "equipment"));
	}

	/** Gem mining for a new role: the miners' dig counts and the luck under 召唤 stay 0 when copper or silver changes. */
	@Test
	public void zeroMinerCountsDoNotShowTheBalance() throws Exception {
		game = InGame.start();
		open("S:14216", 331);
		assertEquals("a new role has dug nothing", 0, java.util.Arrays.stream((int[]) field(GemMining.getInstance(), "counts")).sum());
		assertEquals("and has no luck", (short) 0, field(GemMining.getInstance(), "luck"));
		// the game rows of miners 1-4 and the luck bar, below the balance bars; the miners right of column
		float s = GameView.scale;
		int column = (int) ((GameCanvas.width - 120) * s), top = (int) (110 * s), bottom = (int) (330 * s);
		BiFunction<Bitmap, Boolean, Bitmap> part = (b, right) -> Bitmap.createBitmap(b, right ? column : 0, top, right ? b.getWidth() - column : column, bottom - top);
		InGame.settle(300);
		Bitmap before = game.shot("mining");
		GameCanvas.instance.copper += 55;
		InGame.settle(300);
		Bitmap copper = game.shot("mining-copper");
		assertFalse("the copper balance shows the change", before.sameAs(copper));
		assertTrue("the miners' bars do not", part.apply(before, true).sameAs(part.apply(copper, true)));
		GameCanvas.instance.silver += 77;
		InGame.settle(300);
		Bitmap silver = game.shot("mining-silver");
		assertFalse("the silver balance shows the change", copper.sameAs(silver));
		assertTrue("the luck bar does not", part.apply(copper, false).sameAs(part.apply(silver, false)));
	}
}

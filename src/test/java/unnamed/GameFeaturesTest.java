/*
 * Drives the game client with taps given in game pixels and reads the outcome from GameCanvas's
 * static state, item lists and chat channels. Each test enters the world with its own account and
 * role through GamePlay, then works one screen: bag and storage, NPC shop, quest list, chat or
 * combat. Tap positions are computed from GameCanvas.screenWidth, screenHeight and the panels' own
 * coordinate fields, so they follow the layout the game draws. The qualifier fixes a landscape
 * 800x480 device for every test here.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import host.ShadowGameSurface;
import java.util.Vector;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * J7-J11 in the world, as a user plays them against the stand-in game server: fight, bag and
 * storage, NPC talk and shop, quests, chat. The status bar's buttons (functions page, bag) and the
 * screens' buttons are tapped where the game draws them.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowGameSurface.class, qualifiers = "w800dp-h480dp-land-mdpi")
public class GameFeaturesTest {
	/**
	 * Set by enter, so every helper that uses it needs enter to run first.
	 */
	private GamePlay play;

	@After
	public void stop() {
		// Runs after a failed assertion too, so the game loop and link of one test never carry
		// into the next.
		GamePlay.stop();
	}

	private void enter(String account, String role) {
		play = GamePlay.start();
		assertTrue("in the world", play.enterWorld(account, "secret1", role));
		// Lets the UI thread run for half a second so the world has settled before the first tap.
		play.pass(500);
	}

	private boolean inState(int state) {
		// Gives up after 5 s and returns false, so the assertTrue around it fails with its message
		// instead of hanging.
		return play.waitFor(() -> GameCanvas.gameState == state, 5000);
	}

	/** The status bar's functions button, then the page's button n (a server page, state 21). */
	private void function(int button) {
		play.tap(102, 15);
		assertTrue("the functions page", inState(21));
		option(button);
	}

	/** The n-th button down the left side (dialog options, bag menu entries). */
	private void option(int n) {
		// Rows are an eighth of the screen height apart. For example, with screenHeight 480, n = 1
		// gives y = 50 + 60 + 5 = 115.
		play.tap(28, 50 + n * (GameCanvas.screenHeight / 8) + 5);
	}

	private boolean selected(String name) {
		return play.waitFor(() -> GameCanvas.selectedItem != null && name.equals(GameCanvas.selectedItem.itemName), 3000);
	}

	private static Item item(int list, int index) {
		// In the bag, list 0 holds the worn items and list 1 the bag. In storage, list 0 is the
		// store. An empty slot reads as null, which name and the assertNull checks rely on.
		return Item.getItemFromVector(GameCanvas.instance.itemLists[list], index);
	}

	private static String name(int list, int index) {
		Item item = item(list, index);
		return item == null ? null : item.itemName;
	}

	/** The icon of a cell of the paged grid drawn at x (the bag's right grid, the storage grid) at y. */
	private void gridCell(int x, int y, int index) {
		// Cells are 43 px wide after a 22 px border, and the leftover width is shared evenly as
		// extra spacing. For example, x = 300 on an 800 px screen gives width 480, 10 columns and
		// space 28 / 10 = 2, so cell 2 is tapped at x = 300 + 28 + 45 * 2 = 418, in row 0 (y +
		// 28).
		int width = GameCanvas.screenWidth - x - 20;
		int columns = (width - 22) / 43;
		int space = (width - 22) % 43 / columns;
		play.tap(x + 10 + 18 + (43 + space) * (index % columns), y + 10 + 18 + 48 * (index / columns));
	}

	@Test
	public void bagShowsTheItemsEquipTakeOffAndStorage() {
		enter("bagger01", "阿包");
		play.tap(138, 15);
		assertTrue("the bag", inState(44));
		assertEquals("木剑", name(0, 0));
		assertEquals("铁剑", name(1, 2));

		// Worked number: a screenHeight of 480 gives (480 - 230) / 2 - 3 = 122.
		int gridY = (GameCanvas.screenHeight - 230) / 2 - 3;
		gridCell(300, gridY, 2);
		assertTrue("the tapped item is selected", selected("铁剑"));
		// For a bag item the first entry is 装备.
		option(0);
		assertTrue("装备 wears it", play.waitFor(() -> "铁剑".equals(name(0, 0)), 5000));
		assertEquals("the worn sword goes to its bag slot", "木剑", name(1, 2));

		// Aims at the centre of the worn cell at slot 0, 18 px in from its corner. The corner is
		// 129 across and 39 below gridY.
		play.tap(129 + 18, gridY + 39 + 18);
		assertTrue(selected("铁剑"));
		option(0);
		assertTrue("卸下 takes it off", play.waitFor(() -> item(0, 0) == null, 5000));
		// Slot 2 now holds the wooden sword, so the iron sword lands in the next empty slot, 3.
		assertEquals("into the first free bag slot", "铁剑", name(1, 3));

		play.tap(28, GameCanvas.screenHeight - 45);
		assertTrue("返回 goes back to the world", inState(GameCanvas.STATE_WORLD));
		function(1);
		assertTrue("the storage", inState(300));
		// The right-hand tab at the top shows the bag, so grid cell 0 is 小还丹 from list 1. The
		// left-hand tab, tapped further down, shows the store.
		play.tap(GameCanvas.screenWidth * 3 / 4, 10);
		gridCell(((MenuScreen) GameCanvas.basePanel).panelX + 20, BasePanel.contentTop, 0);
		assertTrue(selected("小还丹"));
		option(1);
		assertTrue("存放 moves it into storage", play.waitFor(() -> "小还丹".equals(name(0, 0)), 5000));
		assertNull(item(1, 0));
		assertEquals("the counter follows", 1, GameCanvas.instance.itemCounts[0]);
		play.tap(GameCanvas.screenWidth / 4, 10);
		gridCell(((MenuScreen) GameCanvas.basePanel).panelX + 20, BasePanel.contentTop, 0);
		option(1);
		assertTrue("取出 moves it back", play.waitFor(() -> "小还丹".equals(name(1, 0)), 5000));
		assertNull(item(0, 0));
		assertEquals(0, GameCanvas.instance.itemCounts[0]);
	}

	private void stopped() {
		// The wait's result is ignored, so a player who is still walking after 8 s is tapped
		// anyway.
		play.waitFor(() -> GameCanvas.player.path == null && GameCanvas.player.state == 0, 8000);
	}

	/** A tap on a monster or NPC makes it the target (the player walks towards it), a second acts on it. */
	private void tapTwice(MapObject target) {
		// Re-read after stopped, because walking moves the camera and with it the object's screen
		// position.
		int[] at = onScreen(target);
		play.tap(at[0], at[1] - 10);
		stopped();
		at = onScreen(target);
		play.tap(at[0], at[1] - 10);
	}

	/** Where a map object is on the screen (game pixels). */
	private static int[] onScreen(MapObject o) {
		// Subtracts the camera offset from the map pixels. An object at pixelX 400 with cameraX
		// 150 shows at x 250.
		return new int[] {o.pixelX - TileMap.cameraX, o.pixelY - TileMap.cameraY};
	}

	@Test
	public void npcTalkAndShop() {
		enter("shop01", "阿买");
		Npc head = GameCanvas.npcs[0];
		tapTwice(head);
		assertTrue("the NPC's dialog", inState(21));
		SocialMenu page = GameCanvas.instance.questView.getCurrentPage();
		assertEquals("村长", page.title);
		option(0);
		assertTrue("商店 opens the shop", inState(39));
		assertEquals("木剑", name(0, 0));
		// The first row of the shop list, 13 px below the content top.
		int x = ((MenuScreen) GameCanvas.basePanel).panelX + 40;
		play.tap(x, BasePanel.contentTop + 5 + 8);
		assertTrue(selected("木剑"));
		option(0);
		assertTrue("the purchase takes the price", play.waitFor(() -> GameCanvas.instance.gold == 50, 5000));
		assertEquals("and puts the sword into the bag", "木剑", name(1, 3));
	}

	@Test
	public void questListAndDetail() {
		enter("quest01", "阿任");
		function(2);
		assertTrue("the quest list", play.waitFor(() -> GameCanvas.gameState == 21
				&& "任务".equals(GameCanvas.instance.questView.getCurrentPage().title), 5000));
		assertEquals("清除野兔", GameCanvas.instance.mailTitles[0]);
		// The first row of the quest list. The first tap selects it, and the same tap again opens
		// its detail.
		int rowY = BasePanel.listTop + GameCanvas.fontHeight + 4 + 10 + 10;
		play.tap(GameCanvas.screenWidth / 2, rowY);
		play.tap(GameCanvas.screenWidth / 2, rowY);
		assertTrue("its detail", play.waitFor(() -> "清除野兔".equals(GameCanvas.instance.questView.getCurrentPage().title), 5000));
		assertTrue(GameCanvas.instance.questView.getCurrentPage().name.startsWith("击败野兔 0/3"));
	}

	/**
	 * Depth-first search that stops at the first Button whose text matches exactly, so a TextView
	 * with the same text does not count.
	 */
	private static boolean hasButton(android.view.View v, String text) {
		if (v instanceof android.widget.Button && text.equals(((android.widget.Button) v).getText().toString())) {
			return true;
		}
		if (v instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				if (hasButton(((android.view.ViewGroup) v).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	private static int lines(int tab) {
		// Channels are indexed like the list's tabs: 0 holds every line, 2 the world channel, 4
		// the team and 5 the guild.
		return GameCanvas.instance.tradeView.messagesByChannel[tab].size();
	}

	@Test
	public void chatOnTwoChannels() {
		enter("chat01", "阿聊");
		function(3);
		assertTrue("the chat list", inState(23));
		option(0);
		assertTrue("频道发言 opens the chat form", play.waitFor(() -> hasButton(play.content(), "发 送"), 3000));
		play.type(0, "大家好");
		play.press("发 送");
		assertTrue("the line comes back on the world channel", play.waitFor(() -> lines(2) == 1, 5000));
		assertTrue(((ChatMessage) GameCanvas.instance.tradeView.messagesByChannel[0].elementAt(0)).lines[0].contains("大家好"));
		// A second line is sent only once the cooldown has reached 60, so it is not held back by
		// the first.
		assertTrue("a line may follow the last after 60 frames", play.waitFor(() -> GameCanvas.instance.tradeView.sendCooldown >= 60, 15000));
		option(0);
		assertTrue(play.waitFor(() -> hasButton(play.content(), "发 送"), 3000));
		// Picking the 队伍 row sends the next line on the team channel, 4, instead of the world
		// channel.
		play.check("队伍");
		play.type(0, "集合");
		play.press("发 送");
		assertTrue("the team channel has its own line", play.waitFor(() -> lines(4) == 1, 5000));
		assertEquals("both in the list of all", 2, lines(0));

		// the list's tabs: left from 综合 wraps to 公会, once more is 队伍, whose line the list shows
		play.key(android.view.KeyEvent.KEYCODE_DPAD_LEFT);
		assertTrue("公会 has no line, so none stays selected for the menu", play.waitFor(() -> BasePanel.activeTab == 5 && GameCanvas.instance.tradeView.selected == null, 3000));
		play.key(android.view.KeyEvent.KEYCODE_DPAD_LEFT);
		assertTrue(play.waitFor(() -> BasePanel.activeTab == 4 && GameCanvas.instance.tradeView.selected.lines[0].contains("集合"), 3000));
	}

	@Test
	public void fightAMonsterItDiesAndComesBack() {
		enter("fight01", "阿打");
		Monster hare = Monster.monsters[0];
		int[] at = onScreen(hare);
		// Walks the player to a point 40 px left of the hare first, so tapTwice then targets it
		// from close by.
		play.tap(at[0] - 40, at[1]);
		stopped();
		tapTwice(hare);
		assertTrue("the attack hits: its damage shows", play.waitFor(() -> hare.damagePops.size() > 0, 8000));
		// The key goes straight to the game view, without GamePlay.key's settle. The waitFor below
		// gives the cast its time. Key 1 maps to keyViewIds[0], whose id as a string keys the
		// player's skills.
		play.view.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_1));
		play.view.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_1));
		assertTrue("the skill in slot 1 is cast", play.waitFor(() -> ((SkillUpdate) GameCanvas.player.skills.get("" + GameCanvas.instance.keyViewIds[0])).cooldown > 0, 3000));
		// Death is lives at or below zero. The return is seen when lives turns positive again
		// within 15 s.
		assertTrue("the monster dies", play.waitFor(() -> hare.lives <= 0, 20000));
		assertTrue("and comes back", play.waitFor(() -> hare.lives > 0, 15000));
	}
}

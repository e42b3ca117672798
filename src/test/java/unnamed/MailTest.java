/*
 * Plays one mail round trip through InGame, in order, each step acting on the page the last one
 * left shown. It enters the world, opens the mailbox, taps 写信 and fills the form with the player's
 * own role as recipient. After sending, it checks the answer and the mailbox list. It then opens
 * the mail with the fire key, replies from its form, and opens the reply as the second row.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * J13: the mailbox page (邮件 of the function page), its 写信 form from the server (6010), sending
 * a mail, the mail in the list at once, reading it (the selected row again) and replying.
 */
public class MailTest extends InGameTest {
	@Test
	public void writeSendListAndReadAMail() throws Exception {
		game = InGame.start();
		String me = game.role;
		// Entry 4 is on the first page (4/5 is 0), so function taps no 下一页 and then taps row 4.
		InGame.function(4);
		InGame.waitFor(() -> "邮件".equals(GameCanvas.instance.questView.getCurrentPage().title), 3000);
		assertEquals("邮件 of the function page: the mailbox page", "邮件", GameCanvas.instance.questView.getCurrentPage().title);

		InGame.tap(25, 55);
		InGame.pass(800);
		assertTrue("写信 shows the server's form: " + game.texts(), game.texts().startsWith("写信|收信人:||内容:|"));
		// Sent to the player's own role, the mail lands in this same mailbox.
		game.fill(me, "你好");
		game.press("确定");
		InGame.pass(800);
		assertEquals("确定 sends it; the answer says so", "邮件已发送给" + me + ".", String.join("", GameCanvas.instance.messageLines));

		SocialMenu page = GameCanvas.instance.questView.getCurrentPage();
		assertEquals("the mailbox shows the mail at once", 1, page.listItems.size());
		assertEquals("[新]" + me + ": 无标题", ((ItemInfo) page.listItems.elementAt(0)).name);
		// The first row is already selected, so fire opens it.
		InGame.key(GameCanvas.KEY_FIRE);
		InGame.pass(800);
		assertTrue("the selected mail, tapped again, opens with its text: " + game.texts(), game.texts().contains("来自: " + me + "\n你好"));

		game.fill("收到");
		game.press("确定");
		InGame.pass(800);
		page = GameCanvas.instance.questView.getCurrentPage();
		assertEquals("the reply carries its own text alone, not the 写信 form's 内容", "[新]" + me + ": 无标题", ((ItemInfo) page.listItems.elementAt(1)).name);
		// Down moves the selection from row 0 to row 1, the reply, before fire opens it.
		InGame.key(GameCanvas.KEY_DOWN);
		InGame.key(GameCanvas.KEY_FIRE);
		InGame.pass(800);
		assertTrue("the reply reads as typed: " + game.texts(), game.texts().contains("来自: " + me + "\n收到"));
	}
}

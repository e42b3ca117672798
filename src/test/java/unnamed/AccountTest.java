package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;
import android.widget.EditText;
import host.ShadowGameSurface;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * J4: register, log in and change the password through the menu's forms, with the messages for
 * an empty field and a wrong password; the remembered account fills the login form on the next
 * start.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowGameSurface.class)
public class AccountTest {
	@After
	public void stop() {
		GamePlay.stop();
	}

	private static String field(GamePlay play, int n) {
		return texts(play.content()).get(n);
	}

	private static List<String> texts(android.view.View v) {
		List<String> out = new ArrayList<>();
		if (v instanceof EditText) {
			out.add(((EditText) v).getText().toString());
		} else if (v instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				out.addAll(texts(((android.view.ViewGroup) v).getChildAt(i)));
			}
		}
		return out;
	}

	@Test
	public void registerLogInChangePasswordAndRememberTheAccount() {
		GamePlay play = GamePlay.start();

		// an empty account: the register form's own check
		play.menu(2);
		play.waitForForm("确定");
		play.press("确定");
		assertEquals("账号长度只能6-16位之间.", play.alert());

		play.type(0, "keeper01");
		play.type(1, "secret1");
		play.type(2, "secret1");
		play.press("确定");
		assertTrue(play.waitFor(() -> "注册成功,请牢记您的账号和密码.".equals(GamePlay.message()), 5000));

		// a wrong password: the server's answer
		play.login("keeper01", "wrong11");
		assertTrue(play.waitFor(() -> "密码错误,请重新输入.".equals(GamePlay.message()), 5000));

		// 修改密码 from the login form: account, old, new, repeat
		play.menu(1);
		play.waitForForm("修改密码");
		play.press("修改密码");
		assertTrue(play.waitForForm("确定"));
		assertEquals("the account is filled in", "keeper01", field(play, 0));
		play.type(1, "secret1");
		play.type(2, "newpass2");
		play.type(3, "newpass2");
		play.press("确定");
		assertTrue(play.waitFor(() -> "密码修改成功,请牢记新密码.".equals(GamePlay.message()), 5000));

		play.login("keeper01", "newpass2");
		assertTrue("the new password logs in", play.waitFor(() -> GameCanvas.gameState == GameCanvas.STATE_ROLES, 5000));

		// the next start fills the login form from the record store
		GamePlay.stop();
		Settings.name = "";
		Settings.title = "";
		Settings.enabled = false;
		play = GamePlay.start();
		play.menu(1);
		assertTrue(play.waitForForm("登录"));
		assertEquals("keeper01", field(play, 0));
		assertEquals("newpass2", field(play, 1));
		assertTrue("记住密码", GamePlay.find(play.content(), CheckBox.class, "记住密码").isChecked());
	}
}

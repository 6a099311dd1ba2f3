/*
 * Drives the email login and registration form of LoginMainActivity against the test server. The
 * index buttons pick login or register mode, the typed fields decide whether the submit button is
 * enabled, and each submit's outcome arrives as a toast. The tests cover registering and then
 * logging in with remembered credentials, the form's enabling rules and email format check, server
 * error messages, and failure once the server is down.
 */
package com.ralrovio.gamecenter.activity.center;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.ralrovio.gamecenter.R;
import com.ralrovio.gamecenter.TestServer;
import com.ralrovio.gamecenter.activity.room.GameWebActivity;
import com.ralrovio.gamecenter.util.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginMainActivityTest extends TestServer {
	private LoginMainActivity login;

	@Before
	public void setUp() throws Exception {
		// Static flag that outlives each test; cleared so every test starts in the same mode.
		Constants.isRegister = false;
		// as GameWebActivity and MoreFragment open it
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginMainActivity.class).putExtra("requestCode", 444);
		login = Robolectric.buildActivity(LoginMainActivity.class, intent).setup().get();
	}

	private void open(int indexButton) throws Exception {
		login.findViewById(indexButton).performClick();
		idleUntil(() -> true);
	}

	private void fill(int id, String text) {
		((EditText) login.findViewById(id)).setText(text);
	}

	/**
	 * The toast is reset first so the wait can't be satisfied by an identical toast left over from
	 * an earlier submit.
	 */
	private void submit(String toast) throws Exception {
		ShadowToast.reset();
		login.findViewById(R.id.game_login_btn).performClick();
		idleUntil(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void registerThenLogIn() throws Exception {
		open(R.id.index_regist_btn);
		assertEquals(View.VISIBLE, login.findViewById(R.id.login_nick_layout).getVisibility());
		fill(R.id.login_email, "newbie@example.com");
		fill(R.id.login_nick, "新手");
		fill(R.id.login_pwd, "secret1");
		submit("注册成功，请登录");

		// A successful registration switches the form to login mode, keeping the email, hiding the
		// nickname and requiring the password again.
		assertEquals("使用邮箱登录", ((TextView) login.findViewById(R.id.game_login_title)).getText().toString());
		assertEquals(View.GONE, login.findViewById(R.id.login_nick_layout).getVisibility());
		assertEquals("newbie@example.com", ((EditText) login.findViewById(R.id.login_email)).getText().toString());
		fill(R.id.login_pwd, "secret1");
		((CheckBox) login.findViewById(R.id.login_remember)).setChecked(true);
		submit("登录成功");

		assertTrue(login.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertEquals(GameWebActivity.class.getName(), shadowOf(login).getResultIntent().getComponent().getClassName());
		assertTrue(Constants.getUidData(login) > 4);
		assertFalse(Constants.getLoginTokenData(login).isEmpty());
		assertEquals("newbie@example.com", Constants.getUserEmail(login));
		assertEquals("secret1", Constants.getUserPwd(login));
	}

	@Test
	public void formRuleAndEmailCheck() throws Exception {
		open(R.id.index_login_btn);
		View button = login.findViewById(R.id.game_login_btn);
		View clearEmail = login.findViewById(R.id.log_page_email_del);
		fill(R.id.login_email, "leizhu@example.com");
		// "12345" leaves the button disabled and "123456" enables it, so this form needs at least
		// six password characters.
		fill(R.id.login_pwd, "12345");
		assertFalse(button.isEnabled());
		fill(R.id.login_pwd, "123456");
		assertTrue(button.isEnabled());
		assertEquals(View.VISIBLE, clearEmail.getVisibility());
		// Clearing the email also hides its clear icon and disables the button again.
		clearEmail.performClick();
		assertEquals("", ((EditText) login.findViewById(R.id.login_email)).getText().toString());
		assertEquals(View.GONE, clearEmail.getVisibility());
		assertFalse(button.isEnabled());

		login.findViewById(R.id.index_login_third).performClick();
		open(R.id.index_regist_btn);
		fill(R.id.login_email, "leizhu@example");
		fill(R.id.login_pwd, "123456");
		// In register mode the nickname is needed too. The malformed "leizhu@example" still
		// enables the button, because the format is checked only on submit.
		assertFalse(button.isEnabled());
		fill(R.id.login_nick, "小王");
		assertTrue(button.isEnabled());
		submit("邮箱格式不正确");

		// The examples require a local part, a dot in the domain, and no spaces.
		assertTrue(login.checkEmailString("a.b-c_1@mail.example.cn"));
		assertFalse(login.checkEmailString("a@b"));
		assertFalse(login.checkEmailString("@example.com"));
		assertFalse(login.checkEmailString("a b@example.com"));
	}

	@Test
	public void serverErrorsAndNetworkFailureAreShown() throws Exception {
		open(R.id.index_regist_btn);
		fill(R.id.login_email, "ghost@example.com");
		fill(R.id.login_nick, "  ");
		fill(R.id.login_pwd, "123456");
		// A whitespace-only nickname is rejected on click with no request, and focus moves to the
		// nickname field.
		login.findViewById(R.id.game_login_btn).performClick();
		assertTrue(login.findViewById(R.id.login_nick).hasFocus());
		fill(R.id.login_email, "leizhu@example.com");
		fill(R.id.login_nick, "重名");
		// Registering an email the server already has yields its duplicate message.
		submit("该邮箱已被注册");

		login.findViewById(R.id.index_login_third).performClick();
		open(R.id.index_login_btn);
		fill(R.id.login_email, "ghost@example.com");
		fill(R.id.login_pwd, "123456");
		// Login errors are shown as the server's status code followed by its message: 404 for an
		// unknown user, 403 for a wrong password.
		submit("404该用户不存在");
		fill(R.id.login_email, "leizhu@example.com");
		fill(R.id.login_pwd, "654321");
		submit("403密码错误");
		// With the server stopped the toast is generic, the page stays open and no uid is stored.
		server.stop();
		submit("登录失败");
		assertFalse(login.isFinishing());
		assertEquals(0, Constants.getUidData(login));
	}
}

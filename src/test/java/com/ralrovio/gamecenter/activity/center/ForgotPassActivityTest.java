/*
 * Tests the forgotten-password page against the test server provided by TestServer. setUp reaches
 * the page the way a user does: from the login index, through the login form's forget-password
 * link, and then builds ForgotPassActivity from the captured intent. Each test types an address
 * and presses send. It then checks the confirmation dialog, the addresses the server was asked to
 * mail, the toasts, and whether the page finishes.
 */
package com.ralrovio.gamecenter.activity.center;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ralrovio.gamecenter.R;
import com.ralrovio.gamecenter.TestServer;
import com.ralrovio.gamecenter.util.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ForgotPassActivityTest extends TestServer {
	private ForgotPassActivity forgot;

	@Before
	public void setUp() throws Exception {
		// Static flag that outlives each test; cleared so the login page always starts in the same
		// mode.
		Constants.isRegister = false;
		LoginMainActivity login = Robolectric.buildActivity(LoginMainActivity.class).setup().get();
		login.findViewById(R.id.index_login_btn).performClick();
		// The condition is already true, so this is only an idle step between the two clicks.
		idleUntil(() -> true);
		login.findViewById(R.id.login_forget_pass).performClick();
		Intent intent = shadowOf(login).getNextStartedActivity();
		// Fails early if the link opens any page other than ForgotPassActivity, before that intent
		// is used to build it.
		assertEquals(ForgotPassActivity.class.getName(), intent.getComponent().getClassName());
		forgot = Robolectric.buildActivity(ForgotPassActivity.class, intent).setup().get();
	}

	/**
	 * The send button is found as the third child of the email field's parent, so reordering that
	 * layout breaks this helper.
	 */
	private void send(String email) {
		EditText edit = (EditText) forgot.findViewById(R.id.forget_email);
		edit.setText(email);
		((ViewGroup) edit.getParent()).getChildAt(2).performClick();
	}

	@Test
	public void mailSentDialogClosesPage() throws Exception {
		send("xiaomei@example.com");
		// The dialog appears only after the server answers, so the test idles until one exists.
		idleUntil(() -> ShadowDialog.getLatestDialog() != null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		String message = ((TextView) dialog.findViewById(R.id.system_dialog_message)).getText().toString();
		assertTrue(message, message.contains("xiaomei@example.com"));
		// The server keeps one entry per mail request, so a single entry means exactly one request
		// was made.
		assertEquals("[xiaomei@example.com]", server.mails.toString());
		// The page stays open until the dialog's OK button is pressed.
		assertFalse(forgot.isFinishing());
		dialog.findViewById(R.id.system_dialog_ok).performClick();
		assertTrue(forgot.isFinishing());
	}

	@Test
	public void emptyEmailSendsNothingAndUnknownEmailToasts() throws Exception {
		// A whitespace-only address is rejected without a request; the count of one shown dialog
		// below proves it.
		send("  ");
		send("nobody@example.com");
		idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		// An address the server doesn't know gets the generic network-failure text, not a specific
		// message.
		assertEquals("网络连接失败，请稍后再试", ShadowToast.getTextOfLatestToast());
		// only the second request showed its progress dialog
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		assertTrue(server.mails.isEmpty());
		assertFalse(forgot.isFinishing());
	}
}

/*
 * Tests SuggestActivity sending feedback to the test server. The send helper fills the content and
 * contact fields, taps the title bar's send text and waits for the expected toast. server.feedback
 * keeps each received JSON body, so tests can check what arrived.
 */
package com.ralrovio.gamecenter.activity.center;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.EditText;

import com.ralrovio.gamecenter.R;
import com.ralrovio.gamecenter.TestServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SuggestActivityTest extends TestServer {
	private SuggestActivity suggest;

	@Before
	public void setUp() throws Exception {
		suggest = Robolectric.buildActivity(SuggestActivity.class).setup().get();
	}

	private void send(String content, String contact, String toast) throws Exception {
		((EditText) suggest.findViewById(R.id.suggest_content)).setText(content);
		((EditText) suggest.findViewById(R.id.suggest_type)).setText(contact);
		// Reset so the wait below can't be met by a toast from the previous call.
		ShadowToast.reset();
		// the title bar's right-hand "send" text
		ViewGroup bar = (ViewGroup) ((ViewGroup) suggest.findViewById(R.id.suggest_content).getParent()).getChildAt(0);
		bar.getChildAt(2).performClick();
		idleUntil(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void feedbackIsSentThenPageCloses() throws Exception {
		send("关卡太难了", "qq 12345", "感谢您的反馈！");
		assertTrue(suggest.isFinishing());
		// Exactly one body arrived, carrying the typed text as message and contact.
		assertEquals(1, server.feedback.size());
		assertEquals("关卡太难了", server.feedback.get(0).get("message").getAsString());
		assertEquals("qq 12345", server.feedback.get(0).get("contact").getAsString());
	}

	@Test
	public void emptyContentAndServerDown() throws Exception {
		// Whitespace-only content is refused locally, so nothing reaches the server.
		send("  ", "", "请填写反馈内容");
		assertTrue(server.feedback.isEmpty());
		// Once the server is stopped, sending shows the network-failure toast and the page stays
		// open.
		server.stop();
		send("还在吗", "", "网络连接失败，请稍后再试");
		assertFalse(suggest.isFinishing());
	}
}

/*
 * Tests the More tab's WebView, reached through the static MoreFragment.gameWeb, and its
 * JavaScript bridge, driven through GameWebActivityTest's call and answer helpers. Before login,
 * userAuth starts LoginMainActivity, and after the result it answers with the token. Refresh
 * reloads more.html with the token header. userShare refuses a malformed title but opens
 * ShareActivity for a valid one. userAuth gives a failure answer to a page on another port and
 * starts no login.
 */
package com.ralrovio.gamecenter.activity.more;

import static com.ralrovio.gamecenter.activity.room.GameWebActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.ralrovio.gamecenter.*;
import com.ralrovio.gamecenter.activity.center.LoginMainActivity;
import com.ralrovio.gamecenter.util.Constants;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MoreFragmentTest extends TestServer {
	private String morePage;

	@Before
	public void setUp() throws Exception {
		morePage = "http://localhost:" + server.port() + "/mobile/more.html";
	}

	@Test
	public void morePageLogsInForTheTokenReloadsAndShares() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.main_tab_more).performClick();
		ShadowWebView web = shadowOf(MoreFragment.gameWeb);
		assertEquals(morePage, web.getLastLoadedUrl());
		// With no login yet, the header is sent as an empty string.
		assertEquals("", web.getLastAdditionalHttpHeaders().get("Access-Token"));

		// A null return means the bridge started login instead of answering at once; its answer
		// comes later as evaluated JavaScript.
		assertNull(call(MoreFragment.gameWeb, "userAuth", "{}"));
		Intent login = shadowOf(main).getNextStartedActivity();
		assertEquals(LoginMainActivity.class.getName(), login.getComponent().getClassName());
		String token = logIn("leizhu@example.com", "123456");
		// Returns OK from the login page after logIn has stored a token, which triggers the
		// delayed userAuth answer.
		shadowOf(main).receiveResult(login, Activity.RESULT_OK, new Intent());
		assertEquals(answer("userAuth", Constants.loadJsonReturn(true, token, null)), web.getLastEvaluatedJavascript());

		View refresh = main.findViewById(R.id.web_refresh);
		assertEquals(View.VISIBLE, refresh.getVisibility());
		// Even after navigating elsewhere, refresh goes back to more.html, now with the token.
		MoreFragment.gameWeb.loadUrl("http://localhost:" + server.port() + "/mobile/contact.html");
		refresh.performClick();
		assertEquals(morePage, web.getLastLoadedUrl());
		assertEquals(token, web.getLastAdditionalHttpHeaders().get("Access-Token"));

		// "%ZZ" is not valid percent-encoding, so the bridge answers with a false state at once
		// and the loading view stays hidden.
		assertEquals(answer("userShare", Constants.loadStateReturn(false)), call(MoreFragment.gameWeb, "userShare",
				"{\"url\":\"" + morePage + "\",\"title\":\"%ZZ\",\"icon\":\"http://i\",\"content\":\"c\"}"));
		assertEquals(View.GONE, main.findViewById(R.id.game_web_loading).getVisibility());
		// A valid percent-encoded title opens ShareActivity with the decoded title and
		// isFromWebShare set to 2.
		call(MoreFragment.gameWeb, "userShare",
				"{\"url\":\"" + morePage + "\",\"title\":\"%E6%93%82%E4%B8%BB\",\"icon\":\"http://i\",\"content\":\"c\"}");
		Intent share = shadowOf(main).getNextStartedActivity();
		assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
		assertEquals("擂主", share.getCharSequenceExtra("shareTitle"));
		assertEquals(2, share.getIntExtra("isFromWebShare", 0));
	}

	@Test
	public void userAuthAnswersOnlyPagesOfTheServer() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Port + 1 is not the test server, so userAuth answers false and starts no login.
		MoreFragment.gameWeb.loadUrl("http://localhost:" + (server.port() + 1) + "/mobile/more.html");
		assertEquals(answer("userAuth", Constants.loadStateReturn(false)), call(MoreFragment.gameWeb, "userAuth", "{}"));
		assertNull(shadowOf(main).getNextStartedActivity());

		String token = logIn("aqiang@example.com", "123456");
		// Back on the server's own page, the same call answers with the new token at once.
		MoreFragment.gameWeb.loadUrl(morePage);
		assertEquals(answer("userAuth", Constants.loadJsonReturn(true, token, null)), call(MoreFragment.gameWeb, "userAuth", "{}"));
	}
}

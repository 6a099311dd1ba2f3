/*
 * Tests MainActivity's top buttons and the more tab's web view against the test server. A fresh
 * MainActivity is built before each test.
 */
package com.ralrovio.gamecenter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.ralrovio.gamecenter.activity.center.GameLevelActivity;
import com.ralrovio.gamecenter.activity.center.SettingActivity;
import com.ralrovio.gamecenter.activity.more.MoreFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends TestServer {
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@Test
	public void settingsAndTheThreeUserPagesOpenFromTheirButtons() {
		main.findViewById(R.id.main_setting).performClick();
		assertEquals(SettingActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		int[] buttons = { R.id.main_level, R.id.main_growth, R.id.main_dou };
		// The level, growth and dou buttons all open GameLevelActivity, with pageFlag 0, 1 and 2
		// in that order.
		for (int flag = 0; flag < 3; flag++) {
			main.findViewById(buttons[flag]).performClick();
			Intent page = shadowOf(main).getNextStartedActivity();
			assertEquals(GameLevelActivity.class.getName(), page.getComponent().getClassName());
			assertEquals(flag, page.getIntExtra("pageFlag", -1));
		}
	}

	@Test
	public void refreshIconReloadsMorePageWithTheLoginToken() throws Exception {
		ShadowWebView web = shadowOf(MoreFragment.gameWeb);
		// Before login, the Access-Token header is sent as an empty string.
		assertEquals("", web.getLastAdditionalHttpHeaders().get("Access-Token"));
		// logIn stores the user the same way the app's login does, so the next reload should pick
		// up the token.
		String token = logIn("leizhu@example.com", "123456");

		main.findViewById(R.id.main_tab_more).performClick();
		main.findViewById(R.id.web_refresh).performClick();
		// Refresh reloads more.html from the test server and sends the new token in the header.
		assertEquals("http://localhost:" + server.port() + "/mobile/more.html", web.getLastLoadedUrl());
		assertEquals(token, web.getLastAdditionalHttpHeaders().get("Access-Token"));
	}
}

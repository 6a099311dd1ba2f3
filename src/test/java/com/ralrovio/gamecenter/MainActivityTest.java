package com.ralrovio.gamecenter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralrovio.gamecenter.activity.center.GameLevelActivity;
import com.ralrovio.gamecenter.activity.center.SettingActivity;
import com.ralrovio.gamecenter.activity.more.MoreFragment;
import com.ralrovio.gamecenter.bean.User;
import com.ralrovio.gamecenter.util.Constants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStreamReader;
import java.net.URL;

import server.GameServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private GameServer server;
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		server = TestServer.start();
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void settingsAndTheThreeUserPagesOpenFromTheirButtons() {
		main.findViewById(R.id.main_setting).performClick();
		assertEquals(SettingActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		int[] buttons = { R.id.main_level, R.id.main_growth, R.id.main_dou };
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
		assertEquals("", web.getLastAdditionalHttpHeaders().get("Access-Token"));
		URL login = new URL("http://localhost:" + server.port()
				+ "/wydlz_game/user.json?loginmode=login&username=leizhu@example.com&password=123456");
		JsonObject answer = JsonParser.parseReader(new InputStreamReader(login.openStream(), "UTF-8")).getAsJsonObject();
		User user = new Gson().fromJson(answer.getAsJsonObject("response").get("user"), User.class);
		Constants.storeUidData(main, user);

		main.findViewById(R.id.main_tab_more).performClick();
		main.findViewById(R.id.web_refresh).performClick();
		assertEquals("http://localhost:" + server.port() + "/mobile/more.html", web.getLastLoadedUrl());
		assertEquals(user.token, web.getLastAdditionalHttpHeaders().get("Access-Token"));
	}
}

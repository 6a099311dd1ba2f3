/*
 * Checks that five entry points each open GameLevelActivity with the right title: three on the
 * main screen and two on the about page. It also checks that each page loads its address on the
 * test server with the login token in the Access-Token header. Finally, it drives the page's
 * WebChromeClient directly to check how the progress bar follows loading progress.
 */
package com.ralrovio.gamecenter.activity.center;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.*;

import com.ralrovio.gamecenter.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowWebView;

import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class GameLevelActivityTest extends TestServer {

	@Test
	public void eachEntryOpensItsPageWithTitleAddressAndToken() throws Exception {
		String token = logIn("leizhu@example.com", "123456");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		List<Intent> opened = new ArrayList<Intent>();
		// Intents are collected in click order so that index i lines up with pages[i].
		for (int id : new int[] { R.id.main_level, R.id.main_growth, R.id.main_dou }) {
			main.findViewById(id).performClick();
			opened.add(shadowOf(main).getNextStartedActivity());
		}
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		about.contactUs(null);
		opened.add(shadowOf(about).getNextStartedActivity());
		about.addYourGame(null);
		opened.add(shadowOf(about).getNextStartedActivity());

		// 成长值 and 我的金豆 share one address, so only the title tells those two pages apart.
		String[][] pages = { { "我的等级", "/wydlz/user/grade.html" }, { "成长值", "/wydlz/user/integral.html" },
				{ "我的金豆", "/wydlz/user/integral.html" }, { "联系我们", "/mobile/contact.html" },
				{ "游戏合作", "/gw/cooperation.html" } };
		GameLevelActivity page = null;
		// After the loop, page holds the last one built (游戏合作), which the progress checks reuse.
		for (int i = 0; i < pages.length; i++) {
			page = Robolectric.buildActivity(GameLevelActivity.class, opened.get(i)).setup().get();
			assertEquals(pages[i][0], ((TextView) page.findViewById(R.id.game_web_title)).getText().toString());
			ShadowWebView web = shadowOf((WebView) page.findViewById(R.id.game_web_page));
			assertEquals("http://localhost:" + server.port() + pages[i][1], web.getLastLoadedUrl());
			assertEquals(token, web.getLastAdditionalHttpHeaders().get("Access-Token"));
		}

		WebView web = (WebView) page.findViewById(R.id.game_web_page);
		ProgressBar bar = (ProgressBar) page.findViewById(R.id.web_progress);
		// Progress is fed straight to the client instead of loading a page: at 40 the bar shows
		// that value, and at 100 it is hidden.
		shadowOf(web).getWebChromeClient().onProgressChanged(web, 40);
		assertEquals(40, bar.getProgress());
		assertEquals(View.VISIBLE, bar.getVisibility());
		shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
		assertEquals(View.GONE, bar.getVisibility());
	}
}

/*
 * Robolectric tests of ShareActivity as it is opened from the More page through MainActivity and
 * the userShare bridge handler. Each test picks an entry from the share dialog's grid, then checks
 * what reached the WeChat or Weibo SDK classes, the toast shown, and whether the activity
 * finishes. Those SDK classes expose static "installed" flags and static sent lists that the tests
 * set and read. Static state outlives a test, so tearDown resets them, along with the Weibo API
 * server and Constants.isShareSuccess.
 */
package com.ralrovio.gamecenter.activity.more;

import static com.ralrovio.gamecenter.activity.room.GameWebActivityTest.call;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.widget.*;

import com.ralrovio.gamecenter.*;
import com.ralrovio.gamecenter.util.*;
import com.ralrovio.gamecenter.util.thirdapi.StatusesAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.tencent.mm.sdk.openapi.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest extends TestServer {
	/**
	 * Captured when the test instance is built, before any test changes the static API_SERVER, so
	 * tearDown can put it back after the Weibo test points it at the local server.
	 */
	private final String weiboServer = StatusesAPI.API_SERVER;
	private String base;

	@Before
	public void setUp() throws Exception {
		// Built per test from server.port(); both the share payload and the expected webpage URL
		// use it.
		base = "http://localhost:" + server.port();
	}

	@After
	public void tearDown() {
		// Without these resets, a later test would see WeChat or Weibo as installed, or would find
		// earlier requests in the sent lists.
		WXAPIFactory.wxAppInstalled = false;
		WXAPIFactory.sent.clear();
		SsoHandler.weiboAppInstalled = false;
		WeiboShareSDK.weiboAppInstalled = false;
		WeiboShareSDK.sent.clear();
		StatusesAPI.API_SERVER = weiboServer;
		Constants.isShareSuccess = -1;
	}

	/** The share screen as the More page's share button opens it. */
	private ActivityController<ShareActivity> openShare() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Calls the same bridge handler the page would, with url, title, icon and content; the
		// ShareActivity intent this starts is then taken from MainActivity's shadow.
		call(MoreFragment.gameWeb, "userShare", "{\"url\":\"" + base + "/mobile/more.html\",\"title\":\"我要当擂主\","
				+ "\"icon\":\"" + base + "/static/app_share.png\",\"content\":\"来摆擂台\"}");
		return Robolectric.buildActivity(ShareActivity.class, shadowOf(main).getNextStartedActivity()).setup();
	}

	/**
	 * Renders the item's view from the adapter and clicks its parent row, where the click handler
	 * sits. It returns the label so a test can check which entry it chose: 0 is WeChat Moments and
	 * 1 is Sina Weibo, as the tests assert.
	 */
	private static TextView choose(int item) {
		GridView grid = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.share_grid);
		TextView text = (TextView) grid.getAdapter().getView(item, null, grid).findViewById(R.id.share_text_item);
		((android.view.View) text.getParent()).performClick();
		return text;
	}

	@Test
	public void sharesTheMorePageToWeChatMoments() throws Exception {
		WXAPIFactory.wxAppInstalled = true;
		ActivityController<ShareActivity> share = openShare();
		GridView grid = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.share_grid);
		// With WeChat installed, the grid offers two entries.
		assertEquals(2, grid.getAdapter().getCount());
		assertEquals("微信朋友圈", choose(0).getText().toString());
		idleUntil(() -> !WXAPIFactory.sent.isEmpty());
		SendMessageToWX.Req req = WXAPIFactory.sent.get(0);
		assertEquals(1, req.scene);
		assertEquals(base + "/mobile/more.html", req.message.mediaObject.webpageUrl);
		assertEquals("来摆擂台", req.message.description);
		assertTrue(req.message.thumbData.length > 0);
		// A pause and resume, as when the user comes back from WeChat, is what makes the activity
		// finish.
		share.pause().resume();
		assertTrue(share.get().isFinishing());
	}

	@Test
	public void weChatNotInstalledIsToldAndNothingSent() {
		ShareActivity share = openShare().get();
		choose(0);
		assertEquals("您还没有安装微信", ShadowToast.getTextOfLatestToast());
		assertTrue(share.isFinishing());
		assertTrue(WXAPIFactory.sent.isEmpty());
	}

	@Test
	public void sinaWeiboAuthorizesFirstThenUploadsOrHandsToTheWeiboApp() throws Exception {
		SsoHandler.weiboAppInstalled = true;
		ShareActivity share = openShare().get();
		assertEquals("新浪微博", choose(1).getText().toString());
		// With no saved token, choosing Weibo first starts the Weibo app's SSO activity for a
		// result instead of sharing.
		assertEquals("com.sina.weibo.SSOActivity", shadowOf(share).getNextStartedActivityForResult().intent.getComponent().getClassName());

		Bundle token = new Bundle();
		token.putString("access_token", "t");
		token.putString("expires_in", "3600");
		// Saves a token "t" with a 3600 second expiry, so the next share skips authorization and
		// goes straight to the upload.
		AccessTokenKeeper.writeAccessToken(RuntimeEnvironment.getApplication(), Oauth2AccessToken.parseAccessToken(token));
		StatusesAPI.API_SERVER = base; // the game server stand-in does not serve Weibo: the upload fails there
		share = openShare().get();
		choose(1);
		idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("新浪微博分享失败", ShadowToast.getTextOfLatestToast());
		assertTrue(share.isFinishing());

		// With the Weibo app present, the share goes through WeiboShareSDK instead of the upload,
		// and the text wraps the content between a topic tag and a mention.
		WeiboShareSDK.weiboAppInstalled = true;
		openShare();
		choose(1);
		assertEquals("#游戏中心#来摆擂台@游戏中心", WeiboShareSDK.sent.get(0).multiMessage.textObject.text);
	}
}

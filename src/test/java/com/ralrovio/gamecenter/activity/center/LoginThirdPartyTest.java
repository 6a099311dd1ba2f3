/*
 * Tests the Sina Weibo and Tencent Weibo sign-ins of LoginMainActivity. setUp starts a local
 * HttpServer that answers users/show and points the static StatusesAPI.API_SERVER at it. tearDown
 * restores that static and the SsoHandler flag, because both outlive a test. Sina sign-in is
 * driven by feeding an activity result, and Tencent by building TencentAuthorize and handing its
 * WebViewClient a redirect URL. Success is confirmed by fetching the game server's more.html with
 * the stored token and looking for the nickname.
 */
package com.ralrovio.gamecenter.activity.center;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.ralrovio.gamecenter.R;
import com.ralrovio.gamecenter.TestServer;
import com.ralrovio.gamecenter.util.AccessTokenKeeper;
import com.ralrovio.gamecenter.util.Constants;
import com.ralrovio.gamecenter.util.thirdapi.StatusesAPI;
import com.ralrovio.gamecenter.util.thirdapi.TencentAuthorize;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LoginThirdPartyTest extends TestServer {
	/**
	 * Kept so tearDown can put the shared static back for other tests.
	 */
	private static final String WEIBO_API = StatusesAPI.API_SERVER;
	private HttpServer weibo;
	/**
	 * Query string of each users/show request, in arrival order.
	 */
	private final List<String> weiboQueries = new ArrayList<String>();
	/**
	 * Status and body returned for every users/show request; a test may change them between
	 * requests.
	 */
	private int weiboStatus = 200;
	private String weiboAnswer = "{\"screen_name\":\"微博小王\",\"avatar_large\":\"http://localhost/a.png\"}";
	private LoginMainActivity login;

	@Before
	public void setUp() throws Exception {
		Constants.isRegister = false;
		// Weibo's open API on this machine, answering users/show
		weibo = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		weibo.createContext("/2/users/show.json", ex -> {
			weiboQueries.add(ex.getRequestURI().getQuery());
			byte[] body = weiboAnswer.getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(weiboStatus, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		weibo.start();
		// The "/2" suffix plus the API's "/users/show.json" path lands on the context registered
		// above.
		StatusesAPI.API_SERVER = "http://localhost:" + weibo.getAddress().getPort() + "/2";
		login = Robolectric.buildActivity(LoginMainActivity.class).setup().get();
	}

	@After
	public void tearDown() {
		SsoHandler.weiboAppInstalled = false;
		StatusesAPI.API_SERVER = WEIBO_API;
		weibo.stop(0);
	}

	/** The index page's buttons: 3 Sina Weibo, 4 Tencent Weibo. */
	private IntentForResult tap(int child) {
		((ViewGroup) login.findViewById(R.id.index_login_btn).getParent()).getChildAt(child).performClick();
		return shadowOf(login).getNextStartedActivityForResult();
	}

	private void signedIn(Intent weiboAnswer) {
		// The parameter is the result intent handed back for the Sina button's request; it is
		// unrelated to the field of the same name.
		shadowOf(login).receiveResult(tap(3).intent, Activity.RESULT_OK, weiboAnswer);
	}

	/** The game server's page for the stored login token shows whom it knows. */
	private String serverPage() throws Exception {
		// Reads more.html with the stored token as Access-Token and returns the body as UTF-8
		// text.
		HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:" + server.port() + "/mobile/more.html").openConnection();
		c.setRequestProperty("Access-Token", Constants.getLoginTokenData(login));
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	@Test
	public void sinaWeiboLogIn() throws Exception {
		// The Sina tests set this flag before tapping, so that tap(3) has a started-for-result
		// intent to answer.
		SsoHandler.weiboAppInstalled = true;
		signedIn(new Intent().putExtra("access_token", "sina-tok").putExtra("expires_in", "3600").putExtra("uid", "5550001"));
		idleUntil(login::isFinishing);

		// Exactly one users/show call was made, carrying the token and uid from the result extras.
		assertEquals("[access_token=sina-tok&uid=5550001]", weiboQueries.toString());
		assertEquals("sina-tok", AccessTokenKeeper.readAccessToken(login).getToken());
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertTrue(Constants.getUidData(login) > 4);
		assertTrue(serverPage().contains("微博小王"));
	}

	@Test
	public void tencentWeiboLogInThroughWebPage() throws Exception {
		IntentForResult auth = tap(4);
		assertEquals(4369, auth.requestCode);
		TencentAuthorize page = Robolectric.buildActivity(TencentAuthorize.class, auth.intent).setup().get();
		WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
		assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(TencentAuthorize.AUTHORIZE_URL + "?client_id="));
		// The values after '#' in the redirect carry the token, openid, key and nickname that the
		// page passes back as its result.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, TencentAuthorize.REDIRECT_URI
				+ "#access_token=qq-tok&expires_in=3600&openid=qq-open&openkey=k&nick=%E8%85%BE%E8%AE%AF%E5%B0%8F%E6%9D%8E");
		assertTrue(page.isFinishing());
		// Hands TencentAuthorize's result and intent back to the login page, as the platform would
		// on return.
		shadowOf(login).receiveResult(auth.intent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
		idleUntil(login::isFinishing);

		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertTrue(Constants.getUidData(login) > 4);
		assertTrue(serverPage().contains("腾讯小李"));
	}

	@Test
	public void refusedAuthorizationsAreShown() throws Exception {
		SsoHandler.weiboAppInstalled = true;
		// A result with a code but no token is shown as an authorization failure that includes the
		// code.
		signedIn(new Intent().putExtra("code", "c0de"));
		assertEquals("授权失败\nObtained the code: c0de", ShadowToast.getTextOfLatestToast());

		// The local server now answers 400 with an error body; the toast lists its error,
		// error_code and request fields.
		weiboStatus = 400;
		weiboAnswer = "{\"error\":\"expired_token\",\"error_code\":21327,\"request\":\"/2/users/show.json\"}";
		signedIn(new Intent().putExtra("access_token", "old").putExtra("expires_in", "3600").putExtra("uid", "7"));
		idleUntil(() -> ShadowToast.getTextOfLatestToast().startsWith("error: "));
		assertEquals("error: expired_token, error_code: 21327, request: /2/users/show.json", ShadowToast.getTextOfLatestToast());

		IntentForResult auth = tap(4);
		TencentAuthorize page = Robolectric.buildActivity(TencentAuthorize.class, auth.intent).setup().get();
		WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
		// A denied-access redirect ends with the generic failure toast, the page still open and no
		// uid stored.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, TencentAuthorize.REDIRECT_URI + "#error=access_denied");
		shadowOf(login).receiveResult(auth.intent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
		assertEquals("登录失败", ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());
		assertEquals(0, Constants.getUidData(login));
	}
}

/*
 * Robolectric tests of GameWebActivity, the WebView page that hosts a game, together with static
 * helpers that other tests reuse. openGame builds the activity on a fake network type, and call
 * invokes a JavaScript bridge handler and returns the last script evaluated on the page. answer
 * builds the reply script to compare against, and albumPick makes a gallery result backed by a
 * real PNG file. The tests cover the mobile-data prompt before loading, the Access-Token header,
 * and the userAuth, userShare and webviewBack handlers. They also cover the camera or album choice
 * offered when the server lists no jigsaw images.
 */
package com.ralrovio.gamecenter.activity.room;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.database.*;
import android.net.*;
import android.os.Looper;
import android.widget.ListView;

import com.ralrovio.gamecenter.*;
import com.ralrovio.gamecenter.activity.center.LoginMainActivity;
import com.ralrovio.gamecenter.activity.more.ShareActivity;
import com.ralrovio.gamecenter.util.Constants;
import com.ralrovio.gamecenter.util.jshelper.BridgeWebView;

import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.*;
import java.nio.file.*;

import javax.imageio.ImageIO;

import server.GameServer;

@RunWith(RobolectricTestRunner.class)
public class GameWebActivityTest extends TestServer {

	/** The game page opened as OneGameActivity opens it, on Wi-Fi or on mobile data. */
	public static ActivityController<GameWebActivity> openGame(String appId, boolean wifi) {
		Context app = RuntimeEnvironment.getApplication();
		// The activity reads the active network. A connected Wi-Fi network loads at once, while
		// mobile data makes it ask first, as the first two tests show.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, wifi ? ConnectivityManager.TYPE_WIFI
						: ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		// gameUrl is the configured SERVER_URL, plus the game path, resource_id and the current
		// uid. The tests expect uid 0 before login and uid 2 after logging in as aqiang.
		return Robolectric.buildActivity(GameWebActivity.class, new Intent(app, GameWebActivity.class)
				.putExtra("gameName", "G").putExtra("gameUrl", Constants.getConfig(app).getProperty("SERVER_URL")
						+ "/games/" + appId + "/play.html?resource_id=" + appId + "&uid=" + Constants.getUidData(app))).setup();
	}

	/** Calls a handler as the page does; returns the last answer the page got. */
	public static String call(BridgeWebView web, String name, String data) {
		((BridgeWebView.Bridge) shadowOf(web).getJavascriptInterface("WebViewJavascriptBridge")).callHandler(name, data, name);
		// The handler name also went in as the callback id, which is what answer() rebuilds.
		// Idling the main looper runs any work the handler posted before the last evaluated script
		// is read.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(web).getLastEvaluatedJavascript();
	}

	public static String answer(String name, String data) {
		// Both parts are quoted as JSON strings; for example, answer("userAuth", "x") gives
		// WebViewJavascriptBridge_handleResponse("userAuth","x").
		return "WebViewJavascriptBridge_handleResponse(" + JSONObject.quote(name) + "," + JSONObject.quote(data) + ")";
	}

	/** The gallery's answer to a pick: a content Uri whose _data column names a picture file written here. */
	public static Intent albumPick() throws Exception {
		// A real 40 by 30 PNG is written, so the code that reads the picked path finds an image it
		// can decode.
		File picture = File.createTempFile("album", ".png");
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", picture);
		// Registers a provider for the authority "album" whose query returns one row holding the
		// Uri's path in whatever column is asked for, so a _data lookup yields the file's path.
		ShadowContentResolver.registerProviderInternal("album", new ContentProvider() {
			public boolean onCreate() { return true; }
			public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
				MatrixCursor cursor = new MatrixCursor(columns);
				cursor.addRow(new Object[] {uri.getPath()});
				return cursor;
			}
			public String getType(Uri uri) { return null; }
			public Uri insert(Uri uri, ContentValues values) { return null; }
			public int delete(Uri uri, String selection, String[] args) { return 0; }
			public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
		});
		return new Intent().setData(Uri.parse("content://album" + picture.getPath()));
	}

	private static void click(int button) {
		// Idling after the click runs the work the dialog button posted.
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void gamePageAsksOnMobileDataThenAnswersAuthShareAndBack() throws Exception {
		ActivityController<GameWebActivity> controller = openGame("101", false);
		GameWebActivity game = controller.get();
		BridgeWebView page = GameWebActivity.gameWeb;
		ShadowWebView web = shadowOf(page);
		// On mobile data, nothing loads until the user agrees in the dialog.
		assertNull(web.getLastLoadedUrl());
		click(AlertDialog.BUTTON_POSITIVE);
		assertTrue(web.getLastLoadedUrl().endsWith("/games/101/play.html?resource_id=101&uid=0"));
		// When nobody is logged in, the Access-Token header is sent empty.
		assertEquals("", web.getLastAdditionalHttpHeaders().get("Access-Token"));

		// userAuth without a login gives no answer yet and starts LoginMainActivity.
		assertNull(call(page, "userAuth", "{}"));
		Intent login = shadowOf(game).getNextStartedActivity();
		assertEquals(LoginMainActivity.class.getName(), login.getComponent().getClassName());
		controller.pause();
		String token = logIn("leizhu@example.com", "123456");
		// The login result is delivered while the activity is paused; on resume, the page gets the
		// token answer without calling again.
		shadowOf(game).receiveResult(login, Activity.RESULT_OK, new Intent());
		controller.resume();
		String withToken = answer("userAuth", Constants.loadJsonReturn(true, token, null));
		assertEquals(withToken, web.getLastEvaluatedJavascript());
		assertEquals(withToken, call(page, "userAuth", "{}"));

		// The content arrives HTML-escaped and the share intent carries it unescaped, so &#37;
		// becomes %.
		call(page, "userShare", "{\"url\":\"http://u\",\"title\":\"T\",\"icon\":\"http://i\",\"content\":\"100&#37;\"}");
		Intent share = shadowOf(game).getNextStartedActivity();
		assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
		assertEquals("100%", share.getCharSequenceExtra("shareContent"));

		// webviewBack answers with a success state and finishes the activity.
		assertEquals(answer("webviewBack", Constants.loadStateReturn(true)), call(page, "webviewBack", "{}"));
		assertTrue(game.isFinishing());
	}

	@Test
	public void exitOnMobileDataClosesWifiLoadsWithTokenBadShareIsRefused() throws Exception {
		GameWebActivity game = openGame("101", false).get();
		// Refusing the mobile-data prompt finishes the activity without loading anything.
		click(AlertDialog.BUTTON_NEGATIVE);
		assertTrue(game.isFinishing());
		assertNull(shadowOf(GameWebActivity.gameWeb).getLastLoadedUrl());

		String token = logIn("aqiang@example.com", "123456");
		game = openGame("101", true).get();
		ShadowWebView web = shadowOf(GameWebActivity.gameWeb);
		assertTrue(web.getLastLoadedUrl().endsWith("resource_id=101&uid=2"));
		assertEquals(token, web.getLastAdditionalHttpHeaders().get("Access-Token"));
		// Data that is not JSON gets a failure state and starts no share screen.
		assertEquals(answer("userShare", Constants.loadStateReturn(false)), call(GameWebActivity.gameWeb, "userShare", "bad"));
		assertNull(shadowOf(game).getNextStartedActivity());
	}

	@Test
	public void noJigsawImagesOffersCameraAndAlbumWhosePictureGoesToThePage() throws Exception {
		// The server is restarted on a copy of its data file with pintu_imgs emptied, so game 102
		// gets no server images and selectImagePic offers the camera and album list instead.
		server.stop();
		Path data = Files.createTempFile("data", ".json");
		Files.write(data, new String(Files.readAllBytes(Paths.get(GameServer.DATA_FILE)), "UTF-8")
				.replaceAll("\"pintu_imgs\": \\[[^\\]]*\\]", "\"pintu_imgs\": []").getBytes("UTF-8"));
		server = start(data.toString());

		GameWebActivity game = openGame("102", true).get();
		game.selectImagePic();
		idleUntil(() -> ShadowDialog.getLatestDialog() != null);
		ListView items = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.mm_alert_list);
		assertEquals(3, items.getAdapter().getCount()); // camera, album, cancel
		items.getAdapter().getView(0, null, items).findViewById(R.id.dialog_txt).performClick();
		// Item 0 starts its activity with request code 5003 and item 1 with 5004; the result below
		// is delivered to the second.
		assertEquals(5003, shadowOf(game).getNextStartedActivityForResult().requestCode);
		items.getAdapter().getView(1, null, items).findViewById(R.id.dialog_txt).performClick();
		ShadowActivity.IntentForResult album = shadowOf(game).getNextStartedActivityForResult();
		assertEquals(5004, album.requestCode);
		Intent pick = albumPick();
		shadowOf(game).receiveResult(album.intent, Activity.RESULT_OK, pick);
		// The provider answers with the Uri's own path, so it must equal
		// Constants.select_image_url.
		assertEquals(pick.getData().getPath(), Constants.select_image_url);
		// After the upload, the page is called with the URL the server gave the file.
		String uploaded = "javascript:img_andorid_callbackId('http://localhost:" + server.port() + "/uploads/1.png')";
		idleUntil(() -> uploaded.equals(shadowOf(GameWebActivity.gameWeb).getLastLoadedUrl()));
	}
}

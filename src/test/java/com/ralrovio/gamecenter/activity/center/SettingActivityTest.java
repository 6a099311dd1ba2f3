package com.ralrovio.gamecenter.activity.center;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ralrovio.gamecenter.R;
import com.ralrovio.gamecenter.TestServer;
import com.ralrovio.gamecenter.activity.more.MoreFragment;
import com.ralrovio.gamecenter.bean.FightBean;
import com.ralrovio.gamecenter.bean.Games;
import com.ralrovio.gamecenter.database.GameDataBaseService;
import com.ralrovio.gamecenter.util.CacheManager;
import com.ralrovio.gamecenter.util.Constants;
import com.ralrovio.gamecenter.util.CreateFile;
import com.ralrovio.gamecenter.util.jshelper.BridgeWebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Map;

import server.GameServer;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest extends TestServer {
	private Application app;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// Nulled so the database service is created afresh instead of reusing the previous test's
		// instance.
		GameDataBaseService.dbInstance = null;
		// Starts from an empty cache directory, so the size shown comes only from this test's
		// file.
		CacheManager.getInstance().deleteData(CreateFile.ROOT_DIR.getPath());
	}

	@After
	public void tearDown() {
		MoreFragment.gameWeb = null;
	}

	@Test
	public void clearsCacheThenLogsOut() throws Exception {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // each cache task ends before the next click, as a user's would
		logIn();
		File cached = new File(CreateFile.ROOT_DIR, "pic.png");
		CreateFile.ROOT_DIR.mkdirs();
		try (FileOutputStream out = new FileOutputStream(cached)) {
			// 3 × 512 × 1024 = 1,572,864 bytes, which is 1.5 × 1024 × 1024 and is shown as
			// "1.50M".
			out.write(new byte[3 * 512 * 1024]);
		}
		GameDataBaseService db = GameDataBaseService.getDbInstance(app);
		// A stored game row lets the test check that clearing the cache also empties the game
		// table.
		db.insertOrUpdateGameBean(new Games());
		// Static, and reset in tearDown so it does not reach other tests.
		WebView more = MoreFragment.gameWeb = new BridgeWebView(app);
		SettingActivity page = Robolectric.buildActivity(SettingActivity.class, new Intent(app, SettingActivity.class)).setup().get();
		TextView size = page.findViewById(R.id.setting_cache_size);
		assertEquals("1.50M", size.getText().toString());

		((View) size.getParent()).performClick();
		confirm(R.string.system_dialog_clear_cache);
		idleUntil(() -> "0M".equals(size.getText().toString()));
		assertFalse(cached.exists());
		assertEquals(0, db.queryGameList().size());
		assertTrue(shadowOf(more).wasClearCacheCalled());
		// The more page's web view has its cache cleared and is reset to about:blank.
		assertEquals("about:blank", shadowOf(more).getLastLoadedUrl());
		((View) size.getParent()).performClick();
		// A second clear on an already empty cache only shows a notice.
		confirm(R.string.system_dialog_cache_empty);
		FightBean message = new FightBean();
		message.app_id = message.result_id = message.time = message.msg_type = "2";
		message.uid = "1";
		assertTrue(db.insertMessage(message)); // the emptied store stays usable
		assertEquals(1, db.queryArenaNotRead("1"));

		click(page, "意见反馈");
		assertEquals(SuggestActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
		View exit = page.findViewById(R.id.game_info_exit);
		assertEquals(View.VISIBLE, exit.getVisibility());
		exit.performClick();
		confirm(R.string.system_dialog_logout);
		// Logout also clears the push id stored on the server, and the wait covers both the page
		// finishing and that change.
		idleUntil(() -> page.isFinishing() && "".equals(pushIdOnServer()));
		assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
		assertEquals(0, Constants.getUidData(app));
		// Unread arena messages are gone after logout.
		assertEquals(0, db.queryArenaNotRead("1"));
	}

	@Test
	public void logOutHiddenWhenLoggedOutAndKeptOnCancel() throws Exception {
		SettingActivity page = Robolectric.buildActivity(SettingActivity.class, new Intent(app, SettingActivity.class)).setup().get();
		// Without a login the exit button is INVISIBLE, so it keeps its space.
		assertEquals(View.INVISIBLE, page.findViewById(R.id.game_info_exit).getVisibility());

		logIn();
		page = Robolectric.buildActivity(SettingActivity.class, new Intent(app, SettingActivity.class)).setup().get();
		page.qqLoginout(page.findViewById(R.id.game_info_exit));
		// Cancelling the confirm dialog keeps the page open and the user logged in as uid 1.
		ShadowDialog.getLatestDialog().findViewById(R.id.system_dialog_cancel).performClick();
		assertFalse(page.isFinishing());
		assertEquals(1, Constants.getUidData(app));
	}

	@Test
	public void logsOutWhenServerIsDown() throws Exception {
		Thread[] cleared = new Thread[1];
		MoreFragment.gameWeb = new BridgeWebView(app) {
			@Override
			public void loadUrl(String url) {
				// Records which thread loads a URL into the web view during logout.
				cleared[0] = Thread.currentThread();
			}
		};
		logIn();
		// With the server stopped, logout still clears the local uid and token.
		server.stop();
		SettingActivity page = Robolectric.buildActivity(SettingActivity.class, new Intent(app, SettingActivity.class)).setup().get();
		page.qqLoginout(page.findViewById(R.id.game_info_exit));
		confirm(R.string.system_dialog_logout);
		idleUntil(() -> page.isFinishing() && cleared[0] != null);
		assertEquals(Looper.getMainLooper().getThread(), cleared[0]); // web views are called on the main thread only
		assertEquals(0, Constants.getUidData(app));
		assertEquals("", Constants.getLoginTokenData(app));
	}

	private static void click(Activity page, String text) {
		ArrayList<View> found = new ArrayList<>();
		page.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		// Clicks the first view whose text matches. With no match, get(0) throws.
		found.get(0).performClick();
	}

	private void confirm(int message) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The message is checked before OK is pressed, so a different dialog is never confirmed.
		assertEquals(app.getString(message), ((TextView) dialog.findViewById(R.id.system_dialog_message)).getText().toString());
		dialog.findViewById(R.id.system_dialog_ok).performClick();
	}

	private void logIn() throws Exception {
		// The push id is sent at login so that logout can be seen clearing it on the server.
		logIn("leizhu@example.com", "123456", "push_userid=p1");
		assertEquals("p1", pushIdOnServer());
	}

	@SuppressWarnings("unchecked")
	private String pushIdOnServer() throws Exception {
		// The server's users map is private, so reflection is used to read the push id of user 1,
		// the account logged in here.
		Field users = GameServer.class.getDeclaredField("users");
		users.setAccessible(true);
		return ((Map<Long, JsonObject>) users.get(server)).get(1L).get("push_userid").getAsString();
	}
}

/*
 * Drives the about page against the test server. The tests cover entry from settings and each
 * row's target, a full check-download-install cycle with its notification, the up-to-date and
 * failure answers, installing an APK already recorded as downloaded, and hiding the check row by
 * config. Constants.hasNewVersion and the IS_SHOW_UPDATE_VERSION setting are shared across tests,
 * so setUp clears the flag and tearDown sets the row setting back to "1".
 */
package com.ralrovio.gamecenter.activity.center;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.ralrovio.gamecenter.GuideActivity;
import com.ralrovio.gamecenter.R;
import com.ralrovio.gamecenter.TestServer;
import com.ralrovio.gamecenter.bean.VersionDetailBean;
import com.ralrovio.gamecenter.util.Constants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest extends TestServer {
	/**
	 * MIME type that every install intent must carry.
	 */
	private static final String APK = "application/vnd.android.package-archive";
	private Application app;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		Constants.hasNewVersion = false;
	}

	@After
	public void tearDown() {
		Constants.getConfig(app).setProperty("IS_SHOW_UPDATE_VERSION", "1");
	}

	@Test
	public void checksDownloadsAndInstallsUpdate() throws Exception {
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, new Intent(app, SettingActivity.class)).setup().get();
		click(settings, "关于");
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
		// The version line is the app name and the installed version name, separated by a newline.
		assertEquals(app.getString(R.string.app_name) + "\n1.0", text(about.findViewById(R.id.game_setting_version)));
		View check = about.findViewById(R.id.game_info_now_version);
		assertEquals(View.VISIBLE, check.getVisibility());
		// The new-version mark stays hidden because the flag was cleared and no downloaded version
		// is stored.
		assertEquals(View.INVISIBLE, about.findViewById(R.id.new_tips).getVisibility());
		click(about, "引导页");
		Intent guide = shadowOf(about).getNextStartedActivity();
		assertEquals(GuideActivity.class.getName(), guide.getComponent().getClassName());
		assertEquals(1, guide.getIntExtra("isFromAboutPage", 0));
		click(about, "联系我们");
		// Contact opens a page with pageFlag 3, and adding a game opens GameLevelActivity with 4,
		// continuing after the 0–2 used by the main screen's buttons.
		assertEquals(3, shadowOf(about).getNextStartedActivity().getIntExtra("pageFlag", 0));
		click(about, "添加你的游戏");
		Intent add = shadowOf(about).getNextStartedActivity();
		assertEquals(GameLevelActivity.class.getName(), add.getComponent().getClassName());
		assertEquals(4, add.getIntExtra("pageFlag", 0));

		check.performClick();
		// The version check answers on the main looper, so the test polls until the update dialog
		// exists. The server offers v1.1.0, whose notes end with the given text.
		idleUntil(() -> ShadowDialog.getLatestDialog() != null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.app_update_str) + "(v1.1.0)", text(dialog.findViewById(R.id.system_dialog_title)));
		assertTrue(text(dialog.findViewById(R.id.system_dialog_message)).endsWith("修复若干问题"));
		dialog.findViewById(R.id.system_dialog_ok).performClick();
		// Confirming the dialog starts the download behind a progress dialog with the loading
		// message.
		assertEquals(app.getString(R.string.app_loading_version), shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage());
		idleUntil(() -> shadowOf(about).peekNextStartedActivity() != null);
		Intent install = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(APK, install.getType());
		// The whole body must have been written: the saved file is 65536 bytes, and its path is
		// stored as local_url for later installs.
		assertEquals(65536, new File(install.getData().getPath()).length());
		assertEquals(install.getData().getPath(), Constants.getVersion(app).local_url);
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification's tap intent is kept. After leaving the about page, opening it again
		// through that intent must clear the notification with AboutActivity.ID.
		Intent tap = shadowOf(shadowOf(notifications).getNotification(AboutActivity.ID).contentIntent).getSavedIntent();
		about.backToCenter(null);
		Robolectric.buildActivity(AboutActivity.class, tap).setup();
		assertNull(shadowOf(notifications).getNotification(AboutActivity.ID));
	}

	@Test
	public void checkAnswersUpToDateAndFailures() throws Exception {
		// With versionCode 2 the server's version is not newer, so the manual check shows the
		// up-to-date toast and no dialog. Since versionCode 1 does bring up the dialog below, the
		// server's app_version_id must be 2: newer than 1 but not newer than 2.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 2;
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class, new Intent(app, AboutActivity.class)).setup().get();
		about.checkVersion(null);
		idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(app.getString(R.string.no_need_update), ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());

		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 1;
		about.checkVersion(null);
		idleUntil(() -> ShadowDialog.getLatestDialog() != null);
		// Stopping the server after the dialog appears makes the download fail. The result is the
		// load_failed toast and no install intent.
		server.stop();
		// Toasts are cleared so that the wait only sees the toast from this step.
		ShadowToast.reset();
		ShadowDialog.getLatestDialog().findViewById(R.id.system_dialog_ok).performClick();
		idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(app.getString(R.string.load_failed), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(about).getNextStartedActivity());

		ShadowToast.reset();
		// With the server down, a manual check fails and reports load_failed as well.
		about.checkVersion(null);
		idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(app.getString(R.string.load_failed), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void installsAlreadyDownloadedFile() throws Exception {
		// Records version 2 as already downloaded at a local path. This must show the new-version
		// mark and turn the dialog button into install, and clicking it installs straight from
		// that path without downloading.
		VersionDetailBean downloaded = new VersionDetailBean();
		downloaded.app_version_id = 2;
		downloaded.local_url = "/sdcard/ralrovio/gamecenter-1.1.0.apk";
		Constants.setVersion(app, downloaded);
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class, new Intent(app, AboutActivity.class)).setup().get();
		assertEquals(View.VISIBLE, about.findViewById(R.id.new_tips).getVisibility());

		about.checkVersion(null);
		idleUntil(() -> ShadowDialog.getLatestDialog() != null);
		TextView ok = ShadowDialog.getLatestDialog().findViewById(R.id.system_dialog_ok);
		assertEquals(app.getString(R.string.system_dialog_install), text(ok));
		ok.performClick();
		Intent install = shadowOf(about).getNextStartedActivity();
		assertEquals("/sdcard/ralrovio/gamecenter-1.1.0.apk", install.getData().getPath());
		assertEquals(APK, install.getType());
	}

	@Test
	public void updateRowHiddenByConfig() {
		// "0" hides the check row as INVISIBLE; tearDown sets the setting back to "1".
		Constants.getConfig(app).setProperty("IS_SHOW_UPDATE_VERSION", "0");
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class, new Intent(app, AboutActivity.class)).setup().get();
		assertEquals(View.INVISIBLE, about.findViewById(R.id.game_info_now_version).getVisibility());
	}

	/**
	 * Clicks the first view whose text contains the given string. It throws if nothing matches,
	 * which fails the test.
	 */
	private static void click(Activity page, String text) {
		ArrayList<View> found = new ArrayList<>();
		page.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		found.get(0).performClick();
	}

	/**
	 * Casts to TextView, so it only suits views that are TextViews.
	 */
	private static String text(View view) {
		return ((TextView) view).getText().toString();
	}
}

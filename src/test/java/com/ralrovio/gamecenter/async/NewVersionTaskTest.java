/*
 * Runs NewVersionTask against the test server, with a main-looper handler that collects its
 * messages. It checks that message 18, carrying the server's version bean, is sent and
 * Constants.hasNewVersion is set only when the server offers a version id above the installed
 * versionCode. It also downloads through getFileFromServer, which sizes the progress dialog from
 * the body and throws IOException for a file the server lacks.
 */
package com.ralrovio.gamecenter.async;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ralrovio.gamecenter.TestServer;
import com.ralrovio.gamecenter.bean.VersionDetailBean;
import com.ralrovio.gamecenter.util.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import server.GameServer;

@RunWith(RobolectricTestRunner.class)
public class NewVersionTaskTest extends TestServer {
	private Application app;
	private final List<Message> messages = new ArrayList<>();
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// The looper recycles msg once handleMessage returns, so a copy is kept.
			messages.add(Message.obtain(msg));
		}
	};

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// The flag is static and outlives a test, so each test starts from false.
		Constants.hasNewVersion = false;
	}

	@Test
	public void automaticCheckReportsOnlyNewerVersionAndKeepsItUnstored() throws Exception {
		check();
		assertEquals(1, messages.size());
		assertEquals(18, messages.get(0).what);
		assertEquals(2, ((VersionDetailBean) messages.get(0).obj).app_version_id);
		assertTrue(Constants.hasNewVersion);
		// Finding a newer version does not store it as the known version.
		assertEquals(0, Constants.getVersion(app).app_version_id);

		server.stop();
		check();
		// With the server stopped the check fails and leaves the earlier flag as it was.
		assertTrue(Constants.hasNewVersion);

		server = start(GameServer.DATA_FILE);
		// Installed versionCode 2 now equals the server's id 2, which is not newer, so the flag
		// clears and no second message is sent.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 2;
		check();
		assertFalse(Constants.hasNewVersion);
		assertEquals(1, messages.size());
	}

	@Test
	public void downloadsWithProgressOrFails() throws Exception {
		ProgressDialog pd = new ProgressDialog(app);
		String base = "http://localhost:" + server.port() + "/download/gamecenter-";
		File apk = NewVersionTask.getFileFromServer(base + "1.1.0.apk", pd);
		assertEquals(65536, apk.length());
		assertEquals(65536, pd.getMax());
		assertEquals(65536, pd.getProgress());
		assertTrue(new String(Files.readAllBytes(apk.toPath()), "UTF-8").startsWith("GameCenter 1.1.0\n"));
		try {
			NewVersionTask.getFileFromServer(base + "9.9.9.apk", pd);
			fail();
		} catch (IOException expected) {
		}
	}

	private void check() throws Exception {
		NewVersionTask task = new NewVersionTask(app, handler, false);
		task.execute();
		idleUntil(() -> task.getStatus() == AsyncTask.Status.FINISHED);
	}
}

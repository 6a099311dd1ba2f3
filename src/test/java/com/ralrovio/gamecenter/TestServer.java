package com.ralrovio.gamecenter;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.google.gson.Gson;
import com.ralrovio.gamecenter.bean.ResponseBean;
import com.ralrovio.gamecenter.bean.User;
import com.ralrovio.gamecenter.util.Constants;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.Callable;

import server.GameServer;

/** Base of the tests against the game server stand-in: runs it on a free port around each test, points the app at it. */
public abstract class TestServer {
	protected GameServer server;

	@Before
	public void startServer() throws Exception {
		server = start(GameServer.DATA_FILE);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Starts the stand-in with this data file on a free port and points the app at it. */
	public static GameServer start(String dataFile) throws Exception {
		// Port 0 lets the system choose a free port. Both URLs go into the app's shared config, so
		// every request reaches this server.
		GameServer server = GameServer.start(0, dataFile);
		Context context = RuntimeEnvironment.getApplication();
		String url = "http://localhost:" + server.port();
		Constants.getConfig(context).setProperty("SERVER_URL", url);
		Constants.getConfig(context).setProperty("WEBSIDE_URL", url);
		return server;
	}

	/** Logs the user in at the server (more: further login parameters) and stores the answer as the app's login does; returns the token. */
	public static String logIn(String email, String password, String... more) throws Exception {
		StringBuilder url = new StringBuilder(Constants.getConfig(RuntimeEnvironment.getApplication()).getProperty("SERVER_URL"))
				.append("/wydlz_game/user.json?loginmode=login&username=").append(email).append("&password=").append(password);
		for (String param : more) {
			url.append('&').append(param);
		}
		// The \\A delimiter makes next() return the whole body as one token.
		String json = new Scanner(new URL(url.toString()).openStream(), "UTF-8").useDelimiter("\\A").next();
		// Plain Gson, not expose-only, so every field is read.
		User user = new Gson().fromJson(json, ResponseBean.class).response.user;
		Constants.storeUidData(RuntimeEnvironment.getApplication(), user);
		return user.token;
	}

	/** Runs the main looper until the condition holds (answers of the app's HTTP clients arrive there). */
	public static void idleUntil(Callable<Boolean> condition) throws Exception {
		// A 30 s cap keeps a broken flow from hanging the test.
		long end = System.currentTimeMillis() + 30000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for the app");
			}
			shadowOf(Looper.getMainLooper()).idle();
			// The sleep lets background HTTP threads progress between looper runs.
			Thread.sleep(20);
		}
		// One more idle runs anything posted along with the answer that met the condition.
		shadowOf(Looper.getMainLooper()).idle();
	}
}

package com.ralrovio.gamecenter;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.ralrovio.gamecenter.util.Constants;

import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import server.GameServer;

/** Starts the game server stand-in on a free port, points the app at it, and waits for its answers. */
public final class TestServer {

	private TestServer() {
	}

	public static GameServer start() throws Exception {
		GameServer server = GameServer.start(0);
		Context context = RuntimeEnvironment.getApplication();
		String url = "http://localhost:" + server.port();
		Constants.getConfig(context).setProperty("SERVER_URL", url);
		Constants.getConfig(context).setProperty("WEBSIDE_URL", url);
		return server;
	}

	/** Runs the main looper until the condition holds (answers of the app's HTTP clients arrive there). */
	public static void idleUntil(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for the app");
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}
}

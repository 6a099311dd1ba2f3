/*
 * Tests the launch flow against the test server: the splash page leads to the guide, skipping the
 * guide opens the main screen, and the more tab loads from the server. A separate test checks that
 * back on the splash page sends the task to the background instead of finishing the page.
 */
package com.ralrovio.gamecenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.widget.ListView;

import com.ralrovio.gamecenter.activity.more.MoreFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest extends TestServer {

	@Test
	public void launcherLeadsThroughGuideToMainScreen() throws Exception {
		long start = SystemClock.uptimeMillis();
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		// Idles until 2450 ms after a start time taken before the welcome page was built. Nothing
		// may have started yet, and 200 ms later the guide must have started, so the splash delay
		// has to fall between 2450 and 2650 ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(start + 2450 - SystemClock.uptimeMillis()));
		assertNull(shadowOf(welcome).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		Intent toGuide = shadowOf(welcome).getNextStartedActivity();
		assertEquals(GuideActivity.class.getName(), toGuide.getComponent().getClassName());
		// The welcome page must finish, so it is not left behind the guide.
		assertTrue(welcome.isFinishing());

		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, toGuide).setup().get();
		guide.findViewById(R.id.skip_all).performClick();
		Intent toMain = shadowOf(guide).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());

		MainActivity main = Robolectric.buildActivity(MainActivity.class, toMain).setup().get();
		// The game list is filled by an HTTP answer that arrives on the main looper, so the test
		// polls until it has rows.
		idleUntil(() -> ((ListView) main.findViewById(android.R.id.list)).getCount() > 0);
		main.findViewById(R.id.main_tab_more).performClick();
		assertEquals(1, ((ViewPager) main.findViewById(R.id.main_pager)).getCurrentItem());
		assertTrue(main.findViewById(R.id.main_tab_more).isSelected());
		// Only the port is compared. It must be the test server's, which TestServer put into both
		// SERVER_URL and WEBSIDE_URL.
		assertEquals(server.port(), Uri.parse(shadowOf(MoreFragment.gameWeb).getLastLoadedUrl()).getPort());
	}

	@Test
	public void backOnSplashMovesTaskBack() {
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		welcome.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Back on the splash page moves the task to the background without finishing the activity.
		assertTrue(shadowOf(welcome).isTaskMovedToBack());
		assertFalse(welcome.isFinishing());
	}
}

/*
 * Robolectric tests of the game hall list in MainActivity. setUp empties the hall's static list
 * and its SQLite cache through GameFlow.emptyHall, so each test loads as a fresh process would.
 * The tests check paging by pull gestures, the coloured tags on rows, the intent that opens a
 * game, and the failure panel with retry while the server is down. They also check that the list
 * saved during onPause is shown when the server is stopped. drag feeds raw touch events to the
 * pull-to-refresh view, and assertTag checks a row's tag text and background colour.
 */
package com.ralrovio.gamecenter.activity.room;

import static com.ralrovio.gamecenter.activity.room.GameFlow.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrovio.gamecenter.MainActivity;
import com.ralrovio.gamecenter.R;
import com.ralrovio.gamecenter.TestServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import server.GameServer;

@RunWith(RobolectricTestRunner.class)
public class RoomFragmentTest extends TestServer {
	@Before
	public void setUp() throws Exception {
		emptyHall(true);
	}

	@Test
	public void hallShowsGamesPageByPageAndOpensOne() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView list = list(main, R.id.game_room_list);
		// The count includes one header row, so the first page holds 20 games.
		idleUntil(() -> list.getCount() == 1 + 20);
		View first = row(list, 0);
		assertEquals("疯狂射箭 休闲射击 12860人在玩", text(first, R.id.game_title, R.id.game_record_time, R.id.game_player_num));
		assertTag(row(list, 4), "HOT", Color.RED); // sent as "hot"
		assertTag(row(list, 1), "NEW", Color.parseColor("#A9CC29"));
		assertTag(row(list, 2), "BEST", Color.parseColor("#FF9000"));
		// Row 3 has no tag, and its flag view is invisible.
		assertEquals(View.INVISIBLE, row(list, 3).findViewById(R.id.game_flag).getVisibility());
		assertTag(first, "HOT", Color.RED); // each row keeps its own colour

		View pull = main.findViewById(R.id.game_room_list);
		// The list is scrolled to its last row and the looper idled before the pull-up, which then
		// loads the next page and adds 2 games.
		list.setSelection(list.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		drag(pull, 300, 20); // pull up at the end: next page
		idleUntil(() -> list.getCount() == 1 + 22);
		list.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		drag(pull, 20, 300); // pull down at the top: first page again
		// Refreshing from the top replaces the list with the first page again.
		idleUntil(() -> list.getCount() == 1 + 20);

		// Row 2's intent carries the id 103, the game's name and the text shown when the author is
		// unknown.
		row(list, 2).performClick();
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(OneGameActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("103 跳跳小球 未知作者", open.getStringExtra("game_app_id") + " " + open.getStringExtra("gameName")
				+ " " + open.getStringExtra("gameAuthor"));
	}

	@Test
	public void serverDownShowsFailurePanelAndRetryLoads() throws Exception {
		// With the server stopped, the load fails and the failure panel replaces the list.
		server.stop();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		View failed = main.findViewById(R.id.game_room_request_failed);
		idleUntil(() -> failed.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, main.findViewById(R.id.game_room_list).getVisibility());

		// A new server on the same data file; the refresh button loads again and the panel is
		// hidden.
		server = start(GameServer.DATA_FILE);
		main.findViewById(R.id.game_room_refresh).performClick();
		idleUntil(() -> list(main, R.id.game_room_list).getCount() == 1 + 20);
		assertEquals(View.GONE, failed.getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.game_room_list).getVisibility());
	}

	@Test
	public void listCachedOnPauseIsShownOnReturnWithoutServer() throws Exception {
		ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
		idleUntil(() -> list(first.get(), R.id.game_room_list).getCount() == 1 + 20);
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // the store task runs within onPause
		// Pausing stores the list. The server then stops and only the in-memory list is cleared,
		// leaving the SQLite copy that the next MainActivity shows.
		first.pause().stop().destroy();
		server.stop();
		emptyHall(false);

		MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView shown = list(again, R.id.game_room_list);
		idleUntil(() -> shown.getCount() == 1 + 20);
		assertEquals("疯狂射箭", text(row(shown, 0), R.id.game_title));
		assertEquals(View.GONE, again.findViewById(R.id.game_room_request_failed).getVisibility());
	}

	private static void assertTag(View row, String tag, int color) {
		TextView flag = (TextView) row.findViewById(R.id.game_flag);
		assertEquals(View.VISIBLE, flag.getVisibility());
		assertEquals(tag, flag.getText().toString());
		// Reads the default colour of the flag's GradientDrawable background.
		assertEquals(color, ((GradientDrawable) flag.getBackground()).getColor().getDefaultColor());
	}

	/** A finger moving over the view from one height to another. */
	private static void drag(View view, float fromY, float toY) {
		// All events share one down time. The first move covers a tenth of the way, the second the
		// full distance, and the up comes at the end point; drag(pull, 300, 20) gives y = 300,
		// 272, 20, 20, moving upward.
		long t = SystemClock.uptimeMillis();
		float[] ys = { fromY, fromY + (toY - fromY) / 10, toY, toY };
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < ys.length; i++) {
			// x stays at 50, and the meta state is 0 for every event.
			view.dispatchTouchEvent(MotionEvent.obtain(t, t, actions[i], 50, ys[i], 0));
		}
	}
}

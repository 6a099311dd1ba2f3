package com.ralrovio.gamecenter.activity.room;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrovio.gamecenter.MainActivity;
import com.ralrovio.gamecenter.R;
import com.ralrovio.gamecenter.TestServer;
import com.ralrovio.gamecenter.database.GameDataBaseService;
import com.ralrovio.gamecenter.pulltorefresh.library.PullToRefreshListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.List;
import java.util.StringJoiner;

/** The way a user goes from the game hall to a game and its arenas, and reading what these screens show. */
public final class GameFlow {

	private GameFlow() {
	}

	/** Empties the hall's list kept in memory (a static field) as a new process has it, and with cache its SQLite copy. */
	static void emptyHall(boolean cache) throws Exception {
		// The field is private, hence reflection. The list is static, so without clearing it, one
		// test's hall would carry into the next.
		Field list = RoomFragment.class.getDeclaredField("gamelist");
		list.setAccessible(true);
		((List<?>) list.get(null)).clear();
		if (cache) {
			// With cache, the stored copy goes too, so the hall has to come from the server.
			GameDataBaseService.getDbInstance(RuntimeEnvironment.getApplication()).deleteGameList(1);
		}
	}

	/** Opens the hall's first game (疯狂射箭) from its row and waits for its arenas. */
	public static ActivityController<OneGameActivity> openFirstGame() throws Exception {
		emptyHall(true);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		TestServer.idleUntil(() -> list(main, R.id.game_room_list).getCount() > 1);
		row(list(main, R.id.game_room_list), 0).performClick();
		ActivityController<OneGameActivity> game = Robolectric.buildActivity(OneGameActivity.class,
				shadowOf(main).getNextStartedActivity()).setup();
		// getCount() includes the one header row, so more than 1 means at least one arena has
		// arrived.
		TestServer.idleUntil(() -> list(game.get(), R.id.game_one_list).getCount() > 1);
		return game;
	}

	/** Clicks an arena row of the game (or the row's button) and returns the screen it opens. */
	public static Intent openArena(Activity game, int position, boolean button) {
		View row = row(list(game, R.id.game_one_list), position);
		(button ? row.findViewById(R.id.game_next_btn) : row).performClick();
		// This is null when the click starts no activity, as for an ended arena.
		return shadowOf(game).getNextStartedActivity();
	}

	public static ListView list(Activity screen, int id) {
		// The id names the pull-to-refresh wrapper; the ListView is inside it.
		return ((PullToRefreshListView) screen.findViewById(id)).getRefreshableView();
	}

	/** A row as the list's adapter renders it, header rows not counted. */
	public static View row(ListView list, int position) {
		// Positions skip the header rows, so 0 is the first data row. The view is newly rendered,
		// not the one on screen.
		return list.getAdapter().getView(position + list.getHeaderViewsCount(), null, list);
	}

	/** The texts of the views, joined by spaces. */
	public static String text(View root, int... ids) {
		StringJoiner texts = new StringJoiner(" ");
		for (int id : ids) {
			// Each id must name a TextView, or the cast fails.
			texts.add(((TextView) root.findViewById(id)).getText());
		}
		return texts.toString();
	}

	public static String text(Activity screen, int... ids) {
		return text(screen.getWindow().getDecorView(), ids);
	}
}

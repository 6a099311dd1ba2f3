/*
 * Drives PullToRefreshListView with synthetic touch drags in a real activity and records which
 * refresh callbacks fire. A downward drag at the top calls onPullDownToRefresh, and an upward drag
 * at the end calls onPullUpToRefresh, each only if the mode allows that side. onRefreshComplete
 * must come between pulls for another refresh to happen.
 */
package com.ralrovio.gamecenter.pulltorefresh.library;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ralrovio.gamecenter.pulltorefresh.library.PullToRefreshBase.Mode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PullToRefreshListViewTest {
	private final List<String> calls = new ArrayList<String>();

	private PullToRefreshListView listOf(int rows) {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		PullToRefreshListView list = new PullToRefreshListView(activity);
		list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1,
				Collections.nCopies(rows, "游戏")));
		list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			public void onPullDownToRefresh(PullToRefreshBase<ListView> view) {
				calls.add("down");
			}

			public void onPullUpToRefresh(PullToRefreshBase<ListView> view) {
				calls.add("up");
			}
		});
		activity.setContentView(list);
		// Runs the pending layout on the main looper before any drag.
		shadowOf(Looper.getMainLooper()).idle();
		return list;
	}

	/** A finger put down at 200 px and moved by dy before being lifted. */
	private static void drag(PullToRefreshListView list, int dy) {
		long t = SystemClock.uptimeMillis();
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		// These are integer halves: dy 200 gives 200, 300, 400, 400, and dy -200 gives 200, 100,
		// 0, 0.
		float[] ys = { 200, 200 + dy / 2, 200 + dy, 200 + dy };
		for (int i = 0; i < 4; i++) {
			// The events are 50 ms apart and share one down time, so they form a single gesture.
			MotionEvent event = MotionEvent.obtain(t, t + i * 50, actions[i], 100, ys[i], 0);
			list.dispatchTouchEvent(event);
			event.recycle();
		}
	}

	@Test
	public void pullPastTopOrEndCallsTheListenerOnlyWhenTheModeAllowsIt() {
		PullToRefreshListView list = listOf(3);
		for (Mode mode : Mode.values()) {
			list.setMode(mode);
			calls.add(mode.name());
			// With three rows the list is at its start and its end at once, so both drags can
			// refresh.
			drag(list, 200);
			list.onRefreshComplete();
			drag(list, -200);
			list.onRefreshComplete();
		}
		assertEquals("[DISABLED, PULL_FROM_START, down, PULL_FROM_END, up, BOTH, down, up]", calls.toString());
	}

	@Test
	public void shortPullsRepeatedPullsAndPullsInsideTheListDoNotRefresh() {
		PullToRefreshListView list = listOf(100);
		list.setMode(Mode.BOTH);
		// 60 px is too short a pull to refresh.
		drag(list, 60);
		list.onRefreshComplete();
		drag(list, 200);
		// A second pull while the first refresh is still open gives no call.
		drag(list, 200);
		list.onRefreshComplete();
		// With 100 rows the list is not at its end, so an upward drag scrolls instead of
		// refreshing.
		drag(list, -200);
		assertEquals("[down]", calls.toString());
	}
}

/*
 * Renders GameFightAdapter rows and PintuGridAdapter cells under Robolectric, with delegates that
 * fill in the title and record each callback. Each test binds a view to position 0, hands the same
 * view back as convertView for a later position, and clicks it both times. The recorded calls then
 * show that a reused view is refilled and that a click reports the position the view was last
 * bound to.
 */
package com.ralrovio.gamecenter.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrovio.gamecenter.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RowAdaptersTest {
	/**
	 * Delegate callbacks in the order they arrive. JUnit makes a new test instance per method, so
	 * each test starts with this list empty.
	 */
	private final List<String> calls = new ArrayList<String>();

	@Test
	public void fightRowsAreRenderedByTheDelegateAndPassClicksOn() {
		GameFightAdapter adapter = new GameFightAdapter(RuntimeEnvironment.getApplication(),
				new GameFightAdapter.MyRecordAdapterDelegate() {
					public void render(ImageView icon, ImageView flagIcon, TextView title, TextView flag, TextView score,
							TextView ownerOrTime, TextView playerNum, TextView myGetIntegal, ImageView isOverIcon, int position) {
						title.setText("擂台 " + position);
					}

					public void getCover(ImageView icon, ImageView flagIcon, int position) {
						// Records the position and whether the view handed over is the row's own
						// fight_icon child, so the final assertion checks both.
						calls.add("cover " + position + " " + (icon.getId() == R.id.fight_icon));
					}

					public void getChecked(TextView currentTextView, int position) {
						calls.add("checked " + position + " " + (currentTextView.getId() == R.id.fight_flag));
					}

					public int getCount() {
						return 2;
					}
				});
		ListView list = new ListView(RuntimeEnvironment.getApplication());
		View row = adapter.getView(0, null, list);
		assertEquals("擂台 0", ((TextView) row.findViewById(R.id.fight_title)).getText().toString());
		// Runs whatever was posted to the main looper before the click is performed.
		shadowOf(Looper.getMainLooper()).idle();
		row.performClick();

		// Passing the old row as convertView must return that same view, now bound to position 1,
		// and the click after it must report 1, not 0.
		assertSame(row, adapter.getView(1, row, list));
		assertEquals("擂台 1", ((TextView) row.findViewById(R.id.fight_title)).getText().toString());
		shadowOf(Looper.getMainLooper()).idle();
		row.performClick();
		// Each click gives getCover then getChecked, so the order shows one pair per click.
		assertEquals("[cover 0 true, checked 0 true, cover 1 true, checked 1 true]", calls.toString());
	}

	@Test
	public void jigsawCellsAreRenderedByTheDelegateAndPassClicksOn() {
		PintuGridAdapter adapter = new PintuGridAdapter(RuntimeEnvironment.getApplication(),
				new PintuGridAdapter.MyGameShareAdapterDelegate() {
					public void render(ImageView icon, TextView title, View checkedBack, View disableBack, int position) {
						title.setText("拼图 " + position);
					}

					public void getChecked(int position) {
						calls.add("checked " + position);
					}

					public int getCount() {
						return 3;
					}
				});
		GridView grid = new GridView(RuntimeEnvironment.getApplication());
		View cell = adapter.getView(0, null, grid);
		assertEquals("拼图 0", ((TextView) cell.findViewById(R.id.share_text_item)).getText().toString());
		cell.performClick();
		assertSame(cell, adapter.getView(2, cell, grid));
		assertEquals("拼图 2", ((TextView) cell.findViewById(R.id.share_text_item)).getText().toString());
		cell.performClick();
		assertEquals("[checked 0, checked 2]", calls.toString());
	}
}

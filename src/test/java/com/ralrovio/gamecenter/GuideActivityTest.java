/*
 * Tests GuideActivity on its own and when opened from the about page. Standalone, the five page
 * dots track the pager, skip is shown except on the last page, and the start button there opens
 * MainActivity. Opened from about, skip and start stay hidden until the last page, start only
 * closes the guide, and back finishes it.
 */
package com.ralrovio.gamecenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.ralrovio.gamecenter.activity.center.AboutActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class GuideActivityTest {

	@Test
	public void indicatorsFollowThePageAndStartOnTheLastOpensMain() {
		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
		ViewPager pager = (ViewPager) guide.findViewById(R.id.ScrollLayout);
		LinearLayout dots = (LinearLayout) guide.findViewById(R.id.llayout);
		// Pages are visited out of order (2, 4, then 3) so that dots which only update in one
		// direction would fail. For each page, only the dot at that index is disabled and the
		// other four are enabled.
		for (int page : new int[] { 2, 4, 3 }) {
			pager.setCurrentItem(page);
			for (int i = 0; i < 5; i++) {
				assertEquals("dot " + i + " on page " + page, i != page, dots.getChildAt(i).isEnabled());
			}
		}
		// At page 3 the skip button is still visible; it must disappear on the last page, index 4.
		assertEquals(View.VISIBLE, guide.findViewById(R.id.skip_all).getVisibility());
		pager.setCurrentItem(4);
		assertEquals(View.GONE, guide.findViewById(R.id.skip_all).getVisibility());
		guide.findViewById(R.id.start_game_btn).performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void openedFromAboutHidesButtonsAndCloses() {
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		ArrayList<View> guideRow = new ArrayList<View>();
		// Finds the row by its visible text and uses the intent it starts, so the guide receives
		// exactly the extras the about page sends.
		about.getWindow().getDecorView().findViewsWithText(guideRow, "引导页", View.FIND_VIEWS_WITH_TEXT);
		guideRow.get(0).performClick();
		Intent toGuide = shadowOf(about).getNextStartedActivity();

		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, toGuide).setup().get();
		ViewPager pager = (ViewPager) guide.findViewById(R.id.ScrollLayout);
		pager.setCurrentItem(1);
		// Coming from about, neither skip nor start is shown on a middle page.
		assertEquals(View.GONE, guide.findViewById(R.id.skip_all).getVisibility());
		assertEquals(View.GONE, guide.findViewById(R.id.start_game_btn).getVisibility());
		pager.setCurrentItem(4);
		assertEquals(View.VISIBLE, guide.findViewById(R.id.start_game_btn).getVisibility());
		guide.findViewById(R.id.start_game_btn).performClick();
		assertTrue(guide.isFinishing());
		// Start only finishes the guide and opens nothing, since MainActivity is already below it.
		assertNull(shadowOf(guide).getNextStartedActivity());

		// A new guide is built from the same intent because the previous one has already finished.
		guide = Robolectric.buildActivity(GuideActivity.class, toGuide).setup().get();
		guide.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(guide.isFinishing());
		// Back from this guide finishes it, unlike the splash page, which moves the task to the
		// background.
		assertFalse(shadowOf(guide).isTaskMovedToBack());
	}
}

/*
 * Robolectric tests of OneGameActivity, the detail screen of one game. Most tests open it through
 * GameFlow.openFirstGame, which clears the cached hall and clicks the hall's first row. They then
 * read the header and the arena rows, and check the intents started by clicking them. Other tests
 * cover the typed-out story toggled by the pull icon and the ended/running filter menus that
 * reload the list. The rest cover the dialog for an arena that is over, the set-up button, and a
 * game id the server does not know.
 */
package com.ralrovio.gamecenter.activity.room;

import static com.ralrovio.gamecenter.activity.room.GameFlow.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrovio.gamecenter.R;
import com.ralrovio.gamecenter.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class OneGameActivityTest extends TestServer {

	@Test
	public void detailShowsGameAndArenasAndChallengeOpensTheGame() throws Exception {
		logIn("aqiang@example.com", "123456");
		OneGameActivity game = openFirstGame().get();
		// The header texts are joined by spaces and end with the arena count of five.
		assertEquals("疯狂射箭 12860人在玩 作者：蓝鸟工作室 简介：按住屏幕拉弓，松开放箭，风向会影响箭的路线。 擂台（5)", text(game,
				R.id.game_one_name, R.id.game_one_playnum, R.id.game_one_author, R.id.game_one_detail, R.id.game_one_header_lettimeNum));
		ListView arenas = list(game, R.id.game_one_list);
		StringBuilder rows = new StringBuilder(); // newest first; the reward of 5005 is used up
		// Collects the title and button label of each of the five rows, in list order.
		for (int i = 0; i < 5; i++) {
			rows.append(text(row(arenas, i), R.id.game_title, R.id.game_next_btn)).append(", ");
		}
		assertEquals("阿强 查看, 老李 已结束, 擂主小王 挑战, 擂主小王 已结束, 小美 已结束, ", rows.toString());
		assertEquals("擂主成绩：2800分", text(row(arenas, 0), R.id.game_record_time));

		// Row 2 is the running arena 5001; its challenge button starts the game page with re_id,
		// resource_id and the logged-in uid 2.
		Intent play = openArena(game, 2, true);
		assertEquals(GameWebActivity.class.getName(), play.getComponent().getClassName());
		assertEquals("http://localhost:" + server.port() + "/games/101/play.html?re_id=5001&resource_id=101&uid=2",
				play.getStringExtra("gameUrl"));
	}

	@Test
	public void storyIsTypedOutAndThePullIconTogglesIt() throws Exception {
		OneGameActivity game = openFirstGame().get();
		String story = "森林里的弓箭手们每年都要比一场，谁射得准谁就是森林之王。";
		TextView told = (TextView) game.findViewById(R.id.game_one_top_story);
		// The story is typed out over time, so the test waits until the whole text is shown.
		idleUntil(() -> story.equals(told.getText().toString()));
		View pull = game.findViewById(R.id.game_one_pull);
		// The first click hides the story; the second shows it again and restarts the typing from
		// empty.
		pull.performClick();
		assertEquals(View.INVISIBLE, told.getVisibility());
		pull.performClick();
		assertEquals(View.VISIBLE, told.getVisibility());
		assertEquals("", told.getText().toString()); // typed anew
		idleUntil(() -> story.equals(told.getText().toString()));
	}

	@Test
	public void filterMenusShowOverOrRunningArenas() throws Exception {
		OneGameActivity game = openFirstGame().get();
		game.findViewById(R.id.game_one_select_layout).performClick();
		// The filter opens a PopupWindow; its pop_select_over item reloads the list with ended
		// arenas only.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.pop_select_over).performClick();
		// The count includes the one header row, so this means 3 ended arenas.
		idleUntil(() -> list(game, R.id.game_one_list).getCount() == 1 + 3);
		assertEquals("擂台（3) 已结束", text(game, R.id.game_one_header_lettimeNum, R.id.one_select_txt_in));

		// The top menu's first child picks the running arenas, of which there are 2.
		game.findViewById(R.id.game_one_top_select_layout).performClick();
		((ViewGroup) game.findViewById(R.id.game_one_top_select_menu)).getChildAt(0).performClick(); // not over
		idleUntil(() -> list(game, R.id.game_one_list).getCount() == 1 + 2);
		assertEquals("未结束", text(game, R.id.one_select_txt));
	}

	@Test
	public void overArenaIsMissedAndSetUpOpensTheGame() throws Exception {
		logIn("aqiang@example.com", "123456");
		OneGameActivity game = openFirstGame().get();
		// Row 4 is arena 5003, whose time is over: the click starts nothing and an alert explains
		// why.
		assertNull(openArena(game, 4, true)); // 5003, time over
		assertEquals("您来晚了，这个擂台的比赛已经结束。", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		ArrayList<View> setUp = new ArrayList<View>();
		// The set-up button is found by its label; clicking it starts the game page with no re_id.
		game.getWindow().getDecorView().findViewsWithText(setUp, "我要摆擂", View.FIND_VIEWS_WITH_TEXT);
		setUp.get(0).performClick();
		Intent play = shadowOf(game).getNextStartedActivity();
		assertEquals(GameWebActivity.class.getName(), play.getComponent().getClassName());
		assertEquals("http://localhost:" + server.port() + "/games/101/play.html?resource_id=101&uid=2", play.getStringExtra("gameUrl"));
	}

	@Test
	public void gameUnknownToTheServerShowsTheFailurePanel() throws Exception {
		// Built directly with an unknown game id. The server answers 404, so the count stays at 0
		// and the failure panel shows.
		OneGameActivity game = Robolectric.buildActivity(OneGameActivity.class, new Intent().putExtra("game_app_id", "999")
				.putExtra("gameNum", "0")).setup().get(); // answered 404 with no response
		idleUntil(() -> "擂台（0)".equals(text(game, R.id.game_one_header_lettimeNum)));
		assertEquals(View.VISIBLE, game.findViewById(R.id.game_load_error_layout).getVisibility());
	}
}

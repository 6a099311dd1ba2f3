/*
 * Tests the arena ranking page GameTopActivity, reached through GameFlow's helpers from the first
 * game's arena list. The open helper logs in, picks an arena row, optionally drops the fromRoom
 * extra and waits until the user's record block shows. The tests cover the arena header and the
 * user's own row, the play and invite buttons, challenge chances that are used up, a finished
 * arena with its result dialog, a user the server doesn't know, and a ranking reply that lacks its
 * player list.
 */
package com.ralrovio.gamecenter.activity.mine;

import static com.ralrovio.gamecenter.activity.room.GameFlow.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;

import com.ralrovio.gamecenter.R;
import com.ralrovio.gamecenter.TestServer;
import com.ralrovio.gamecenter.activity.more.ShareActivity;
import com.ralrovio.gamecenter.activity.room.GameWebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetSocketAddress;
import java.net.URL;
import java.util.Scanner;

import server.GameServer;

@RunWith(RobolectricTestRunner.class)
public class GameTopActivityTest extends TestServer {

	/** Opens the ranking of another's arena of 疯狂射箭 from its row (the user logged in unless null) and waits for it. */
	private static GameTopActivity open(String email, String password, int row, boolean fromRoom) throws Exception {
		if (email != null) {
			logIn(email, password);
		}
		// The row selects which arena's ranking opens; the returned intent must target
		// GameTopActivity.
		Intent intent = openArena(openFirstGame().get(), row, false);
		assertEquals(GameTopActivity.class.getName(), intent.getComponent().getClassName());
		// Dropping fromRoom makes the page behave as if opened from outside the hall.
		if (!fromRoom) {
			intent.removeExtra("fromRoom");
		}
		GameTopActivity top = Robolectric.buildActivity(GameTopActivity.class, intent).setup().get();
		// The record block becomes visible only once the ranking has loaded, so it serves as the
		// ready signal.
		idleUntil(() -> top.findViewById(R.id.game_myrecord_top).getVisibility() == View.VISIBLE);
		return top;
	}

	@Test
	public void rankingShowsArenaAndMyRowAndLeadsToGameAndInvite() throws Exception {
		GameTopActivity top = open("aqiang@example.com", "123456", 2, true); // 擂主小王's arena 5001
		assertEquals("疯狂射箭 擂主小王 擂主成绩：3200分  悬赏：200豆 剩余悬赏：160豆", text(top, R.id.game_one_title,
				R.id.my_top_leizhu_nick, R.id.my_top_leizhu_score, R.id.game_top_base, R.id.my_record_leidou_get));
		// The countdown keeps running, so only the hours and minutes are fixed here.
		idleUntil(() -> text(top, R.id.game_info_differ).startsWith(" 剩余时间：23:59:"));
		assertEquals("你还有5次挑战机会，加油打败擂主！ 挑战排行榜\t3人", text(top, R.id.my_info_text_tips, R.id.game_top_list_no));
		assertEquals("1 阿强 2胜3败 \t+40", text(top, R.id.my_fight_no, R.id.my_fight_nick, R.id.my_fight_sence, R.id.my_fight_leidou));
		ListView list = list(top, R.id.game_one_list);
		assertEquals(2, list.getCount() - list.getHeaderViewsCount()); // 老李 and 小美: my own row is in the header
		assertEquals("2 老李 ", text(row(list, 0), R.id.record_no, R.id.record_user));

		top.findViewById(R.id.game_top_doBtn).performClick();
		Intent play = shadowOf(top).getNextStartedActivity();
		assertEquals(GameWebActivity.class.getName(), play.getComponent().getClassName());
		// Playing opens the game's play page with the arena's id 5001 as re_id.
		assertEquals("http://localhost:" + server.port() + "/games/101/play.html?re_id=5001", play.getStringExtra("gameUrl"));
		top.findViewById(R.id.game_top_inviteBtn).performClick();
		Intent invite = shadowOf(top).getNextStartedActivity();
		assertEquals(ShareActivity.class.getName(), invite.getComponent().getClassName());
		assertEquals("擂主小王在疯狂射箭摆下擂台，悬赏200豆，快来挑战！", invite.getStringExtra("shareContent"));
	}

	@Test
	public void noChallengeLeftDisablesTheButton() throws Exception {
		GameTopActivity usedUp = open("laoli@example.com", "abcdef", 2, true); // lost all 10 in 5001
		assertEquals("你的挑战次数已用完", text(usedUp, R.id.my_info_text_tips));
		usedUp.findViewById(R.id.game_top_doBtn).performClick();
		// With no chances left, the button starts nothing.
		assertNull(shadowOf(usedUp).getNextStartedActivity());
	}

	@Test
	public void overArenaShowsItsEndAndTheResultDialog() throws Exception {
		// 小美's arena 5003, time over; the result dialog is for a ranking opened from outside the hall (fromRoom unset)
		GameTopActivity mine = open("leizhu@example.com", "123456", 4, false);
		// A finished arena shows a zero countdown and hides its action button.
		assertEquals(" 剩余时间：00:00:00", text(mine, R.id.game_info_differ));
		assertEquals(View.GONE, mine.findViewById(R.id.game_info_button).getVisibility());
		Dialog result = ShadowDialog.getLatestDialog();
		assertTrue(result.isShowing());
		assertEquals("第1名 成功击败擂主！ 赢得10豆", text(result.getWindow().getDecorView(), R.id.my_top_score_title,
				R.id.my_top_win_rate, R.id.my_top_tx3));
		result.findViewById(R.id.my_top_share).performClick();
		assertEquals("小美的疯狂射箭擂台已结束，快来摆一个自己的擂台！", shadowOf(mine).getNextStartedActivity().getStringExtra("shareContent"));
	}

	@Test
	public void userWithoutPlayerRowSeesRunningAndOverArenas() throws Exception {
		logIn("aqiang@example.com", "123456");
		server.stop();
		// server now refers to the new instance, so later server.port() calls and the helpers
		// reach it.
		server = start(GameServer.DATA_FILE); // the login is unknown to the new server: no player row comes
		// With no player row, a running arena offers 10 chances and a finished one says the time
		// is up.
		assertEquals("你有10次挑战机会 我要挑战", text(open(null, null, 2, true), R.id.my_info_text_tips, R.id.game_top_doBtn));
		assertEquals("擂台时间已到，比赛结束", text(open(null, null, 4, true), R.id.my_info_text_tips));
	}

	@Test
	public void rankingWithoutPlayerListShowsTheArena() throws Exception {
		HttpServer cut = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		cut.createContext("/", ex -> { // the stand-in's answer without its player_result array
			// Forwards the same path to the test server, reads the whole reply with the "\\A"
			// delimiter, and renames player_result so the page gets a reply without it.
			byte[] body = new Scanner(new URL("http://localhost:" + server.port() + ex.getRequestURI()).openStream(), "UTF-8")
					.useDelimiter("\\A").next().replace("\"player_result\"", "\"none\"").getBytes("UTF-8");
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		cut.start();
		Intent intent = openArena(openFirstGame().get(), 2, false);
		// Only topUrl goes through the forwarding server; every other request still reaches the
		// test server directly.
		intent.putExtra("topUrl", intent.getStringExtra("topUrl").replace(":" + server.port(), ":" + cut.getAddress().getPort()));
		GameTopActivity top = Robolectric.buildActivity(GameTopActivity.class, intent).setup().get();
		idleUntil(() -> top.findViewById(R.id.game_myrecord_top).getVisibility() == View.VISIBLE);
		// Stopped once the page has loaded, since nothing more is fetched through it.
		cut.stop(0);
		// Without a player list the page still shows the arena's host and the default 10 chances.
		assertEquals("擂主小王 你有10次挑战机会", text(top, R.id.my_top_leizhu_nick, R.id.my_info_text_tips));
	}
}

/*
 * Robolectric tests of GameFightActivity as its owner sees it. setUp logs in as the owner, opens
 * the first game through GameFlow and clicks the button of arena row 2. It then waits until the
 * owner's record panel is visible, so every test starts from a loaded arena. The tests read texts
 * through GameFlow's text and list helpers and click the close icon and its list dialog. They
 * check the countdown, the ranking rows, the intents for playing and inviting, and how a close
 * that succeeds, is cancelled, or fails with the server stopped changes the screen.
 */
package com.ralrovio.gamecenter.activity.room;

import static com.ralrovio.gamecenter.activity.room.GameFlow.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.ralrovio.gamecenter.R;
import com.ralrovio.gamecenter.TestServer;
import com.ralrovio.gamecenter.activity.more.ShareActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GameFightActivityTest extends TestServer {
	private ActivityController<GameFightActivity> controller;
	private GameFightActivity fight;

	@Before
	public void setUp() throws Exception {
		logIn("leizhu@example.com", "123456");
		// The button on row 2 opens the owner's own arena, which must lead to GameFightActivity
		// rather than to the game page; the assert below guards that.
		Intent own = openArena(openFirstGame().get(), 2, true); // 擂主小王's arena 5001
		assertEquals(GameFightActivity.class.getName(), own.getComponent().getClassName());
		controller = Robolectric.buildActivity(GameFightActivity.class, own).setup();
		fight = controller.get();
		// The record panel only becomes visible once the arena data has arrived, so the tests wait
		// here instead of reading empty views.
		idleUntil(() -> fight.findViewById(R.id.game_myrecord_top).getVisibility() == View.VISIBLE);
	}

	/** Close icon, then the item of the list dialog (0: close the arena, 1: cancel); returns the dialog shown next. */
	private Dialog closeArena(int item) {
		fight.findViewById(R.id.game_one_close).performClick();
		ListView items = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.mm_alert_list);
		// The item is rendered from the adapter and its dialog_txt view is clicked, since that is
		// where the item's handler runs.
		items.getAdapter().getView(item, null, items).findViewById(R.id.dialog_txt).performClick();
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void ownerSeesArenaCountdownAndKeepsWinningOrInvites() throws Exception {
		assertEquals("擂主小王 擂主成绩：3200分  悬赏：200豆 已获得：+30豆 挑战排行榜\t3人", text(fight, R.id.my_record_leizhu_nick,
				R.id.my_record_leizhu_score, R.id.game_fight_base, R.id.my_record_leidou, R.id.game_record_list_no));
		// The countdown text is filled in as the timer runs; only the hours and minutes are
		// stable, so the seconds are not compared.
		idleUntil(() -> text(fight, R.id.game_fight_leave_time).startsWith(" 剩余时间：23:59:"));
		ListView list = list(fight, R.id.game_one_list);
		// Header rows are left out of the count, leaving the three challengers.
		assertEquals(3, list.getCount() - list.getHeaderViewsCount());
		assertEquals("1 阿强  2胜3败 \t+40", text(row(list, 0), R.id.record_no, R.id.record_user, R.id.game_record_sence,
				R.id.game_record_leidou));

		assertEquals("保擂", text(fight, R.id.game_fight_doBtn));
		fight.findViewById(R.id.game_fight_doBtn).performClick();
		Intent play = shadowOf(fight).getNextStartedActivity();
		assertEquals(GameWebActivity.class.getName(), play.getComponent().getClassName());
		// The play URL carries the arena id 5001 as re_id.
		assertEquals("http://localhost:" + server.port() + "/games/101/play.html?re_id=5001", play.getStringExtra("gameUrl"));
		fight.findViewById(R.id.game_fight_inviteBtn).performClick();
		Intent invite = shadowOf(fight).getNextStartedActivity();
		assertEquals(ShareActivity.class.getName(), invite.getComponent().getClassName());
		assertEquals("擂主小王在疯狂射箭摆下擂台，悬赏200豆，快来挑战！", invite.getStringExtra("shareContent"));
	}

	@Test
	public void closingTheArenaAsksTwiceThenReloadsItClosed() throws Exception {
		// Item 0 chooses to close; a second, confirming dialog follows it.
		Dialog confirm = closeArena(0);
		assertEquals("确定要关闭擂台吗？", text(confirm.getWindow().getDecorView(), R.id.system_dialog_message));
		confirm.findViewById(R.id.system_dialog_ok).performClick();
		// The wait ends when the action button shows the label for setting up a new arena, which
		// marks the arena as reloaded in its closed state.
		idleUntil(() -> "再摆一擂".equals(text(fight, R.id.game_fight_doBtn)));
		assertEquals("擂台已结束，再摆一擂吧  剩余时间：00:00:00", text(fight, R.id.my_record_leizhu_leave, R.id.game_fight_leave_time));
		// A closed arena hides both the close icon and the invite button.
		assertEquals(View.GONE, fight.findViewById(R.id.game_one_close).getVisibility());
		assertEquals(View.GONE, fight.findViewById(R.id.game_fight_inviteBtn).getVisibility());
	}

	@Test
	public void cancelOrFailedCloseKeepsTheArenaOpen() throws Exception {
		View close = fight.findViewById(R.id.game_one_close);
		closeArena(1);
		// The wait passes once the close icon is enabled, so a cancelled close leaves it usable.
		idleUntil(() -> close.isEnabled());

		// With the server stopped, the confirmed close fails: a toast appears and the arena stays
		// open with its keep-arena button.
		server.stop();
		closeArena(0).findViewById(R.id.system_dialog_ok).performClick();
		idleUntil(() -> close.isEnabled());
		assertEquals("关闭擂台失败，请稍后再试", ShadowToast.getTextOfLatestToast());
		assertEquals("保擂", text(fight, R.id.game_fight_doBtn));
	}

	@Test
	public void quickReturnsShowTheRankingOnceAndTheCountdownRunsOn() throws Exception {
		controller.pause().resume().pause().resume(); // two loads in flight, each answer starts the countdown
		// Waits three seconds of wall-clock time so that both answers arrive and the countdown
		// ticks. The checks then expect a ranking of three rows rather than six, and a countdown
		// still running.
		long end = System.currentTimeMillis() + 3000;
		idleUntil(() -> System.currentTimeMillis() > end);
		assertEquals("保擂", text(fight, R.id.game_fight_doBtn));
		assertTrue(text(fight, R.id.game_fight_leave_time).startsWith(" 剩余时间：23:59:"));
		ListView list = list(fight, R.id.game_one_list);
		assertEquals(3, list.getCount() - list.getHeaderViewsCount()); // the ranking once
	}
}

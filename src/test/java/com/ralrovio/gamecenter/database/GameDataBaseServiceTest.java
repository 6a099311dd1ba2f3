/*
 * Exercises the SQLite message store and list caches of GameDataBaseService, using a fresh
 * singleton in each test. An identical message is refused, while one that differs only in time is
 * stored. In the unread counts, type 2 counts as arena and type 4 as fight, and read flags are set
 * by app and result id. Cached game lists are kept per kind, with the arena and fight lists kept
 * per user.
 */
package com.ralrovio.gamecenter.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralrovio.gamecenter.bean.FightBean;
import com.ralrovio.gamecenter.bean.Games;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class GameDataBaseServiceTest {
	private GameDataBaseService db;

	/** The service is kept in a static field: each test uses the store of its own app, and leaves none behind. */
	@Before
	public void setUp() {
		GameDataBaseService.dbInstance = null;
		db = GameDataBaseService.getDbInstance(RuntimeEnvironment.getApplication());
	}

	@After
	public void tearDown() {
		GameDataBaseService.dbInstance = null;
	}

	private static FightBean message(String resultId, String type, String time, String uid) {
		FightBean bean = new FightBean();
		bean.app_id = "101";
		bean.result_id = resultId;
		bean.msg_type = type;
		bean.time = time;
		bean.uid = uid;
		return bean;
	}

	@Test
	public void messagesAreStoredOnceCountedPerTypeAndUserAndMarkedRead() {
		assertTrue(db.insertMessage(message("7", "2", "1000", "1")));
		// An exact repeat is refused. The next line shows that a different time alone is enough to
		// store a second result-7 message.
		assertFalse(db.insertMessage(message("7", "2", "1000", "1")));
		assertTrue(db.insertMessage(message("7", "2", "1060", "1")));
		assertTrue(db.insertMessage(message("8", "2", "1000", "2")));
		assertTrue(db.insertMessage(message("9", "4", "1000", "1")));
		// User 1 has two type-2 messages, both for result 7, and user 2 has one, for result 8.
		assertEquals(2, db.queryArenaNotRead("1"));
		assertEquals(1, db.queryArenaNotRead("2"));
		assertEquals(1, db.queryFightNotRead("1"));
		assertEquals(0, db.queryFightNotRead("2"));
		// isArenaMsgReaded returns how many unread rows match the user, app and result (here 2),
		// not a yes or no.
		assertEquals(2, db.isArenaMsgReaded("1", "101", "7"));
		assertEquals(1, db.isFightMsgReaded("1", "101", "9"));

		assertTrue(db.updateFightMsgReaded("101", "9"));
		// Both result-7 rows become read, and user 2's result-8 row is untouched.
		db.updateArenaMsgReaded("101", "7");
		assertEquals(0, db.isArenaMsgReaded("1", "101", "7"));
		assertEquals(0, db.queryFightNotRead("1"));
		assertEquals(1, db.queryArenaNotRead("2"));

		// Only read rows are removed: user 2's unread message stays, and the deleted result-7 row
		// can be inserted again.
		db.deleteReadedMsg();
		assertEquals(1, db.queryArenaNotRead("2"));
		assertTrue(db.insertMessage(message("7", "2", "1000", "1")));
		db.deleteAllMsg();
		assertEquals(0, db.queryArenaNotRead("1") + db.queryArenaNotRead("2"));
	}

	@Test
	public void upgradeRecreatesEmptyTables() {
		assertTrue(db.insertMessage(message("7", "2", "1000", "1")));
		GameDataBaseOpenHelper helper = new GameDataBaseOpenHelper(RuntimeEnvironment.getApplication());
		// Upgrading from 1 to 2 loses the stored message, and inserts into both the message and
		// the game tables still work afterwards.
		helper.onUpgrade(helper.getWritableDatabase(), 1, 2);
		assertEquals(0, db.queryArenaNotRead("1"));
		assertTrue(db.insertMessage(message("7", "2", "1000", "1")));
		assertTrue(db.insertOrUpdateGameBean(new Games()));
	}

	@Test
	public void cachedListsAreKeptPerKindAndUserAndDeletedByFlag() {
		Games hall = new Games();
		hall.setApp_type("休闲射击");
		hall.app_player_nums = "12860";
		Games arena = new Games();
		arena.setResult_id("7");
		Games fight = new Games();
		fight.challenger_win = 3;
		assertTrue(db.insertOrUpdateGameBean(hall));
		assertTrue(db.insertOrUpdateArenaGameBean(arena, "1"));
		assertTrue(db.insertOrUpdateFightGameBean(fight, "1"));

		ArrayList<Games> games = db.queryGameList();
		assertEquals(1, games.size());
		assertEquals("休闲射击", games.get(0).getApp_type());
		assertEquals("12860", games.get(0).app_player_nums);
		assertEquals("7", db.queryArenaList("1").get(0).getResults_id());
		assertEquals(3, db.queryFightList("1").get(0).challenger_win);
		assertEquals(0, db.queryArenaList("2").size() + db.queryFightList("2").size());

		// Flag 1 clears only the game list, and user 1's arena and fight lists remain.
		assertTrue(db.deleteGameList(1));
		assertEquals(0, db.queryGameList().size());
		assertEquals(1, db.queryArenaList("1").size());
		assertEquals(1, db.queryFightList("1").size());
	}
}

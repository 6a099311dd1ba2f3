/*
 * Creates and versions the local SQLite database for the game center. onCreate builds two tables:
 * a message table (kupinggame_table) and a game list cache (kupinglist_table). onUpgrade drops
 * both and rebuilds them. SQLiteOpenHelper calls onCreate on first open and onUpgrade when VERSION
 * is higher than the version stored on the device.
 */
package com.ralrovio.gamecenter.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class GameDataBaseOpenHelper extends SQLiteOpenHelper {

	private static final String DBNAME = "ralrovio_game_db";
	
	/**
	 * Raising this number makes SQLiteOpenHelper run onUpgrade, which throws away every stored
	 * message and list row.
	 */
	private static final int VERSION = 1;

	public GameDataBaseOpenHelper(Context context) {
		super(context, DBNAME, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// "if not exists" lets this statement run again without error when the table is already
		// there.
		String createFightSql = "create table if not exists kupinggame_table(" +
				"_id INTEGER PRIMARY KEY AUTOINCREMENT," +
				"app_id varchar(20)," +
				"result_id varchar(20)," +
				"is_read integer," +
				"msg_type integer," +
				"player_score varchar(20)," +
				"player_name varchar(20)," +
				"uid varchar(20)," +
				"player_time varchar(20)" +
			")";
		db.execSQL(createFightSql);
		
		String createGameList = "create table if not exists kupinglist_table(" +
									"_id INTEGER PRIMARY KEY AUTOINCREMENT," +
									"game_id varchar(20)," +
									"game_name varchar(20)," +
									"game_type_name varchar(20)," +
									"game_play_num integer," +
									"game_play_url varchar(50)," +
									"game_background varchar(50)," +
									"game_play_method varchar(200)," +
									"game_play_score varchar(50)," +
									"game_unit varchar(20)," +
									"game_integral_get integer," +
									"game_result_time varchar(20)," +
									"game_results_id varchar(20)," +
									"game_challenger_win integer," +
									"game_challenger_lose integer," +
									"game_challenge_time varchar(20)," +
									"game_state integer," +
									"game_flag_id integer," +
									"game_expired_time varchar(20)," +
									"game_icon_tag varchar(20)," +
									"user_id varchar(10)," +
									"game_icon_url varchar(50)" +
								")";
		db.execSQL(createGameList);
	}

	/**
	 * Keeps no data across versions: both tables are dropped whatever oldVersion and newVersion
	 * are.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		String dropFight = "drop table if exists kupinggame_table";
		db.execSQL(dropFight);
		
		String dropGameList = "drop table if exists kupinglist_table";
		db.execSQL(dropGameList);
		// Recreates the two empty tables after the drops, so the schema always matches onCreate
		// after an upgrade.
		onCreate(db);
	}
}

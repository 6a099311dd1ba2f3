/*
 * Wraps the local SQLite database behind simple calls for two tables. kupinggame_table holds
 * received messages with an is_read flag, and arena and fight calls tell them apart by msg_type
 * "2" and "4". kupinglist_table caches game lists tagged by game_flag_id: 1 is the general list,
 * and 2 and 3 are the arena and fight lists stored per user. Most public methods open a handle
 * from dbHelper into the shared db field, run one query or change, then close it through DbClose.
 * Errors are caught and turned into false, -1 or an empty or partial list instead of being thrown.
 */
package com.ralrovio.gamecenter.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.ralrovio.gamecenter.bean.FightBean;
import com.ralrovio.gamecenter.bean.Games;

import java.util.ArrayList;

public class GameDataBaseService {

	/**
	 * Source of every database handle; each method asks it for a handle again instead of keeping
	 * one open.
	 */
	private GameDataBaseOpenHelper dbHelper;
	
	/**
	 * Handle for the call in progress; each method overwrites it and DbClose closes it.
	 */
	private SQLiteDatabase db;
	
	private final String GAMETABLE = "kupinggame_table";
	
	private final String LISTTABLE = "kupinglist_table";
	
	/**
	 * Set by the first getDbInstance call and then reused for every later call.
	 */
	public static GameDataBaseService dbInstance;
	
	// 游戏应用id
	private final String APP_ID = "app_id";
	// 往来结果id
	private final String RESULT_ID = "result_id";
	
	/**
	 * Stores UNREAD (0) or READED (1); the queries bind these as the strings "0" and "1", and the
	 * column's integer affinity makes them match.
	 */
	private final String IS_READ = "is_read";
	
	private final static int UNREAD = 0;
	private final static int READED = 1;
	
	// 消息类型
	private final String MSG_TYPE = "msg_type";
	
	private final String PLAYER_SCORE = "player_score";
	
	private final String PLAYER_NAME = "player_name";
	
	/**
	 * Together with app_id, result_id and msg_type, this makes up the key insertMessage uses to
	 * spot a message it has already stored.
	 */
	private final String PLAYER_TIME = "player_time";
	
	private final String UID = "uid";
	
	private final String LIST_GAME_ID = "game_id";
	
	private final String LIST_GAME_NAME = "game_name";
	
	private final String LIST_GAME_TYPE_NAME = "game_type_name";
	
	private final String LIST_GAME_PLAY_NUM = "game_play_num";
	
	private final String LIST_GAME_ICON_URL = "game_icon_url";
	
	private final String LIST_GAME_PLAY_URL = "game_play_url";
	
	private final String LIST_GAME_ICON_TAG = "game_icon_tag";
	// 游戏背景
	private final String LIST_GAME_BACKGROUND = "game_background";
	// 游戏玩法
	private final String LIST_GAME_PLAY_METHOD = "game_play_method";
	// 游戏简介
	private final String LIST_GAME_EXPIRED_TIME = "game_expired_time";
	// 游戏状态
	private final String LIST_GAME_STATE = "game_state";
	// 搏击战绩
	private final String LIST_GAME_PLAY_SCORE = "game_play_score";
	// 游戏单位
	private final String LIST_GAME_UNIT = "game_unit";
	// 所获积分
	private final String LIST_GAME_INTEGRAL_GET = "game_integral_get";
	
	private final String LIST_GAME_RESULT_TIME = "game_result_time";
	
	/**
	 * The list table spells this column game_results_id, while the message table uses result_id.
	 */
	private final String LIST_GAME_RESULT_ID = "game_results_id";
	// 挑战者获胜次数
	private final String LIST_GAME_CHANLLENGER_WIN = "game_challenger_win";
	// 挑战者失败次数
	private final String LIST_GAME_CHANLLENGER_LOSE = "game_challenger_lose";
	// 应战时间
	private final String LIST_GAME_CHANLLENGE_TIME = "game_challenge_time";
	// 列表标志位
	private final String LIST_GAME_FLAG_ID = "game_flag_id";
	
	/**
	 * Only rows with flag 2 and 3 fill this column; rows with flag 1 leave it null, and
	 * queryGameList does not filter on it.
	 */
	private final String USER_ID = "user_id";
	
	/**
	 * 构造函数
	 */
	public GameDataBaseService(Context context) {
		// Only builds the helper; no database is opened until a method runs.
		dbHelper = new GameDataBaseOpenHelper(context);
	}
	
	/**
	 * Creates the instance on the first call and returns that same object afterwards; the Context
	 * given to later calls is not used.
	 */
	public static GameDataBaseService getDbInstance(Context context) {
	    if(dbInstance == null) {
	        dbInstance = new GameDataBaseService(context);
	    }
	    return dbInstance;
	}
	
	/**
	 * 插入搏击赛消息
	 * @param bean
	 * @return
	 * 	true是插入成功，消息已存在或异常时为false
	 */
	public boolean insertMessage(FightBean bean) {
		ContentValues contentValues = null;
		Cursor cursor = null;
		try {
	        // Looks for a row with the same app_id, result_id, time and msg_type before inserting,
	        // so the same message is stored only once.
	        db = dbHelper.getReadableDatabase();
	        cursor = db.query(GAMETABLE, null, 
	                    APP_ID + " = ? and " + RESULT_ID + " = ? and " + PLAYER_TIME + " = ? and " + MSG_TYPE + " = ?", 
	                    new String[]   {bean.getApp_id(), bean.getResult_id(), bean.getTime(), bean.getMsg_type()}, null, null, null);
	        // Counts the matches by stepping through the cursor; the only thing that matters is
	        // whether the count is zero.
	        int count = 0;
	        while(cursor.moveToNext()) {
	            count ++;
	        }
	        cursor.close();
	        db = dbHelper.getWritableDatabase();
	        // Inserts only when no match was found. For example, a second call with an identical
	        // bean finds count 1 and drops to return false.
	        if(count <= 0) {
	            contentValues = new ContentValues();
				contentValues.put(APP_ID, bean.getApp_id());
				contentValues.put(RESULT_ID, bean.getResult_id());
				// The read state comes from the bean, so the caller decides whether a new message
				// starts out unread.
				contentValues.put(IS_READ, bean.getIs_read());
				contentValues.put(MSG_TYPE, bean.getMsg_type());
				contentValues.put(PLAYER_NAME, bean.getPlayer_name());
				contentValues.put(PLAYER_SCORE, bean.getPlayer_score());
				contentValues.put(PLAYER_TIME, bean.getTime());
				contentValues.put(UID, bean.getUid());
				// The row id returned by insert is not checked; true means the duplicate check
				// passed and nothing threw.
				db.insert(GAMETABLE, null, contentValues);
				DbClose();
				return true;
	        }
		} catch(Exception e) {}
		return false;
	}
	
	/**
	 * 搏击赛消息是否已读
	 * @param app_id
	 * 	搏击游戏的应用id
	 * @param result_id
	 * 	搏击游戏的结果id
	 * @return
	 * 	-1是数据库异常，0是没有未读，大于0是未读消息数量
	 */
	public int isArenaMsgReaded(String uid, String app_id, String result_id) {
		int flag = 0;
		try {
			db = dbHelper.getReadableDatabase();
			// Counts this user's unread rows with msg_type 2 that match app_id and result_id. Two
			// such rows give 2, none gives 0, and -1 comes only from an exception.
			Cursor cursor = db.query(GAMETABLE, null, 
										APP_ID + " = ? and " + RESULT_ID + " = ? and " + MSG_TYPE + " = ? and " + IS_READ + " = ? and " + UID + " = ?", 
										new String[]{app_id, result_id, "2", Integer.toString(UNREAD), uid}, null, null, null);
			while(cursor.moveToNext()) {
				flag += 1;
			}
			cursor.close();
			DbClose();
		} catch(Exception ex) {
			flag = -1;
		}
		return flag;
	}
	
	/**
	 * 挑战赛消息是否已读
	 * @param app_id
	 * 	挑战游戏的应用id
	 * @param result_id
	 * 	挑战游戏的结果id
	 * @return
	 * 	-1是数据库异常，0是没有未读，大于0是未读消息数量
	 */
	public int isFightMsgReaded(String uid, String app_id, String result_id) {
		int flag = 0;
		try {
			db = dbHelper.getReadableDatabase();
			// Same count as isArenaMsgReaded, but for msg_type 4; the total is also written to the
			// log.
			Cursor cursor = db.query(GAMETABLE, null, 
										APP_ID + " = ? and " + RESULT_ID + " = ? and " + MSG_TYPE + " = ? and " + IS_READ + " = ? and " + UID + " = ?", 
										new String[]{app_id, result_id, "4", Integer.toString(UNREAD), uid}, null, null, null);
			while(cursor.moveToNext()) {
				flag += 1;
			}
			cursor.close();
			DbClose();
			Log.i("TT", "数据库未读消息：" + flag);
		} catch(Exception ex) {
			Log.i("TT", "数据库异常");
			flag = -1;
		}
		return flag;
	}
	
	/**
	 * 消息页面查询是否有未读的搏击游戏的消息  
	 * @return
	 * 	-1查询异常，0没有未读，其他值查询到的未读消息数量
	 */
	public int queryArenaNotRead(String userid) {
		int result = 0;
		try {
			db = dbHelper.getReadableDatabase();
			// Counts all of the user's unread rows with msg_type 2, whatever their app or result
			// id; the literal "0" is UNREAD.
			Cursor cursor = db.query(GAMETABLE, null, 
										IS_READ + " = ? and " + MSG_TYPE + " = ? and " + UID + " = ?", 
										new String[]{"0", "2", userid}, null, null, null);
			while(cursor.moveToNext()) {
				result++;
			}
			cursor.close();
			DbClose();
		} catch(Exception ex) {
			result = -1;
		}
		return result;
	}
	
	/**
	 * 消息页面查询是否有未读的挑战游戏的消息
	 * @return
	 * 	-1查询异常，0没有未读，其他值查询到的未读消息数量
	 */
	public int queryFightNotRead(String uid) {
		int result = 0;
		try {
			db = dbHelper.getReadableDatabase();
			// Same as queryArenaNotRead but for msg_type 4.
			Cursor cursor = db.query(GAMETABLE, null, 
										IS_READ + " = ? and " + MSG_TYPE + " = ? and " + UID + " = ?", 
										new String[]{"0", "4", uid}, null, null, null);
			while(cursor.moveToNext()) {
			    // app_id and result_id are read here only so each unread row can be logged; they
			    // do not affect the count.
			    String appid = cursor.getString(cursor.getColumnIndex(APP_ID));
			    String result_id = cursor.getString(cursor.getColumnIndex(RESULT_ID));
			    Log.i("sql", "appid = " + appid + ", result_id=" + result_id);
			    result ++;
			}
			cursor.close();
			DbClose();
		} catch(Exception ex) {
			result = -1;
		}
		return result;
	}
	
	/**
	 * 删除已读的消息
	 * @return
	 * 	true是恰好删除一条消息，否则false
	 */
	public boolean deleteReadedMsg() {
		try {
			db = dbHelper.getWritableDatabase();
			// Removes every message marked read, yet returns true only when exactly one row was
			// removed. Deleting three read rows removes all three and still returns false.
			int result = db.delete(GAMETABLE, IS_READ + " = ?", new String[]{"1"});
			DbClose();
			if(result == 1) {
				return true;
			}
		} catch(Exception ex) {}
		return false;
	}
	
	/**
	 * 清空消息表中的所有消息
	 */
	public boolean deleteAllMsg() {
		int result;
		try {
			db = dbHelper.getWritableDatabase();
			// A null where clause removes every row; an empty table gives 0 and so false.
			result = db.delete(GAMETABLE, null, null);
			DbClose();
			if(result > 0) {
				return true;
			}
		} catch(Exception e) {}
		return false;
	}
	
	/**
	 * 更新数据至已读状态
	 * @param app_id
	 * 	应用id
	 * @param result_id	
	 * 	结果id
	 * @return
	 * 	true是恰好更新一条数据，否则false
	 */
	public boolean updateArenaMsgReaded(String app_id, String result_id) {
		try {
			db = dbHelper.getWritableDatabase();
			ContentValues values = new ContentValues();
			// READED is stored as the string "1"; the integer affinity of is_read turns it back
			// into the number 1.
			values.put(IS_READ, Integer.toString(READED));
			// Marks every msg_type 2 row with this app_id and result_id as read, for all uids
			// because uid is not in the filter. Returns true only when exactly one row changed.
			int result = db.update(GAMETABLE, 
										values, 
										APP_ID + " = ? and " + 
										RESULT_ID + " = ? and " + MSG_TYPE + " = ?", 
										new String[]{app_id, result_id, "2"});
			DbClose();
			if(result == 1) {
				return true;
			}
		} catch(Exception ex) {}
		return false;
	}
	
	/**
	 * 更新数据至已读状态
	 * @param app_id
	 * 	应用id
	 * @param result_id	
	 * 	结果id
	 * @return
	 * 	true更新成功，false更新失败
	 */
	public boolean updateFightMsgReaded(String app_id, String result_id) {
		try {
			db = dbHelper.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put(IS_READ, Integer.toString(READED));
			// Same update for msg_type 4, but any count of one or more changed rows counts as
			// success.
			int result = db.update(GAMETABLE, 
									values, 
									APP_ID + " = ? and " + 
									RESULT_ID + " = ? and " + MSG_TYPE + " = ?", 
									new String[]{app_id, result_id, "4"});
			DbClose();
			if(result >= 1) {
				return true;
			}
		} catch(Exception ex) {}
		return false;
	}
	
	/**
	 * 插入新的游戏对象至列表中
	 * @param bean
	 */
	public boolean insertOrUpdateGameBean(Games bean) {
		ContentValues contentValues = null;
		try {
			// Always adds a new row and never updates an old one, so saving the same game twice
			// leaves two flag-1 rows unless deleteGameList(1) runs first.
			db = dbHelper.getWritableDatabase();
			contentValues = new ContentValues();
			contentValues.put(LIST_GAME_NAME, bean.getApp_name());
			contentValues.put(LIST_GAME_ID, bean.getApp_id());
			contentValues.put(LIST_GAME_TYPE_NAME, bean.getApp_type());
			contentValues.put(LIST_GAME_PLAY_NUM, bean.app_player_nums);
			contentValues.put(LIST_GAME_ICON_URL, bean.getApp_icon());
			contentValues.put(LIST_GAME_ICON_TAG, bean.getApp_icon_tag());
			contentValues.put(LIST_GAME_PLAY_URL, bean.getApp_url());
			contentValues.put(LIST_GAME_BACKGROUND, bean.app_bg);
			contentValues.put(LIST_GAME_PLAY_METHOD, bean.play_method);
			// play_description goes into the game_expired_time column, and queryGameList reads it
			// back from there.
			contentValues.put(LIST_GAME_EXPIRED_TIME, bean.play_description);
			// Flag 1 is what queryGameList and deleteGameList(1) select on.
			contentValues.put(LIST_GAME_FLAG_ID, 1);
			db.insert(LISTTABLE, null, contentValues);
			DbClose();
		} catch(Exception ex) {
			return false;
		}
		return true;
	}
	
	/**
	 * 插入新的搏击赛信息至列表表中
	 * @param bean
	 */
	public boolean insertOrUpdateArenaGameBean(Games bean, String uid) {
		ContentValues contentValues = null;
		boolean result = true;
		try {
			// Adds a flag-2 row tied to uid, holding score, unit and result time; like the general
			// insert, it never updates an existing row.
			db = dbHelper.getWritableDatabase();
			contentValues = new ContentValues();
			contentValues.put(LIST_GAME_NAME, bean.getApp_name());
			contentValues.put(LIST_GAME_ID, bean.getApp_id());
			contentValues.put(LIST_GAME_ICON_URL, bean.getApp_icon());
			contentValues.put(LIST_GAME_PLAY_URL, bean.getApp_url());
			contentValues.put(LIST_GAME_PLAY_SCORE, bean.player_score);
			contentValues.put(LIST_GAME_UNIT, bean.getApp_unit());
			contentValues.put(LIST_GAME_INTEGRAL_GET, bean.integral_get);
			contentValues.put(LIST_GAME_RESULT_TIME, bean.getResult_time());
			contentValues.put(LIST_GAME_RESULT_ID, bean.getResults_id());
			contentValues.put(LIST_GAME_STATE, bean.state);
			contentValues.put(LIST_GAME_FLAG_ID, 2);
			contentValues.put(USER_ID, uid);
			db.insert(LISTTABLE, null, contentValues);
			DbClose();
		} catch(Exception ex) {
			result = false;
		}
		return result;
	}
	
	/**
	 * 插入新的挑战赛消息至列表表中
	 * @param bean
	 */
	public boolean insertOrUpdateFightGameBean(Games bean, String uid) {
		ContentValues contentValues = null;
		boolean result = true;
		try {
			// Adds a flag-3 row tied to uid, holding win and lose counts and challenge time, which
			// are columns the arena insert leaves null.
			db = dbHelper.getWritableDatabase();
			contentValues = new ContentValues();
			contentValues.put(LIST_GAME_NAME, bean.getApp_name());
			contentValues.put(LIST_GAME_ID, bean.getApp_id());
			contentValues.put(LIST_GAME_ICON_URL, bean.getApp_icon());
			contentValues.put(LIST_GAME_PLAY_URL, bean.getApp_url());
			contentValues.put(LIST_GAME_CHANLLENGER_WIN, bean.challenger_win);
			contentValues.put(LIST_GAME_CHANLLENGER_LOSE, bean.challenger_lose);
			contentValues.put(LIST_GAME_INTEGRAL_GET, bean.integral_get);
			contentValues.put(LIST_GAME_CHANLLENGE_TIME, bean.getChallenge_time());
			contentValues.put(LIST_GAME_RESULT_ID, bean.getResults_id());
			contentValues.put(LIST_GAME_STATE, bean.state);
			contentValues.put(LIST_GAME_FLAG_ID, 3);
			contentValues.put(USER_ID, uid);
			db.insert(LISTTABLE, null, contentValues);
			DbClose();
		} catch(Exception ex) {
			result = false;
		}
		return result;
	}
	
	/**
	 * 查询列表游戏信息
	 */
	public ArrayList<Games> queryGameList() {
		ArrayList<Games> list = new ArrayList<Games>();
		try {
			db = dbHelper.getReadableDatabase();
			// Reads back flag-1 rows for all users, with no ORDER BY. If an exception occurs
			// partway, the rows mapped so far are still returned.
			Cursor cursor = db.query(LISTTABLE, null, LIST_GAME_FLAG_ID + " = ?", new String[]{"1"}, null, null, null);
			while(cursor.moveToNext()) {
				Games bean = new Games();
				bean.setApp_id(cursor.getString(cursor.getColumnIndex(LIST_GAME_ID)));
				bean.setApp_name(cursor.getString(cursor.getColumnIndex(LIST_GAME_NAME)));
				bean.setApp_type(cursor.getString(cursor.getColumnIndex(LIST_GAME_TYPE_NAME)));
				bean.setApp_icon(cursor.getString(cursor.getColumnIndex(LIST_GAME_ICON_URL)));
				bean.setApp_icon_tag(cursor.getString(cursor.getColumnIndex(LIST_GAME_ICON_TAG)));
				bean.setApp_url(cursor.getString(cursor.getColumnIndex(LIST_GAME_PLAY_URL)));
				bean.app_player_nums = cursor.getString(cursor.getColumnIndex(LIST_GAME_PLAY_NUM));
				bean.app_bg = cursor.getString(cursor.getColumnIndex(LIST_GAME_BACKGROUND));
				bean.play_method = cursor.getString(cursor.getColumnIndex(LIST_GAME_PLAY_METHOD));
				bean.play_description = cursor.getString(cursor.getColumnIndex(LIST_GAME_EXPIRED_TIME));
				list.add(bean);
			}
			cursor.close();
			DbClose();
		} catch(Exception ex) {}
		return list;
	}
	
	/**
	 * 查询搏击赛游戏列表
	 */
	public ArrayList<Games> queryArenaList(String uid) {
		ArrayList<Games> list = new ArrayList<Games>();
		try {
			db = dbHelper.getReadableDatabase();
			// Selects only the flag-2 rows saved for this uid and maps the score, unit and
			// result-time columns written by insertOrUpdateArenaGameBean.
			Cursor cursor = db.query(LISTTABLE, null, LIST_GAME_FLAG_ID + " = ? and " + USER_ID + " = ?", new String[]{"2", uid}, null, null, null);
			while(cursor.moveToNext()) {
				Games bean = new Games();
				bean.setApp_id(cursor.getString(cursor.getColumnIndex(LIST_GAME_ID)));
				bean.setApp_name(cursor.getString(cursor.getColumnIndex(LIST_GAME_NAME)));
				bean.setApp_icon(cursor.getString(cursor.getColumnIndex(LIST_GAME_ICON_URL)));
				bean.state = cursor.getInt(cursor.getColumnIndex(LIST_GAME_STATE));
				bean.setApp_url(cursor.getString(cursor.getColumnIndex(LIST_GAME_PLAY_URL)));
				bean.player_score = cursor.getString(cursor.getColumnIndex(LIST_GAME_PLAY_SCORE));
				bean.setApp_unit(cursor.getString(cursor.getColumnIndex(LIST_GAME_UNIT)));
				bean.setResult_time(cursor.getString(cursor.getColumnIndex(LIST_GAME_RESULT_TIME)));
				bean.setResult_id(cursor.getString(cursor.getColumnIndex(LIST_GAME_RESULT_ID)));
				bean.integral_get = cursor.getInt(cursor.getColumnIndex(LIST_GAME_INTEGRAL_GET));
				list.add(bean);
			}
			cursor.close();
			DbClose();
		} catch(Exception ex) {}
		return list;
	}
	
	/**
	 * 查询挑战赛游戏列表
	 */
	public ArrayList<Games> queryFightList(String uid) {
		ArrayList<Games> list = new ArrayList<Games>();
		try {
			db = dbHelper.getReadableDatabase();
			// Selects only the flag-3 rows saved for this uid and maps the challenge columns
			// written by insertOrUpdateFightGameBean.
			Cursor cursor = db.query(LISTTABLE, null, LIST_GAME_FLAG_ID + " = ? and " + USER_ID + " = ?", new String[]{"3", uid}, null, null, null);
			while(cursor.moveToNext()) {
				Games bean = new Games();
				bean.setApp_id(cursor.getString(cursor.getColumnIndex(LIST_GAME_ID)));
				bean.setApp_name(cursor.getString(cursor.getColumnIndex(LIST_GAME_NAME)));
				bean.setApp_icon(cursor.getString(cursor.getColumnIndex(LIST_GAME_ICON_URL)));
				bean.state = cursor.getInt(cursor.getColumnIndex(LIST_GAME_STATE));
				bean.setApp_url(cursor.getString(cursor.getColumnIndex(LIST_GAME_PLAY_URL)));
				bean.challenger_win = cursor.getInt(cursor.getColumnIndex(LIST_GAME_CHANLLENGER_WIN));
				bean.challenger_lose = cursor.getInt(cursor.getColumnIndex(LIST_GAME_CHANLLENGER_LOSE));
				bean.setChallenge_time(cursor.getString(cursor.getColumnIndex(LIST_GAME_CHANLLENGE_TIME)));
				bean.setResult_id(cursor.getString(cursor.getColumnIndex(LIST_GAME_RESULT_ID)));
				bean.integral_get = cursor.getInt(cursor.getColumnIndex(LIST_GAME_INTEGRAL_GET));
				list.add(bean);
			}
			cursor.close();
			DbClose();
		} catch(Exception ex) {}
		return list;
	}
	
	/**
	 * 清除游戏列表
	 */
	public boolean deleteGameList(int flag) {
		try {
			db = dbHelper.getWritableDatabase();
			// Deletes rows by flag across all users; for example, flag 2 clears every user's arena
			// list. Returns false when no row matched.
			int rows = db.delete(LISTTABLE, LIST_GAME_FLAG_ID + " = ?", new String[]{flag + ""});
			DbClose();
			if(rows > 0) {
				return true;
			}
		} catch(Exception ex) {}
		return false;
	}
	
	/**
	 * 清除消息表和游戏列表缓存
	 */
	public void deleteCacheAll() {
		try {
			// dropOffTable leaves db open, so the close happens here. Any failure, including one
			// thrown by dropOffTable, is ignored.
			dropOffTable();
			DbClose();
		} catch(Exception ex) {}
	}
	
	/**
	 * 删除所有消息
	 */
	public void deleteMsgAll() {
		try {
			// Empties the message table with raw SQL; unlike deleteAllMsg, it reports neither how
			// many rows went nor whether it worked.
			db = dbHelper.getReadableDatabase();
			String delMsgSql = "delete from " + GAMETABLE;
			db.execSQL(delMsgSql);
			DbClose();
		} catch(Exception ex) {}
	}
	
	/**
	 * Closes the handle most recently stored in db; each caller assigns db just before calling
	 * this.
	 */
	private void DbClose() {
		db.close();
	}
	
	/**
	 * Deletes every row from both tables but keeps the tables themselves. Exceptions are not
	 * caught here, and db stays open for the caller to close, as deleteCacheAll does.
	 */
	public void dropOffTable() {
		db = dbHelper.getReadableDatabase();
		String delMsgSql = "delete from " + GAMETABLE;
		db.execSQL(delMsgSql);
		
		String delListSql = "delete from " + LISTTABLE;
		db.execSQL(delListSql);
	}
}

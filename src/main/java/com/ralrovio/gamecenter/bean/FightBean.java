/*
 * Plain data holder for one record with app id, result id, message type, is_read flag, player name
 * and score, time and uid. The fields are public and are also exposed through getters, with no
 * setters or checks.
 */
package com.ralrovio.gamecenter.bean;

public class FightBean {

	public String app_id;

	public String result_id;

	public String msg_type;

	public int is_read;

	public String player_name;

	public String player_score;

	public String time;

	public String uid;

	public String getApp_id() {
		return app_id;
	}

	public String getResult_id() {
		return result_id;
	}

	public String getMsg_type() {
		return msg_type;
	}

	public int getIs_read() {
		return is_read;
	}

	public String getPlayer_name() {
		return player_name;
	}

	public String getPlayer_score() {
		return player_score;
	}

	public String getTime() {
		return time;
	}

	public String getUid() {
		return uid;
	}
}

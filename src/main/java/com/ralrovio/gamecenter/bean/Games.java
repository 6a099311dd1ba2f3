/*
 * Holds one game record as Gson reads it from a server answer. Response uses it for the games,
 * rings and player_result arrays and for the single leitai and game entries, so any one object has
 * only the keys its endpoint sent. Gson matches fields by their exact names, so renaming a field
 * silently stops it from being filled. The fields are public, and the accessors below cover only
 * some of them.
 */
package com.ralrovio.gamecenter.bean;

import com.google.gson.annotations.Expose;

public class Games {

	@Expose
	public String app_id;

	@Expose
	public String app_name;

	@Expose
	public String app_type;

	@Expose
	public String app_icon;

	@Expose
	public String app_icon_tag;

	@Expose
	public String app_url;

	@Expose
	public String app_player_nums;

	@Expose
	public String app_author;

	@Expose
	public String play_description;

	@Expose
	public String play_method;

	@Expose
	public String app_bg;

	/**
	 * Parsed as a double. A missing key leaves 0.0.
	 */
	@Expose
	public double max_score;

	@Expose
	public String results_id;

	@Expose
	public String leitai_url;

	@Expose
	public String user_id;

	@Expose
	public String nick;

	@Expose
	public String avatar;

	/**
	 * Unlike max_score and leizhu_score, this score is held as a String, so no numeric conversion
	 * happens when it is parsed.
	 */
	@Expose
	public String player_score;

	@Expose
	public String app_unit;

	@Expose
	public String result_time;

	@Expose
	public String end_time;

	/**
	 * For this and the other int fields, a missing key leaves 0, which cannot be told apart from a
	 * real 0.
	 */
	@Expose
	public int state;

	@Expose
	public int challenge_state;

	@Expose
	public int challenge_nums;

	@Expose
	public int integral_base;

	@Expose
	public int integral;

	@Expose
	public int integral_get;

	@Expose
	public double leizhu_score;

	@Expose
	public int win_user;

	@Expose
	public int lose_user;

	@Expose
	public String grade_description;

	@Expose
	public String leizhu_honor;

	@Expose
	public String play_url;

	@Expose
	public String invite_url;

	@Expose
	public String play_other_url;

	@Expose
	public int challenger_win;

	@Expose
	public int challenger_lose;

	@Expose
	public String challenge_time;

	/**
	 * A long, matching the type of uid in User and Player.
	 */
	@Expose
	public long uid;

	/**
	 * win, lose, allingetral and challenge_pm share their names and types with Player's fields, so
	 * the same JSON keys fill either class.
	 */
	@Expose
	public int win;

	@Expose
	public int lose;

	@Expose
	public int allingetral;

	@Expose
	public int challenge_pm;

	/**
	 * The plain accessors only return or assign the public field. Fields without accessors are
	 * read or written directly.
	 */
	public String getApp_id() {
		return app_id;
	}

	public void setApp_id(String app_id) {
		this.app_id = app_id;
	}

	public String getApp_name() {
		return app_name;
	}

	public void setApp_name(String app_name) {
		this.app_name = app_name;
	}

	public String getApp_type() {
		return app_type;
	}

	public void setApp_type(String app_type) {
		this.app_type = app_type;
	}

	public String getApp_icon() {
		return app_icon;
	}

	public void setApp_icon(String app_icon) {
		this.app_icon = app_icon;
	}

	public String getApp_icon_tag() {
		return app_icon_tag;
	}

	public void setApp_icon_tag(String app_icon_tag) {
		this.app_icon_tag = app_icon_tag;
	}

	public String getApp_url() {
		return app_url;
	}

	public void setApp_url(String app_url) {
		this.app_url = app_url;
	}

	public double getMax_score() {
		return max_score;
	}

	public String getResults_id() {
		return results_id;
	}

	/**
	 * Writes results_id even though the method's name lacks the "s", so search for both spellings
	 * when tracing this field.
	 */
	public void setResult_id(String results_id) {
		this.results_id = results_id;
	}

	public String getLeitai_url() {
		return leitai_url;
	}

	public String getApp_unit() {
		return app_unit;
	}

	public void setApp_unit(String app_unit) {
		this.app_unit = app_unit;
	}

	public String getResult_time() {
		return result_time;
	}

	public void setResult_time(String result_time) {
		this.result_time = result_time;
	}

	public String getEnd_time() {
		return end_time;
	}

	public int getState() {
		return state;
	}

	public int getChallenge_state() {
		return challenge_state;
	}

	public int getChallenge_nums() {
		return challenge_nums;
	}

	public int getIntegral_base() {
		return integral_base;
	}

	public int getIntegral() {
		return integral;
	}

	public int getIntegral_get() {
		return integral_get;
	}

	public double getLeizhu_score() {
		return leizhu_score;
	}

	public int getWin_user() {
		return win_user;
	}

	public int getLose_user() {
		return lose_user;
	}

	public String getGrade_description() {
		return grade_description;
	}

	public String getLeizhu_honor() {
		return leizhu_honor;
	}

	public String getPlay_url() {
		return play_url;
	}

	public String getInvite_url() {
		return invite_url;
	}

	public String getPlay_other_url() {
		return play_other_url;
	}

	public String getChallenge_time() {
		return challenge_time;
	}

	public void setChallenge_time(String challenge_time) {
		this.challenge_time = challenge_time;
	}

	public int getAllingetral() {
		return allingetral;
	}
}

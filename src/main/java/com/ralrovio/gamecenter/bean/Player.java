/*
 * Player statistics parsed from a server answer, used by Response for leizhu and player. Gson
 * fills the public fields by their exact names, and there are getters for all fields except uid.
 */
package com.ralrovio.gamecenter.bean;

import com.google.gson.annotations.Expose;

public class Player {

	@Expose
	public long uid;

	@Expose
	public String nick;

	@Expose
	public String avatar;

	@Expose
	public int win;

	@Expose
	public int lose;

	@Expose
	public int allingetral;

	@Expose
	public int challenge_pm;

	@Expose
	public int totalchallenge;

	/**
	 * A double, so a missing key leaves 0.0, while the int counters left out leave 0.
	 */
	@Expose
	public double max_score;

	@Expose
	public String player_honor;

	public String getNick() {
		return nick;
	}

	public String getAvatar() {
		return avatar;
	}

	public int getWin() {
		return win;
	}

	public int getLose() {
		return lose;
	}

	public int getAllingetral() {
		return allingetral;
	}

	public int getChallenge_pm() {
		return challenge_pm;
	}

	public int getTotalchallenge() {
		return totalchallenge;
	}

	public double getMax_score() {
		return max_score;
	}

	public String getPlayer_honor() {
		return player_honor;
	}
}

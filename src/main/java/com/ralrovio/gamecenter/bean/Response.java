/*
 * Payload of a server answer, wrapped by ResponseBean. Each endpoint fills only the fields it
 * sends and the rest stay null, so callers must null-check whatever part they read. Game data
 * comes either as arrays (games, rings, player_result) or as single records (leitai, game), with
 * PageInfo alongside lists.
 */
package com.ralrovio.gamecenter.bean;

import com.google.gson.annotations.Expose;

public class Response {

	@Expose
	public User user;

	@Expose
	public Other other;

	@Expose
	public Games[] games;

	@Expose
	public Games[] rings;

	@Expose
	public PageInfo pageinfo;

	@Expose
	public Games leitai;

	@Expose
	public Player leizhu;

	@Expose
	public Games game;

	@Expose
	public Player player;

	@Expose
	public Games[] player_result;

	@Expose
	public PageInfo player_result_page_info;

	@Expose
	public Attachment attachment;

	@Expose
	public PintuImage[] pintu_imgs;

	public User getUser() {
		return user;
	}

	public Games[] getGames() {
		return games;
	}

	public Games getLeitai() {
		return leitai;
	}

	public Player getLeizhu() {
		return leizhu;
	}

	public Games getGame() {
		return game;
	}

	public Player getPlayer() {
		return player;
	}

	public Games[] getPlayer_result() {
		return player_result;
	}

	public PintuImage[] getPintu_imgs() {
		return pintu_imgs;
	}

	/**
	 * Two extra values, register_reward and its text form.
	 */
	public static class Other {

		@Expose
		public int register_reward;

		@Expose
		public String register_reward_txt;

		public int getRegister_reward() {
			return register_reward;
		}

		public String getRegister_reward_txt() {
			return register_reward_txt;
		}
	}

	/**
	 * Invite texts and an address sent alongside the response.
	 */
	public static class Attachment {

		@Expose
		public String invite_tips;

		@Expose
		public String invite_end_tips;

		@Expose
		public String invite_end_url;

		public String getInvite_tips() {
			return invite_tips;
		}

		public String getInvite_end_tips() {
			return invite_end_tips;
		}

		public String getInvite_end_url() {
			return invite_end_url;
		}
	}
}

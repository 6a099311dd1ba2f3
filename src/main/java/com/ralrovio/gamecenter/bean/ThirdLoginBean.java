/*
 * Holds five strings (type, openid, token_key, nick, head_url) in private fields with getters and
 * setters. Because there are no @Expose marks, a Gson that only reads exposed fields would skip
 * all of them.
 */
package com.ralrovio.gamecenter.bean;

public class ThirdLoginBean {

	private String type;

	private String openid;

	private String token_key;

	private String nick;

	private String head_url;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getOpenid() {
		return openid;
	}

	public void setOpenid(String openid) {
		this.openid = openid;
	}

	public String getToken_key() {
		return token_key;
	}

	public void setToken_key(String token_key) {
		this.token_key = token_key;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public String getHead_url() {
		return head_url;
	}

	public void setHead_url(String head_url) {
		this.head_url = head_url;
	}
}

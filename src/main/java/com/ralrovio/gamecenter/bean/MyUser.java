/*
 * Holds a user's email, password and nickname in private fields with getters and setters. It has
 * no @Expose marks, unlike the parsed beans.
 */
package com.ralrovio.gamecenter.bean;

public class MyUser {

	private String user_email;

	private String user_pass;

	private String user_nick;

	public String getUser_email() {
		return user_email;
	}

	public void setUser_email(String user_email) {
		this.user_email = user_email;
	}

	public String getUser_pass() {
		return user_pass;
	}

	public void setUser_pass(String user_pass) {
		this.user_pass = user_pass;
	}

	public String getUser_nick() {
		return user_nick;
	}

	public void setUser_nick(String user_nick) {
		this.user_nick = user_nick;
	}
}

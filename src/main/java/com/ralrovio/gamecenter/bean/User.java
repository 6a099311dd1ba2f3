/*
 * User parsed from a server answer. TestServer reads its token and passes the whole object to
 * Constants.storeUidData.
 */
package com.ralrovio.gamecenter.bean;

import com.google.gson.annotations.Expose;

public class User {

	@Expose
	public long uid;

	@Expose
	public String token;

	@Expose
	public String nick;

	@Expose
	public String avatar;

	@Expose
	public String email;

	public long getUid() {
		return uid;
	}

	public String getToken() {
		return token;
	}
}

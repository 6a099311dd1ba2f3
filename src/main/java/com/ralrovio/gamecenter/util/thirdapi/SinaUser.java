/*
 * Parses a users/show response into a nickname and a large avatar address.
 */
package com.ralrovio.gamecenter.util.thirdapi;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新浪微博用户信息(users/show 的返回)
 */
public class SinaUser {
	/** 用户昵称 */
	public String screen_name;
	/** 用户大头像地址 */
	public String avatar_large;

	public static SinaUser parse(String jsonString) {
		// Empty or non-JSON input gives null, so callers must check the result; missing fields
		// become empty strings, not null.
		if (TextUtils.isEmpty(jsonString))
			return null;
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			SinaUser user = new SinaUser();
			user.screen_name = jsonObject.optString("screen_name", "");
			user.avatar_large = jsonObject.optString("avatar_large", "");
			return user;
		} catch (JSONException e) {
			return null;
		}
	}
}

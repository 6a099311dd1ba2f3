/*
 * Fetches one Weibo user's profile by uid with a GET and reports the result through StatusesAPI's
 * shared handler.
 */
package com.ralrovio.gamecenter.util.thirdapi;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.net.RequestListener;

/**
 * 新浪微博开放接口:读取用户信息(users/show),地址见 StatusesAPI.API_SERVER
 */
public class SinaUsersAPI {
	private Oauth2AccessToken mAccessToken;

	public SinaUsersAPI(Oauth2AccessToken accessToken) {
		mAccessToken = accessToken;
	}

	/**
	 * 根据用户 ID 获取用户信息
	 */
	public void show(long uid, RequestListener listener) {
		RequestParams params = new RequestParams();
		// The token is read when the request is made, so the token passed to the constructor must
		// be non-null by then.
		params.put("access_token", mAccessToken.getToken());
		params.put("uid", String.valueOf(uid));
		new AsyncHttpClient().get(StatusesAPI.API_SERVER + "/users/show.json", params, StatusesAPI.handler(listener));
	}
}

package com.ralrovio.gamecenter.util.thirdapi;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.net.RequestListener;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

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
		String token;
		try {
			token = URLEncoder.encode(mAccessToken.getToken(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		StatusesAPI.request(StatusesAPI.API_SERVER + "/users/show.json?access_token=" + token + "&uid=" + uid,
				null, null, listener);
	}
}

/*
 * Runs Tencent Weibo's browser login inside a WebView. It opens the authorize page asking for a
 * token and waits for the page to navigate to the redirect address. It then reads the token fields
 * from that address's fragment and stores them with the SDK's Util. getModel later rebuilds an
 * account from the stored token and open id, and TencentWeiboAPI reads the stored CLIENT_ID.
 */
package com.ralrovio.gamecenter.util.thirdapi;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tencent.weibo.sdk.android.api.util.Util;
import com.tencent.weibo.sdk.android.model.AccountModel;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 腾讯微博网页授权(OAuth2 implicit grant):授权成功后保存 token,
 * 返回 RESULT_OK,extra "hasWeiboUser" 为 1(成功)或 0(失败)
 */
public class TencentAuthorize extends Activity {
	public static String AUTHORIZE_URL = "https://open.t.qq.com/cgi-bin/oauth2/authorize";
	public static String CLIENT_ID = "0";
	public static String REDIRECT_URI = "http://www.tencent.com/";

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webView = new WebView(this);
		setContentView(webView);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true keeps the WebView from loading the redirect address; any other
				// address loads normally.
				if (url.startsWith(REDIRECT_URI)) {
					authorized(url);
					return true;
				}
				return false;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// A second catch for the redirect, made when loading starts; stopLoading keeps
				// that page from showing.
				if (url.startsWith(REDIRECT_URI)) {
					view.stopLoading();
					authorized(url);
					return;
				}
				super.onPageStarted(view, url, favicon);
			}
		});
		webView.loadUrl(AUTHORIZE_URL + "?client_id=" + CLIENT_ID + "&response_type=token&redirect_uri="
				+ encode(REDIRECT_URI));
	}

	/**
	 * 解析回调地址 # 之后的 access_token,expires_in,openid,openkey,nick 并保存
	 */
	private void authorized(String url) {
		// Both hooks can fire for one redirect; once finish has run, isFinishing is true and the
		// second call does nothing.
		if (isFinishing())
			return;
		Map<String, String> values = new HashMap<String, String>();
		int index = url.indexOf('#');
		if (index >= 0) {
			for (String pair : url.substring(index + 1).split("&")) {
				int eq = pair.indexOf('=');
				// Pairs without = or with an empty name are skipped, and values are URL-decoded;
				// for example, the fragment access_token=ab&nick=a%20b gives access_token ab and
				// nick a b.
				if (eq > 0)
					values.put(pair.substring(0, eq), decode(pair.substring(eq + 1)));
			}
		}
		String accessToken = values.get("access_token");
		int hasWeiboUser = 0;
		// With no token, nothing is saved and the extra is 0, but the result is still RESULT_OK;
		// leaving with Back instead keeps the default RESULT_CANCELED.
		if (!TextUtils.isEmpty(accessToken)) {
			Context context = getApplicationContext();
			Util.saveSharePersistent(context, "ACCESS_TOKEN", accessToken);
			Util.saveSharePersistent(context, "EXPIRES_IN", values.get("expires_in"));
			Util.saveSharePersistent(context, "OPEN_ID", values.get("openid"));
			Util.saveSharePersistent(context, "OPEN_KEY", values.get("openkey"));
			Util.saveSharePersistent(context, "NICK", values.get("nick"));
			Util.saveSharePersistent(context, "CLIENT_ID", CLIENT_ID);
			// Stored in seconds, not milliseconds.
			Util.saveSharePersistent(context, "AUTHORIZETIME", String.valueOf(System.currentTimeMillis() / 1000l));
			hasWeiboUser = 1;
		}
		Intent intent = new Intent();
		intent.putExtra("hasWeiboUser", hasWeiboUser);
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * 由保存的授权信息得到腾讯微博账号
	 */
	public static AccountModel getModel(Context context) {
		AccountModel account = new AccountModel(Util.getSharePersistent(context, "ACCESS_TOKEN"));
		account.setOpenID(Util.getSharePersistent(context, "OPEN_ID"));
		return account;
	}

	private static String encode(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Java always supports UTF-8, so this is not expected to happen.
			throw new IllegalStateException(e);
		}
	}

	private static String decode(String value) {
		try {
			return URLDecoder.decode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}

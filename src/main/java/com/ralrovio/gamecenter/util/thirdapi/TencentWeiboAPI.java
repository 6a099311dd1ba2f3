package com.ralrovio.gamecenter.util.thirdapi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.weibo.sdk.android.api.util.Util;
import com.tencent.weibo.sdk.android.model.AccountModel;
import com.tencent.weibo.sdk.android.model.ModelResult;
import com.tencent.weibo.sdk.android.network.HttpCallback;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 腾讯微博开放接口:发布一条带网络图片的微博(t/add_pic_url)
 */
public class TencentWeiboAPI {
	/** 腾讯微博开放接口地址 */
	public static String API_SERVER = "https://open.t.qq.com/api";

	private AccountModel mAccount;

	public TencentWeiboAPI(AccountModel account) {
		mAccount = account;
	}

	/**
	 * 结果在主线程交给 callback:ModelResult 的 isSuccess 为 ret==0,error_message 为 msg,obj 为返回内容
	 */
	public void addPicUrl(Context context, String content, String format, double longitude, double latitude,
			String picUrl, int syncflag, int compatibleflag, final HttpCallback callback, Class<?> voClass,
			int resultType) {
		final String body;
		try {
			body = "oauth_consumer_key=" + encode(Util.getSharePersistent(context, "CLIENT_ID"))
					+ "&access_token=" + encode(mAccount.getAccessToken())
					+ "&openid=" + encode(mAccount.getOpenID())
					+ "&clientip=127.0.0.1&oauth_version=2.a&scope=all"
					+ "&format=" + encode(format)
					+ "&content=" + encode(content)
					+ "&pic_url=" + encode(picUrl)
					+ "&longitude=" + longitude
					+ "&latitude=" + latitude
					+ "&syncflag=" + syncflag
					+ "&compatibleflag=" + compatibleflag;
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		new Thread() {
			@Override
			public void run() {
				final ModelResult result = new ModelResult();
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(API_SERVER + "/t/add_pic_url").openConnection();
					conn.setConnectTimeout(15000);
					conn.setReadTimeout(30000);
					conn.setDoOutput(true);
					conn.setRequestMethod("POST");
					conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
					byte[] bytes = body.getBytes("UTF-8");
					conn.setFixedLengthStreamingMode(bytes.length);
					OutputStream out = conn.getOutputStream();
					out.write(bytes);
					out.close();
					int code = conn.getResponseCode();
					if (code != HttpURLConnection.HTTP_OK)
						throw new IOException("HTTP " + code);
					String response = StatusesAPI.readAll(conn.getInputStream());
					conn.disconnect();
					JSONObject json = new JSONObject(response);
					result.setSuccess(json.optInt("ret", -1) == 0);
					result.setError_message(json.optString("msg"));
					result.setObj(response);
				} catch (IOException e) {
					result.setError_message(e.toString());
				} catch (JSONException e) {
					result.setError_message(e.toString());
				}
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						callback.onResult(result);
					}
				});
			}
		}.start();
	}

	private static String encode(String value) throws UnsupportedEncodingException {
		return value == null ? "" : URLEncoder.encode(value, "UTF-8");
	}
}

/*
 * Posts a status with an attached picture to the Weibo API and turns the asynchronous HTTP outcome
 * into RequestListener calls. SinaUsersAPI reuses the same handler and server address, which is
 * read at each call.
 */
package com.ralrovio.gamecenter.util.thirdapi;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.apache.http.Header;

/**
 * 新浪微博开放接口:发布带图片的微博(statuses/upload)
 */
public class StatusesAPI {
	/** 新浪微博开放接口地址 */
	public static String API_SERVER = "https://api.weibo.com/2";

	private Oauth2AccessToken mAccessToken;

	public StatusesAPI(Oauth2AccessToken accessToken) {
		mAccessToken = accessToken;
	}

	/**
	 * 发布一条带图片的微博
	 * @param content 微博内容
	 * @param bitmap 图片
	 * @param lat 纬度,可为空
	 * @param lon 经度,可为空
	 */
	public void upload(String content, Bitmap bitmap, String lat, String lon, RequestListener listener) {
		RequestParams params = new RequestParams();
		params.put("access_token", mAccessToken.getToken());
		params.put("status", content);
		// Empty or null coordinates are left out of the request rather than sent blank.
		if (!TextUtils.isEmpty(lat))
			params.put("lat", lat);
		if (!TextUtils.isEmpty(lon))
			params.put("long", lon);
		ByteArrayOutputStream pic = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value 100 is ignored; the whole encoded image is held in
		// memory as bytes.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, pic);
		// Sent as a file part named pic, which makes the request multipart.
		params.put("pic", new ByteArrayInputStream(pic.toByteArray()), "pic.png", "image/png");
		new AsyncHttpClient().post(API_SERVER + "/statuses/upload.json", params, handler(listener));
	}

	/**
	 * 接口的结果在主线程交给 listener:成功时 onComplete(返回内容),失败时 onWeiboException(错误返回内容或异常信息)
	 */
	static AsyncHttpResponseHandler handler(final RequestListener listener) {
		return new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				// The body is decoded with the platform's default charset.
				listener.onComplete(new String(response));
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable e) {
				// An error body is preferred over the exception text; with neither, the message is
				// the string null.
				listener.onWeiboException(new WeiboException(response != null && response.length > 0
						? new String(response) : String.valueOf(e)));
			}
		};
	}
}

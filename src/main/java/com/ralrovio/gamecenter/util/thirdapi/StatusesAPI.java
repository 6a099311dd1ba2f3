package com.ralrovio.gamecenter.util.thirdapi;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 新浪微博开放接口:发布带图片的微博(statuses/upload)
 */
public class StatusesAPI {
	/** 新浪微博开放接口地址 */
	public static String API_SERVER = "https://api.weibo.com/2";
	private static final String BOUNDARY = "----WeiboFormBoundary7MA4YWxkTrZu0gW";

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
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		try {
			writeField(body, "access_token", mAccessToken.getToken());
			writeField(body, "status", content);
			if (!TextUtils.isEmpty(lat))
				writeField(body, "lat", lat);
			if (!TextUtils.isEmpty(lon))
				writeField(body, "long", lon);
			body.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"pic\"; filename=\"pic.png\"\r\n"
					+ "Content-Type: image/png\r\n\r\n").getBytes("UTF-8"));
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, body);
			body.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
		} catch (IOException e) {
			listener.onWeiboException(new WeiboException(e.toString()));
			return;
		}
		request(API_SERVER + "/statuses/upload.json", "multipart/form-data; boundary=" + BOUNDARY,
				body.toByteArray(), listener);
	}

	private static void writeField(OutputStream out, String name, String value) throws IOException {
		out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + name + "\"\r\n\r\n"
				+ value + "\r\n").getBytes("UTF-8"));
	}

	/**
	 * 在后台线程请求接口(body 为空时 GET,否则 POST),结果在主线程交给 listener:
	 * 成功时 onComplete(返回内容),失败时 onWeiboException(错误返回内容或异常信息)
	 */
	static void request(final String url, final String contentType, final byte[] body,
			final RequestListener listener) {
		new Thread() {
			@Override
			public void run() {
				String response = null;
				WeiboException error = null;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(15000);
					conn.setReadTimeout(30000);
					if (body != null) {
						conn.setDoOutput(true);
						conn.setRequestMethod("POST");
						conn.setRequestProperty("Content-Type", contentType);
						conn.setFixedLengthStreamingMode(body.length);
						OutputStream out = conn.getOutputStream();
						out.write(body);
						out.close();
					}
					int code = conn.getResponseCode();
					if (code == HttpURLConnection.HTTP_OK) {
						response = readAll(conn.getInputStream());
					} else {
						InputStream errorStream = conn.getErrorStream();
						String message = errorStream == null ? "" : readAll(errorStream);
						error = new WeiboException(TextUtils.isEmpty(message) ? "HTTP " + code : message);
					}
					conn.disconnect();
				} catch (IOException e) {
					error = new WeiboException(e.toString());
				}
				final String result = response;
				final WeiboException exception = error;
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if (exception == null)
							listener.onComplete(result);
						else
							listener.onWeiboException(exception);
					}
				});
			}
		}.start();
	}

	static String readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		in.close();
		return out.toString("UTF-8");
	}
}

/*
 * Posts a Tencent Weibo status that links a picture by its address. The request is signed with the
 * stored account and the CLIENT_ID that TencentAuthorize saved, and the outcome is reported as a
 * ModelResult.
 */
package com.ralrovio.gamecenter.util.thirdapi;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tencent.weibo.sdk.android.api.util.Util;
import com.tencent.weibo.sdk.android.model.AccountModel;
import com.tencent.weibo.sdk.android.model.ModelResult;
import com.tencent.weibo.sdk.android.network.HttpCallback;

import org.apache.http.Header;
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
		RequestParams params = new RequestParams();
		// Read from storage, where TencentAuthorize saves it after a successful login.
		params.put("oauth_consumer_key", Util.getSharePersistent(context, "CLIENT_ID"));
		params.put("access_token", mAccount.getAccessToken());
		params.put("openid", mAccount.getOpenID());
		params.put("clientip", "127.0.0.1");
		params.put("oauth_version", "2.a");
		params.put("scope", "all");
		params.put("format", format);
		params.put("content", content);
		params.put("pic_url", picUrl);
		// Doubles are sent in their Java string form; for example, 116.4 is sent as 116.4 and 0 as
		// 0.0.
		params.put("longitude", String.valueOf(longitude));
		params.put("latitude", String.valueOf(latitude));
		params.put("syncflag", String.valueOf(syncflag));
		params.put("compatibleflag", String.valueOf(compatibleflag));
		new AsyncHttpClient().post(API_SERVER + "/t/add_pic_url", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				ModelResult result = new ModelResult();
				String answer = new String(response);
				try {
					JSONObject json = new JSONObject(answer);
					// A body without ret counts as a failure through the -1 default; obj keeps the
					// raw text for the caller.
					result.setSuccess(json.optInt("ret", -1) == 0);
					result.setError_message(json.optString("msg"));
					result.setObj(answer);
				} catch (JSONException e) {
					// A body that is not JSON gives the parse exception's text as the message and
					// leaves obj unset.
					result.setError_message(e.toString());
				}
				callback.onResult(result);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable e) {
				ModelResult result = new ModelResult();
				// On an HTTP failure only the exception text is reported; the response body is not
				// read.
				result.setError_message(String.valueOf(e));
				callback.onResult(result);
			}
		});
	}
}

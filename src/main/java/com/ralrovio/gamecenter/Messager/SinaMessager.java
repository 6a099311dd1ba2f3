/*
 * Signs in to Weibo and shares a text message with the app_share image. A caller checks authSina
 * for a stored valid token, or calls initHelper to start SSO authorization and gets the SsoHandler
 * back (also reachable through getSsoHandler). On a valid token, AuthListener stores it with
 * AccessTokenKeeper and shares. If the Weibo app is installed, the share goes through a
 * multi-message request; otherwise it uploads directly with StatusesAPI. The token and handler are
 * static, so every caller sees the ones set last. A failed, cancelled or failing authorization
 * finishes the passed activity.
 */
package com.ralrovio.gamecenter.Messager;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.ralrovio.gamecenter.R;
import com.ralrovio.gamecenter.util.AccessTokenKeeper;
import com.ralrovio.gamecenter.util.thirdapi.StatusesAPI;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

public class SinaMessager {
	/**
	 * Created on the first getInstance call and reused after that.
	 */
	private static SinaMessager instance;
	private WeiboAuth mWeiboAuth;
	/**
	 * Holds whichever token authSina read or onComplete parsed last, and is null before either
	 * runs.
	 */
	private static Oauth2AccessToken mAccessToken;
	private static SsoHandler mSsoHandler;

	public static Oauth2AccessToken getAccessToken() {
		return mAccessToken;
	}

	public static SinaMessager getInstance() {
		if (instance == null) {
			instance = new SinaMessager();
		}
		return instance;
	}

	public SsoHandler initHelper(Activity mContext, String sendMsg,
			String picStr) {
		// 创建微博实例
		mWeiboAuth = new WeiboAuth(mContext, "YOUR_SINA_APP_KEY",
				"https://api.weibo.com/oauth2/default.html",
				"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");

		// SSO 授权
		mSsoHandler = new SsoHandler(mContext, mWeiboAuth);
		// The listener captures the activity and message, so the share after authorization uses
		// the text given here.
		mSsoHandler
				.authorize(new AuthListener(mContext, sendMsg));

		return mSsoHandler;
	}

	public static SsoHandler getSsoHandler() {
		return mSsoHandler;
	}

	public boolean authSina(Activity mContext) {
		mAccessToken = AccessTokenKeeper.readAccessToken(mContext);
		// Also replaces the shared token with the stored one, so getAccessToken reflects this
		// check.
		return mAccessToken.isSessionValid();
	}

	class AuthListener implements WeiboAuthListener {
		private String mSendMsg;
		private Activity mContext;

		public AuthListener(Activity mContext, String sendMsg) {
			this.mContext = mContext;
			mSendMsg = sendMsg;
		}

		@Override
		public void onComplete(Bundle values) {
			// An invalid parsed token takes the else branch, which reports failure with any
			// returned code and then closes the activity.
			mAccessToken = Oauth2AccessToken.parseAccessToken(values);
			if (mAccessToken.isSessionValid()) {
				Toast.makeText(mContext, "授权成功", Toast.LENGTH_SHORT).show();
				// The token is written before sharing because the upload path reads it back from
				// AccessTokenKeeper, not from the shared field.
				AccessTokenKeeper.writeAccessToken(mContext, mAccessToken);
				sendMultiMessage(mContext);
			} else {
				String code = values.getString("code");
				String message = "";
				if (!TextUtils.isEmpty(code)) {
					// For a code of abc, the toast text ends with a new line and then "Obtained
					// the code: abc".
					message = message + "\nObtained the code: " + code;
				}
				Toast.makeText(mContext, mContext.getString(R.string.auth_failed) + message, Toast.LENGTH_SHORT).show();
				mContext.finish();
			}
		}

		@Override
		public void onCancel() {
			mContext.finish();
		}

		@Override
		public void onWeiboException(WeiboException e) {
			mContext.finish();
			Toast.makeText(mContext, "异常！", Toast.LENGTH_SHORT).show();
		}

		/**
		 * 创建文本消息对象。
		 * 
		 * @return 文本消息对象。
		 */
		private TextObject getTextObj() {
			TextObject textObject = new TextObject();
			textObject.text = mSendMsg;
			return textObject;
		}

		private void sendMultiMessage(final Context mContext) {
			IWeiboShareAPI mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(
					mContext, "YOUR_SINA_APP_KEY");

			// Without the Weibo app no share screen can be opened, so the message and image are
			// posted through the HTTP API instead.
			if (!mWeiboShareAPI.isWeiboAppInstalled()) {
				Oauth2AccessToken accessToken = AccessTokenKeeper
						.readAccessToken(mContext);
				StatusesAPI statusesAPI = new StatusesAPI(accessToken);

				Bitmap bm = BitmapFactory.decodeResource(
						mContext.getResources(), R.drawable.app_share);
				statusesAPI.upload(mSendMsg, bm, null, null,
						new RequestListener() {

							@Override
							public void onComplete(String response) {

								if (!TextUtils.isEmpty(response)) {
									// Only a response beginning with a created_at JSON field
									// counts as success. Any other non-empty response is shown
									// raw, and an empty one shows nothing.
									if (response.startsWith("{\"created_at\"")) {
										Toast.makeText(mContext, "新浪微博分享成功",
												Toast.LENGTH_SHORT).show();
									} else {
										Toast.makeText(mContext, response,
												Toast.LENGTH_LONG).show();
									}
								}
							}

							@Override
							public void onWeiboException(WeiboException e) {
								Toast.makeText(mContext, "新浪微博分享失败",
										Toast.LENGTH_SHORT).show();
							}

						});

			} else {
				// 1. 初始化微博的分享消息
				WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
				weiboMessage.textObject = getTextObj();
				weiboMessage.imageObject = getImageObj(mContext);

				// 2. 初始化从第三方到微博的消息请求
				SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
				// 用transaction唯一标识一个请求
				request.transaction = String.valueOf(System.currentTimeMillis());
				request.multiMessage = weiboMessage;
				// 3. 发送请求消息到微博，唤起微博分享界面
				mWeiboShareAPI.sendRequest(request);
			}
		}

		/**
		 * 创建图片消息对象。
		 * 
		 * @return 图片消息对象。
		 */
		private ImageObject getImageObj(Context mContext) {
			ImageObject imageObject = new ImageObject();
			// Decodes app_share separately from the upload path, so each share builds its own
			// bitmap.
			Bitmap drawable = BitmapFactory.decodeResource(
					mContext.getResources(), R.drawable.app_share);
			imageObject.setImageObject(drawable);
			return imageObject;
		}
	}
}

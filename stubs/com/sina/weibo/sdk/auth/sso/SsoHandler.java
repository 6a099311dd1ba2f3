// Stand-in for the Sina Weibo SDK's SsoHandler: sign-in through the Weibo app (none is on this machine unless weiboAppInstalled is set; without it the sign-in service is not reachable).
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

public class SsoHandler {
	public static final int REQUEST_CODE_SSO_AUTH = 32973;
	public static boolean weiboAppInstalled;

	private final Activity mActivity;
	private final WeiboAuth mWeiboAuth;
	private WeiboAuthListener mListener;

	public SsoHandler(Activity activity, WeiboAuth weiboAuth) {
		mActivity = activity;
		mWeiboAuth = weiboAuth;
	}

	public void authorize(WeiboAuthListener listener) {
		mListener = listener;
		// Without the Weibo app this fails at once, where the real SDK falls back to web sign-in.
		if (!weiboAppInstalled) {
			listener.onWeiboException(new WeiboException("Weibo sign-in service is not reachable"));
			return;
		}
		Intent intent = new Intent();
		intent.setClassName("com.sina.weibo", "com.sina.weibo.SSOActivity");
		intent.putExtra("appKey", mWeiboAuth.appKey);
		intent.putExtra("redirectUri", mWeiboAuth.redirectUrl);
		intent.putExtra("scope", mWeiboAuth.scope);
		mActivity.startActivityForResult(intent, REQUEST_CODE_SSO_AUTH);
	}

	// the Weibo app's answer: its extras hold access_token, expires_in and uid
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
		if (requestCode != REQUEST_CODE_SSO_AUTH || mListener == null) {
			return;
		}
		if (resultCode == Activity.RESULT_OK && data != null) {
			mListener.onComplete(data.getExtras());
		} else {
			mListener.onCancel();
		}
	}
}

// Stand-in for the Tencent Weibo SDK's AuthHelper: sign-in through the Tencent Weibo app (none is on this machine unless weiboAppInstalled is set; the app then answers through listener).
package com.tencent.weibo.sdk.android.component.sso;

import android.content.Context;

public class AuthHelper {
	public static boolean weiboAppInstalled;
	public static OnAuthListener listener;

	public static void register(Context context, long appId, String appSecret,
			OnAuthListener authListener) {
		listener = authListener;
	}

	public static void unregister(Context context) {
		listener = null;
	}

	public static boolean auth(Context context, String serverCallBack) {
		if (!weiboAppInstalled) {
			listener.onWeiBoNotInstalled();
			return false;
		}
		// Opens no app, unlike the real SDK.
		return true;
	}
}

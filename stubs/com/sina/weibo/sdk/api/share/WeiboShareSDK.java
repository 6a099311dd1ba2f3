// Stand-in for the Sina Weibo SDK's WeiboShareSDK: no Weibo app is on this machine unless weiboAppInstalled is set; registrations and requests are kept.
package com.sina.weibo.sdk.api.share;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;

public class WeiboShareSDK {
	public static boolean weiboAppInstalled;
	public static final List<String> registered = new ArrayList<String>();
	public static final List<SendMultiMessageToWeiboRequest> sent = new ArrayList<SendMultiMessageToWeiboRequest>();

	public static IWeiboShareAPI createWeiboAPI(Context context, final String appKey) {
		return new IWeiboShareAPI() {
			@Override
			public boolean isWeiboAppInstalled() {
				return weiboAppInstalled;
			}

			@Override
			public boolean registerApp() {
				registered.add(appKey);
				return weiboAppInstalled;
			}

			@Override
			public boolean sendRequest(SendMultiMessageToWeiboRequest request) {
				// Only kept here; the SDK opens the Weibo app.
				sent.add(request);
				return weiboAppInstalled;
			}
		};
	}
}

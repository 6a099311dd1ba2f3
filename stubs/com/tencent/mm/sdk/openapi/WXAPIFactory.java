// Stand-in for the WeChat SDK's WXAPIFactory: no WeChat app is on this machine unless wxAppInstalled is set; registrations and requests are kept.
package com.tencent.mm.sdk.openapi;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;

public class WXAPIFactory {
	public static boolean wxAppInstalled;
	public static final List<String> registered = new ArrayList<String>();
	public static final List<SendMessageToWX.Req> sent = new ArrayList<SendMessageToWX.Req>();

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String appId) {
				registered.add(appId);
				return wxAppInstalled;
			}

			@Override
			public boolean isWXAppInstalled() {
				return wxAppInstalled;
			}

			@Override
			public boolean sendReq(SendMessageToWX.Req req) {
				sent.add(req);
				return wxAppInstalled;
			}
		};
	}
}

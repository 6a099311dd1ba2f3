// Stand-in for the Tencent Weibo SDK's Util: the SDK's values kept in SharedPreferences.
package com.tencent.weibo.sdk.android.api.util;

import android.content.Context;

public class Util {
	private static final String PREFS = "ANDROID_SDK";

	public static void saveSharePersistent(Context context, String key, String value) {
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
				.putString(key, value).commit();
	}

	public static String getSharePersistent(Context context, String key) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
				.getString(key, "");
	}
}

// Stand-in for the Umeng analytics SDK's MobclickAgent: no analytics service is part of this project, so calls do nothing.
package com.umeng.analytics;

import android.content.Context;

/**
 * Unlike Umeng's agent, records nothing.
 */
public class MobclickAgent {
	public static void onEvent(Context context, String eventId) {
	}

	public static void onEvent(Context context, String eventId, String label) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onPageStart(String pageName) {
	}

	public static void onPageEnd(String pageName) {
	}
}

/*
 * Checks that the WeChat refresh broadcast makes the app register exactly one app id with
 * WXAPIFactory. The list is cleared first so that registrations from earlier tests do not count,
 * and the main looper is idled so the receiver runs before the assertion.
 */
package com.ralrovio.gamecenter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class AppRegisterTest {

	@Test
	public void wechatRefreshBroadcastRegistersTheAppId() {
		WXAPIFactory.registered.clear();
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Collections.singletonList("YOUR_WX_APP_ID"), WXAPIFactory.registered);
	}
}

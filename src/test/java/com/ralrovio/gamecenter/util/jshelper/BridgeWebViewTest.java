/*
 * Calls BridgeWebView's JavaScript interface as a page would, then reads the script the view
 * evaluates, through Robolectric's ShadowWebView.
 */
package com.ralrovio.gamecenter.util.jshelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class BridgeWebViewTest {

	@Test
	public void pageCallsHandlerByNameAndGetsItsAnswer() {
		BridgeWebView web = new BridgeWebView(RuntimeEnvironment.getApplication());
		web.registerHandler("echo", (data, function) -> function.onCallBack("{\"got\":\"" + data + "\"}"));
		ShadowWebView shadow = shadowOf(web);
		BridgeWebView.Bridge bridge = (BridgeWebView.Bridge) shadow.getJavascriptInterface("WebViewJavascriptBridge");

		// There is no handler by that name, so no script is run and the page gets no answer.
		bridge.callHandler("unknown", "x", "cb0");
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadow.getLastEvaluatedJavascript());

		bridge.callHandler("echo", "hi", "cb1");
		shadowOf(Looper.getMainLooper()).idle();
		// The handler's answer goes back as a JSON string literal, together with the page's
		// callback id.
		assertEquals("WebViewJavascriptBridge_handleResponse(\"cb1\",\"{\\\"got\\\":\\\"hi\\\"}\")",
				shadow.getLastEvaluatedJavascript());
	}
}

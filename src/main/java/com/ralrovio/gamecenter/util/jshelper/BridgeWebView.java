/*
 * Lets a page call Java handlers by name and get their answers back. The page's callHandler call
 * is moved to the main thread, where the handler is looked up. The handler's callback then quotes
 * callbackId and the result into a call of the page's response function.
 */
package com.ralrovio.gamecenter.util.jshelper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 带 JS 桥的 WebView:
 * 网页调用 WebViewJavascriptBridge.callHandler(name, data, callbackId),
 * 处理结果通过 WebViewJavascriptBridge_handleResponse(callbackId, data) 交回网页
 */
@SuppressLint("SetJavaScriptEnabled")
public class BridgeWebView extends WebView {
	public static final String BRIDGE_NAME = "WebViewJavascriptBridge";
	public static final String RESPONSE_FUNCTION = "WebViewJavascriptBridge_handleResponse";

	private final Map<String, BridgeHandler> handlers = new HashMap<String, BridgeHandler>();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public BridgeWebView(Context context) {
		super(context);
		init();
	}

	public BridgeWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		getSettings().setJavaScriptEnabled(true);
		setWebViewClient(new WebViewClient());
		addJavascriptInterface(new Bridge(), BRIDGE_NAME);
	}

	public void registerHandler(String name, BridgeHandler handler) {
		handlers.put(name, handler);
	}

	private void sendResponse(String callbackId, String data) {
		// quote turns both values into JavaScript string literals, so quotes or line breaks in
		// them cannot break the call; like any WebView call, this must run on the UI thread.
		evaluateJavascript(RESPONSE_FUNCTION + "(" + JSONObject.quote(callbackId) + ","
				+ JSONObject.quote(data) + ")", null);
	}

	public class Bridge {
		@JavascriptInterface
		public void callHandler(final String name, final String data, final String callbackId) {
			// Interface methods are called on a WebView background thread, so the lookup and the
			// handler run on the main looper instead.
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					BridgeHandler handler = handlers.get(name);
					// An unknown name is dropped, and the page never gets an answer for that
					// callbackId.
					if (handler == null)
						return;
					handler.handler(data, new CallBackFunction() {
						@Override
						public void onCallBack(String response) {
							sendResponse(callbackId, response);
						}
					});
				}
			});
		}
	}
}

/*
 * Hosts the server's more.html page in a BridgeWebView and answers two JavaScript bridge calls
 * from it. The first, userAuth, returns the stored login token or opens the login screen. The
 * second, userShare, opens ShareActivity with the page's share data. Both calls park their
 * CallBackFunction in one shared field. That field is answered later, from onActivityResult after
 * a login, or from onResume once the share flow has set Constants.isShareSuccess to 1. Token
 * replies go out only while isServerPage accepts the web view's current URL. isClicked holds back
 * further share requests until the fragment resumes.
 */
package com.ralrovio.gamecenter.activity.more;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.ralrovio.gamecenter.R;
import com.ralrovio.gamecenter.activity.center.LoginMainActivity;
import com.ralrovio.gamecenter.util.Constants;
import com.ralrovio.gamecenter.util.jshelper.BridgeHandler;
import com.ralrovio.gamecenter.util.jshelper.BridgeWebView;
import com.ralrovio.gamecenter.util.jshelper.CallBackFunction;
import com.umeng.analytics.MobclickAgent;

import java.net.URLDecoder;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * “更多”页面，内嵌网页并提供登录和分享的JS接口
 */
@SuppressLint("NewApi")
public class MoreFragment extends Fragment {

	private View rootView;
	private RelativeLayout topRelativeLayout,progressLayout;
	private ProgressBar progressbar;
	private ImageView refresh;
	private String shareUrl = "",shareTitleName="",shareIconUrl="",shareContent="";
	/**
	 * Static, so the field outlives this fragment instance; onActivityResult and onResume check it
	 * for null before replying to the page.
	 */
	public static BridgeWebView gameWeb;
	/**
	 * Holds the pending callback of whichever bridge call came last, userAuth or userShare; a
	 * newer call replaces an older one that was never answered.
	 */
	private CallBackFunction callBackFunction;
	/**
	 * Set when a share request is accepted and cleared in onResume or when launching ShareActivity
	 * fails; share calls arriving meanwhile get no reply at all.
	 */
	private boolean isClicked;
	/**
	 * Page name passed to MobclickAgent in onResume and onPause, so time on this page is recorded
	 * between the two.
	 */
	private final String PAGENAME = "/android/More";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.game_web, container,false);
		initMyMoreView();
		return rootView;
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView() {
		refresh = (ImageView) rootView.findViewById(R.id.web_refresh);
			refresh.setVisibility(View.VISIBLE);
			gameWeb = (BridgeWebView) rootView.findViewById(R.id.game_web_page);
			// Without a network connection the page is not loaded and neither bridge handler is
			// registered.
			if (Constants.isNetworkConnected(getActivity())) {
				HashMap<String, String> hasMap = new HashMap<String, String>();
				// The login token is attached as an Access-Token header to this initial page load.
				hasMap.put("Access-Token",
						Constants.getLoginTokenData(getActivity()));
				gameWeb.loadUrl(Constants.getConfig(getActivity()).getProperty("SERVER_URL")
								+ "/mobile/more.html", hasMap);
				gameWeb.setWebChromeClient(new WebChromeClient());
				gameWeb.registerHandler("userAuth", new BridgeHandler() {
					@Override
					public void handler(String data, CallBackFunction function) {
						// A call from a page outside the configured server gets a false state
						// reply and never receives the token.
						if (!isServerPage(gameWeb.getUrl())) {
							function.onCallBack(Constants.loadStateReturn(false));
							return;
						}
						String token = Constants.getLoginTokenData(getActivity());
						// With no stored token, the callback is parked and the login screen is
						// opened with request code 444, which onActivityResult matches to send the
						// reply.
						if (TextUtils.isEmpty(token)) {
							Intent intent = new Intent(getActivity(),
									LoginMainActivity.class);
							intent.putExtra("requestCode", 444);
							callBackFunction = function;
							startActivityForResult(intent, 444);
						} else {
							String responseData = Constants.loadJsonReturn(true, token, null);
							function.onCallBack(responseData);
						}
					}
				});

				gameWeb.registerHandler("userShare", new BridgeHandler() {

					@Override
					public void handler(String data, CallBackFunction function) {
						if (!isClicked) {
							progressLayout.setVisibility(View.VISIBLE);
							isClicked = true;
							callBackFunction = function;
							try {
								// All four keys (url, title, icon and content) must be present.
								// JSONObject.getString throws on a missing key, which leads to a
								// false state reply and hides the loading layer.
								JSONObject jsonObj = new JSONObject(data);
								shareUrl = jsonObj.getString("url");
								shareTitleName = jsonObj.getString("title");
								shareIconUrl = jsonObj.getString("icon");
								shareContent = jsonObj.getString("content");
								showShareDialog();
							} catch (JSONException e) {
								progressLayout.setVisibility(View.GONE);
								String callBackData = Constants.loadStateReturn(false);
								function.onCallBack(callBackData);
							}

						}
					}
				});
			}
		}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful return from the login started with code 444 answers the parked
		// callback. The page is checked again because the web view may have navigated away during
		// login.
		if (resultCode == Activity.RESULT_OK && requestCode == 444) {
			String token = Constants.getLoginTokenData(getActivity());
			if (callBackFunction != null && gameWeb != null && isServerPage(gameWeb.getUrl())) {
				String responseData = Constants.loadJsonReturn(true,token, null);
				callBackFunction.onCallBack(responseData);
			}
		} else
			super.onActivityResult(requestCode, resultCode, data);
	}

	private boolean isServerPage(String url) {
		if (url == null)
			return false;
		Uri page = Uri.parse(url);
		Uri server = Uri.parse(Constants.getConfig(getActivity()).getProperty("SERVER_URL"));
		return page.getScheme() != null && page.getScheme().equalsIgnoreCase(server.getScheme())
				&& page.getHost() != null && page.getHost().equalsIgnoreCase(server.getHost())
				&& page.getPort() == server.getPort();
	}

	protected void showShareDialog() {
		try {
			// Resets the shared status to -1 before launch. ShareActivity sets it to 0 when a
			// target is picked and to 1 on a confirmed post, and onResume here replies only on 1.
			Constants.isShareSuccess = -1;
			Intent i = new Intent(getActivity(),ShareActivity.class);

			Bundle bundle = new Bundle();
			bundle.putCharSequence("shareUrl", shareUrl);
			bundle.putCharSequence("shareTitle",
					URLDecoder.decode(shareTitleName, "utf-8"));
			bundle.putCharSequence("shareContent",
					URLDecoder.decode(shareContent, "utf-8"));
			bundle.putCharSequence("shareIconUrl", shareIconUrl);
			// The value 2 marks a web share: ShareActivity then drops the WeChat friends entry and
			// appends an @ mention to the Weibo text.
			bundle.putInt("isFromWebShare", 2);// 判断是否来自于WEB的分享
			i.putExtras(bundle);

			startActivity(i);
		} catch (Exception e) {
			// If launching fails, the loading layer is hidden, sharing is re-enabled and the page
			// gets a false state reply.
			progressLayout.setVisibility(View.GONE);
			isClicked = false;
			callBackFunction.onCallBack(Constants.loadStateReturn(false));
		}

	}

	private void initMyMoreView() {
		topRelativeLayout = (RelativeLayout) rootView.findViewById(R.id.game_web_top);
		topRelativeLayout.setVisibility(View.GONE);
		progressLayout = (RelativeLayout) rootView.findViewById(R.id.game_web_loading);
	 	progressLayout.setVisibility(View.GONE);
		progressbar = (ProgressBar) rootView.findViewById(R.id.web_progress);
		initWebView();
	}

	@Override
	public void onResume() {
		super.onResume();
		// On coming back from ShareActivity, sharing is allowed again. The success reply is sent
		// once, and the status is reset to -1 so a later resume does not repeat it.
		isClicked = false;
		if (Constants.isShareSuccess == 1 && gameWeb != null&& callBackFunction != null) {
			String data = Constants.loadStateReturn(true);
			callBackFunction.onCallBack(data);
			Constants.isShareSuccess = -1;
		}
		MobclickAgent.onPageStart(PAGENAME);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(PAGENAME);
		 // Hides the loading layer shown by userShare, so it is not still visible when the user
		 // returns.
		 progressLayout.setVisibility(View.GONE);
	}

	/** 改造WebChromeClient.监控网页加载过程 **/
	public class WebChromeClient extends android.webkit.WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// At 100 the bar is hidden. Any lower value shows it again if hidden and sets its
			// position, so a new page load brings it back.
			if (newProgress == 100)
				progressbar.setVisibility(View.GONE);// 加载完网页进度条消失
			else {
				if (progressbar.getVisibility() == View.GONE)
					progressbar.setVisibility(View.VISIBLE);// 开始加载网页时显示进度条
				progressbar.setProgress(newProgress);// 设置进度值
			}
			super.onProgressChanged(view, newProgress);
		}
	};

}

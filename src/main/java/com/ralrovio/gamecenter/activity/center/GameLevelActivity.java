/*
 * Shows one of several server web pages in a WebView, chosen by the pageFlag intent extra (0 to 4,
 * default 0), with the login token sent in an Access-Token header. onCreate loads the page and
 * then sets up zoom settings, a WebViewClient that keeps navigation inside the view and toggles
 * one progress bar between page start and finish, and a WebChromeClient subclass that drives a
 * second bar from load progress. The back key finishes the activity.
 */
package com.ralrovio.gamecenter.activity.center;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralrovio.gamecenter.BaseActivity;
import com.ralrovio.gamecenter.R;
import com.ralrovio.gamecenter.util.Constants;

import java.util.HashMap;

/**
 *	游戏社区，页面等级
 */
public class GameLevelActivity extends BaseActivity{

	//webview控件
	private WebView gameWeb;
	//webview加载进度条
	private ProgressBar webProgress;
	//根据Flag判断加载不同的webview页面
	private int pageFlag;
	
	/**
	 * Driven by the load percentage in WebChromeClient, unlike webProgress, which only shows
	 * between page start and finish.
	 */
	private ProgressBar progressbar;
	
	/**
	 * 返回
	 * @param v
	 */
	public void backToHome(View v){
		finish();
	}
	
	/**
	 * 刷新webview
	 */
	private void refreshWebview(){
		String serverString=Constants.getConfig(this).getProperty("SERVER_URL");
		HashMap<String, String> hasMap=new HashMap<String, String>();
		// The header map goes only with this first load; links followed later through
		// shouldOverrideUrlLoading are loaded without it.
		hasMap.put("Access-Token", Constants.getLoginTokenData(getApplicationContext()));
		TextView title = (TextView) findViewById(R.id.game_web_title);
		//我的等级
		if(this.pageFlag==0){
			title.setText(getString(R.string.my_level_title));
			gameWeb.loadUrl(serverString+"/wydlz/user/grade.html",hasMap);
			
			//我的成长值
		}else if(this.pageFlag==1){
			title.setText(getString(R.string.growth_title));
			gameWeb.loadUrl(serverString+"/wydlz/user/integral.html",hasMap);
			
			//我的金豆
		}else if(this.pageFlag==2){
			title.setText(getString(R.string.doudou_title));
			// Flags 1 and 2 load the same page and differ only in title.
			gameWeb.loadUrl(serverString+"/wydlz/user/integral.html",hasMap);
			
			//联系我们
		}else if(this.pageFlag==3){
			title.setText(getString(R.string.contact_us));
			gameWeb.loadUrl(serverString+"/mobile/contact.html",hasMap);
			
			//completegame
		}else if(this.pageFlag==4){
			title.setText(getString(R.string.complete_game));
			// Uses WEBSIDE_URL instead of SERVER_URL; a flag outside 0 to 4 sets no title and
			// loads nothing.
			gameWeb.loadUrl(Constants.getConfig(this).getProperty("WEBSIDE_URL")+"/gw/cooperation.html",hasMap);
		}
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.game_web);
		gameWeb = (WebView)findViewById(R.id.game_web_page);
		// Passing true also drops cached disk files, so the page is fetched fresh.
		gameWeb.clearCache(true);
		pageFlag = getIntent().getIntExtra("pageFlag", 0);
		this.refreshWebview();
        Constants.intWebView(gameWeb);
        
        webProgress = (ProgressBar) findViewById(R.id.game_web_progress);
        progressbar = (ProgressBar) findViewById(R.id.web_progress);
        gameWeb.getSettings().setJavaScriptEnabled(true);
        WebSettings webset = gameWeb.getSettings(); 
        webset.setSupportZoom(true); 
        webset.setUseWideViewPort(true); 
        webset.setLoadWithOverviewMode(true);
        webset.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        webset.setBuiltInZoomControls(false); 
        // The value is a percentage, so 25 starts the page at a quarter scale alongside wide
        // viewport and overview mode.
        gameWeb.setInitialScale(25);
        
        gameWeb.setWebViewClient(new WebViewClient() {
				//加载网页的url
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// Loading the URL here and returning true keeps links inside this WebView
					// instead of handing them to another app.
					view.loadUrl(url);
					return true;
				}
				//webview加载页面的进度
				@Override
				public void onPageFinished(WebView view, String url) {
					webProgress.setVisibility(View.INVISIBLE);
					if (!gameWeb.getSettings().getLoadsImagesAutomatically()) {
						gameWeb.getSettings().setLoadsImagesAutomatically(true);
					}
					super.onPageFinished(view, url);
				}

				//网页开始加载的情况
				@Override
				public void onPageStarted(WebView view, String url, Bitmap favicon) {
					webProgress.setVisibility(View.VISIBLE);
					super.onPageStarted(view, url, favicon);
				}
			});
        //显示加载进度
        gameWeb.setWebChromeClient(new WebChromeClient());
	}
		
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		//点击键盘返回键时返回上一级页面
		boolean flag=true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			backToHome(null);
			// Unlike AboutActivity, back returns false here after finishing.
			flag=false;
			break;

		default:
			flag=super.onKeyDown(keyCode, event);
		}
		return flag;
	}
	
	public class WebChromeClient extends android.webkit.WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// At 100 the bar is removed from the layout; any lower value, such as 40 on a new
			// load, shows it again and sets it to that value.
			if (newProgress == 100) {
				progressbar.setVisibility(View.GONE);

			} else {
				if (progressbar.getVisibility() == View.GONE) {
					progressbar.setVisibility(View.VISIBLE);
				}
				progressbar.setProgress(newProgress);
			}
			super.onProgressChanged(view, newProgress);
		}

}

}

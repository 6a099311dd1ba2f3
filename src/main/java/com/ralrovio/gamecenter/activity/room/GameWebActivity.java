/*
 * Hosts an HTML5 game in a BridgeWebView and answers the page's native requests. initView picks
 * how to load based on network state, and intoGame loads the game URL with an Access-Token header
 * and registers the JavaScript bridge handlers. Login and share requests open other activities and
 * keep the page's callback in callBackFunction. Those activities report back through
 * onActivityResult or through static flags in Constants, which onResume checks. Image picking goes
 * through an HTTP fetch, then mHandler, then either PintuSelectActivity or a camera/gallery
 * dialog, and the chosen image id goes back to the page through beginPin.
 */
package com.ralrovio.gamecenter.activity.room;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrovio.gamecenter.R;
import com.ralrovio.gamecenter.activity.center.LoginMainActivity;
import com.ralrovio.gamecenter.activity.more.ShareActivity;
import com.ralrovio.gamecenter.async.UploadImgTask;
import com.ralrovio.gamecenter.bean.PintuImage;
import com.ralrovio.gamecenter.bean.ResponseBean;
import com.ralrovio.gamecenter.uikit.MMAlert;
import com.ralrovio.gamecenter.util.Constants;
import com.ralrovio.gamecenter.util.ImageUtils;
import com.ralrovio.gamecenter.util.jshelper.BridgeHandler;
import com.ralrovio.gamecenter.util.jshelper.BridgeWebView;
import com.ralrovio.gamecenter.util.jshelper.CallBackFunction;
import com.ralrovio.gamecenter.view.SystemDialog;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.lang.reflect.Type;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class GameWebActivity extends Activity implements SystemDialog.MySystemDialogDelegate2{
	/**
	 * Static and public, so it outlives this instance and is shared with any other code that reads
	 * it; initView and refreshWebview reassign it from the current layout.
	 */
	public static BridgeWebView gameWeb;
	private String gameUrl = "";
	/**
	 * Blocks repeat login or share launches while one is already open; onResume sets it back to
	 * false when this activity returns to the foreground.
	 */
	private boolean isClicked = false;
	private ProgressBar webProgress;
	private ProgressBar progressbar;
	/**
	 * Bridge callback of the most recent userAuth or userShare request, answered later by
	 * onActivityResult or shareSuccess; a newer request replaces it.
	 */
	private CallBackFunction callBackFunction;
 	private SystemDialog systemDialog;
 	
 	private Gson gson;
	private AsyncHttpClient client;
 	
    public void backToHome(View v) {
    	finish();
    }
    
    /**
     * Reloads the stored game URL with a fresh token header; it looks up the view again if the
     * static field was cleared.
     */
    public void refreshWebview(View v){
		if(gameWeb==null)
			gameWeb = (BridgeWebView) findViewById(R.id.game_web_page);
    	HashMap<String,String> hasMap = new HashMap<String, String>();
    	hasMap.put("Access-Token", Constants.getLoginTokenData(this));
		gameWeb.loadUrl(gameUrl,hasMap);
    }
    
    private void returnToRoom(){
    	finish();
    }
    
    public void showBigStreamDialog(){
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.please_notice));
        builder.setMessage(getString(R.string.big_stream));
        builder.setPositiveButton(getString(R.string.app_continue),
        		new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						intoGame(gameUrl);
					}
        		});
        builder.setNegativeButton(getString(R.string.app_exit), 
        		new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						GameWebActivity.this.finish();
					}
        		});
        AlertDialog dialog = builder.create();
        // Touching outside the dialog closes it without running either button, so the game is not
        // loaded and the activity stays open.
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }
    
    private void initView(){
		Intent intent =getIntent(); 
		TextView title = (TextView) findViewById(R.id.game_web_title);
		title.setText(intent.getCharSequenceExtra("gameName"));
		webProgress = (ProgressBar) findViewById(R.id.game_web_progress);
    	progressbar = (ProgressBar)findViewById(R.id.web_progress);  	
		gameWeb = (BridgeWebView) findViewById(R.id.game_web_page);  
		
		gameUrl = intent.getStringExtra("gameUrl");
		
		// When offline, the page loads at once and the cache mode is switched to prefer cached
		// content. When online but not on Wi-Fi, the user is asked before the game loads; on Wi-Fi
		// it loads directly.
		if(!Constants.isNetworkConnected(this)){
			webProgress.setVisibility(View.INVISIBLE);
			intoGame(gameUrl);
			gameWeb.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		}else{
			webProgress.setVisibility(View.VISIBLE);
			if(!Constants.isWiFiActive(this)&&Constants.isNetworkConnected(this)){
				showBigStreamDialog();
			}else{
				intoGame(gameUrl);
			} 	
		}
    }
    
    /**
     * Runs once per load request, from initView or from the dialog's continue button; each call
     * sets the chrome client again and registers the handlers again.
     */
    private void intoGame(String url){
		removeCookies();
    	HashMap<String,String> hasMap = new HashMap<String, String>();
    	hasMap.put("Access-Token", Constants.getLoginTokenData(this));
		gameWeb.loadUrl(url,hasMap);
		gameWeb.setWebChromeClient(new WebChromeClient());
		// Exposes this activity's @JavascriptInterface methods, such as selectImagePic, to page
		// scripts as the object "gamecenter".
		gameWeb.addJavascriptInterface(this, "gamecenter");
		
		//userAuth
		gameWeb.registerHandler("userAuth", new BridgeHandler() {
			@Override
			public void handler(String data, CallBackFunction function) {
				String tokenBack = Constants.getLoginTokenData(getApplicationContext());
				// With no stored token and no login already pending, it opens the login screen and
				// keeps the callback for onActivityResult (request code 444). Otherwise it answers
				// at once with whatever token is stored.
				if(TextUtils.isEmpty(tokenBack)&&!isClicked){
					isClicked = true;
					callBackFunction = function;
					Intent intent = new Intent(getApplicationContext(),LoginMainActivity.class);  
					intent.putExtra("requestCode",444);
					startActivityForResult(intent,444); 
				}else{
					String response = Constants.loadJsonReturn(true, tokenBack, null);
					function.onCallBack(response);
				}
			}
		});
		
		//userShare
		gameWeb.registerHandler("userShare", new BridgeHandler() {
			@Override
			public void handler(String data, CallBackFunction function) {
				if(!isClicked){
					isClicked = true;
					callBackFunction = function;
					Log.i("Share", data);
				    try {     
			            JSONObject jsonObj = new JSONObject(data);         	        
			            // Any of url, title, icon or content missing from the JSON throws, and the
			            // page then gets a failure state instead of the share screen.
			            shareUrl = jsonObj.getString("url");
			            shareGameName = jsonObj.getString("title");
			            shareIconUrl = jsonObj.getString("icon");
			            shareContent = jsonObj.getString("content");
			            // Turns the HTML entity for a percent sign back into a literal "%" before
			            // the text is shared.
			            shareContent = shareContent.replaceAll("&#37;", "%");
			            showShareDialog();
		            } catch (JSONException e) {     
		            	function.onCallBack(Constants.loadStateReturn(false));
		            }
				}
			}
		});   
		
		//webviewBack
		gameWeb.registerHandler("webviewBack", new BridgeHandler() {
			@Override
			public void handler(String data, CallBackFunction function) {
				// Replies to the page before finishing, so the callback is sent while the WebView
				// still exists.
				function.onCallBack(Constants.loadStateReturn(true));
				returnToRoom();
			}
		});   
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.game_web);
        initView();
    }
    
    @SuppressLint("HandlerLeak")
    Handler mHandler=new Handler(){
    	@Override
    	public void handleMessage(Message msg) {
    		if(msg.what == 34){
    			PintuImage[] pintus = (PintuImage[]) msg.obj;
    			// A null or empty list falls back to letting the user take or pick a photo.
    			if(pintus!=null&&pintus.length>0){
    				sendToSelectImagePage(pintus);
    			}else{
    				showSelectDialog();
    			}
    		}else if(msg.what == 35){
    			showSelectDialog();
    		}else if(msg.what == 21){
    			String img_id = msg.obj.toString();
    			beginPin(img_id);
			}else if (msg.what == 22){
				Toast.makeText(GameWebActivity.this, getApplicationContext().getString(R.string.errcode_pic_error), Toast.LENGTH_SHORT).show();   							 
			}
    	}
    };
    
    /**
     * The grid activity reads its items from the shared static Constants.imagePintus, so that list
     * is replaced before the activity launches.
     */
    private void sendToSelectImagePage(PintuImage[] imgs){
    	Constants.imagePintus.clear();
		for (PintuImage pintuImage : imgs) {
			Constants.imagePintus.add(pintuImage);
		}
		Intent intent = new Intent(this, PintuSelectActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivityForResult(intent,3);
    }
    
    private void beginPin(String img_id){
    	// Calls the page's JavaScript function by loading a javascript: URL, with the id placed
    	// inside single quotes.
    	gameWeb.loadUrl("javascript:img_andorid_callbackId('"+img_id+"')");
    }
    
    void sendQQMessage(int type) {

    }
    
	private String shareUrl = "";
	private String shareGameName = "";
    private String shareIconUrl = "";
    private String shareContent = "";
    
	protected void showShareDialog(){
		// ShareActivity is expected to set this to 1 on success; onResume compares against 1, so
		// resetting it here keeps an older success from being reported for this share.
		Constants.isShareSuccess = -1;
		Intent intent = new Intent(this,ShareActivity.class);
		Bundle bundle = new Bundle();
		bundle.putCharSequence("shareUrl",shareUrl);
		bundle.putCharSequence("shareTitle",shareGameName);
		bundle.putCharSequence("shareContent",shareContent);
		bundle.putCharSequence("shareIconUrl",shareIconUrl);
		bundle.putInt("isFromWebShare", 1);
		intent.putExtras(bundle);  
		startActivity(intent); 
    }
	
    /**
     * Only creates the CookieSyncManager singleton and calls resetSync on it; no cookie-removal
     * method of CookieManager is called.
     */
    public void removeCookies(){
		CookieSyncManager.createInstance(this);
		CookieSyncManager syncManager = CookieSyncManager.getInstance();
		syncManager.resetSync();
    }
    
    /**
     * Drives two bars. At 100 both are hidden; below 100 the thin bar is shown again if needed and
     * set to the current value.
     */
    public class WebChromeClient extends  android.webkit.WebChromeClient{
    	@Override
    	public void onProgressChanged(WebView view, int newProgress) {
    		if(newProgress==100){
				webProgress.setVisibility(View.INVISIBLE);
				progressbar.setVisibility(View.GONE);
			}else{
				if(progressbar.getVisibility()==View.GONE)
				progressbar.setVisibility(View.VISIBLE);
				progressbar.setProgress(newProgress);
			}
    		super.onProgressChanged(view, newProgress);
    	}
    }

	@Override
	public void toClose() {
		if(systemDialog!=null){
			systemDialog.dismiss();
		}
	}
	
	
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == RESULT_CANCELED) {
			return;
		}
		// A successful login returns the new token to the page's pending userAuth callback. Before
		// that, a gift dialog is shown if Constants.isSystemGaveDou is positive.
		if (resultCode == Activity.RESULT_OK && requestCode == 444) {
            String token = Constants.getLoginTokenData(this);
            
            if(Constants.isSystemGaveDou>0){
            	systemDialog = Constants.showSystemGaveDialog(this,this,getString(R.string.app_gave));
            	systemDialog.show();
            }
            if(callBackFunction!=null){
        		String responseData = Constants.loadJsonReturn(true, token, null);
            	callBackFunction.onCallBack(responseData);
            }
		} else {
			// Reached for every result that is neither cancelled nor a successful login. A
			// RESULT_OK from PintuSelectActivity (request code 3) lands in default and is handled
			// by onResume instead.
			switch (requestCode) {
				case ImageUtils.REQUEST_CAMERA:
					if (Constants.cameraPic != null) {
						uploadSelectedImage(Constants.cameraPic);
					}
					break;
				case ImageUtils.REQUEST_LOCAL: {
					// The gallery URI is turned into a file path, stored in
					// Constants.select_image_url and uploaded; the upload result comes back to
					// mHandler.
					String picturePath = ImageUtils.getLocalImagePath(this, data.getData());
					Constants.select_image_url = picturePath;
					uploadSelectedImage(picturePath);
					break;
				}
				default:
					break;
			}
		}
	}
    
    private void uploadSelectedImage(String filePath){
    	new UploadImgTask(mHandler,this).execute(filePath);
    }
    
	/**
	 * Set when the activity pauses so that a request failing afterwards posts no message;
	 * setClient clears it when a new request starts.
	 */
	private boolean isRunningTaskCanceled = false;
    @Override
	protected void onPause() {
    	isRunningTaskCanceled = true;
		super.onPause();
	}
    
    @Override
	protected void onResume() {
    	isClicked = false;
    	// PintuSelectActivity sets ActivityMode to 21 and stores the chosen id in
    	// ImageUtils.uploadImageId. The mode is cleared first so the id is sent to the page only
    	// once.
    	if(Constants.ActivityMode == 21){
			Constants.ActivityMode = 0;
			String ImageId = ImageUtils.uploadImageId;
			beginPin(ImageId);
    	}
    	if(Constants.isShareSuccess==1){
    		shareSuccess();
    		Constants.isShareSuccess = -1;
    	}
		super.onResume();
	}
	
	/**
	 * Reports success on the stored callback, which belongs to whichever of userShare or userAuth
	 * ran last.
	 */
	private void shareSuccess(){
    	if(callBackFunction!=null){
    		String responseData = Constants.loadStateReturn(true);
        	callBackFunction.onCallBack(responseData);
        }
    }
	
    /**
     * Called from page script through the "gamecenter" interface; the fetched list reaches the UI
     * through mHandler as message 34 or 35.
     */
    @JavascriptInterface
    public void selectImagePic(){
    	String url = Constants.getConfig(this).getProperty("SERVER_URL")+"/wydlz_game/pintu_imgs.json";
    	this.setClient(url);
    }
    
    private GsonBuilder builder = new GsonBuilder();
    private void setClient(String url){
		// The builder is a field and is changed again on each call; the Gson it creates only reads
		// fields marked with @Expose.
		builder.excludeFieldsWithoutExposeAnnotation();
		gson = this.builder.create();            
		isRunningTaskCanceled = false;
        client = Constants.getHttpClient(this);
 	    client.get(url,new AsyncHttpResponseHandler() {
    		@Override
			public void onStart() {
			}    
    		
    		@Override
    		public void onSuccess(int statusCode, Header[] headers, byte[] response) {
    			try {
    				Log.i("pintu_images","pintu back："+new String(response));
    				Type type = new TypeToken<ResponseBean>(){}.getType();	  
    				// Any parse problem, including a null response field, is caught below and
    				// becomes message 35, so the user still gets the photo dialog.
    				ResponseBean responseBean =  gson.fromJson(new String(response), type);
		            PintuImage[] images = responseBean.response.getPintu_imgs();
    				mHandler.sendMessage(mHandler.obtainMessage(34,images));
		        } catch (Exception e){ 
		        	mHandler.sendMessage(mHandler.obtainMessage(35));
		        }
			}
    		
    		@Override
    		public void onFailure(int statusCode, Header[] headers, byte[] errorResponse,Throwable e) {
    			// Failures that arrive after onPause are dropped, so no dialog opens over another
    			// screen.
    			if(!isRunningTaskCanceled){
    				mHandler.sendMessage(mHandler.obtainMessage(35));
    			}
    		}

    		@Override
			public void onRetry(int retryNo) {
			}
    	}); 
    }
    
    /**
     * Item 0 opens the camera and item 1 the gallery; their results come back through
     * onActivityResult as REQUEST_CAMERA or REQUEST_LOCAL.
     */
    private void showSelectDialog(){
    	MMAlert.showAlert(this, getString(R.string.select_photo), 
		getResources().getStringArray(R.array.select_photo_img),null,
		new MMAlert.OnAlertSelectId(){
			@Override
			public void onClick(int whichButton) {
				switch (whichButton) {
				case 0:
					// 拍照
					ImageUtils.openCameraImage(GameWebActivity.this);
					break;
				case 1:
					// 本地相册
					ImageUtils.openLocalImage(GameWebActivity.this);
					break;
				default:
					break;
				}
			}
    	});
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back always closes the activity instead of letting the WebView go back through its
        // history.
        if ((keyCode == KeyEvent.KEYCODE_BACK) ) {
        	backToHome(null);
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}

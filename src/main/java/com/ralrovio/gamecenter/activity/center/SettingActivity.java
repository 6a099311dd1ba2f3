/*
 * Settings screen that shows the cache size and offers cache clearing and logout. Both actions go
 * through a SystemDialog, whose buttons call back into toOk and toCancel here. The shared
 * Constants.dialogType chooses the action: 1 clears caches, 0 is handled as logout, and 2, set
 * when the cache reads empty, triggers neither branch. toOk starts CacheTask, which does file and
 * database work off the UI thread. Its onPostExecute then clears WebView caches and refreshes the
 * size label. For logout, the task posts message 103 to mHandler, which finishes the activity with
 * RESULT_OK.
 */
package com.ralrovio.gamecenter.activity.center;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralrovio.gamecenter.BaseActivity;
import com.ralrovio.gamecenter.MainActivity;
import com.ralrovio.gamecenter.R;
import com.ralrovio.gamecenter.activity.mine.MyArenaActivity;
import com.ralrovio.gamecenter.activity.mine.MyFightActivity;
import com.ralrovio.gamecenter.activity.more.MoreFragment;
import com.ralrovio.gamecenter.activity.room.GameWebActivity;
import com.ralrovio.gamecenter.database.GameDataBaseService;
import com.ralrovio.gamecenter.util.CacheManager;
import com.ralrovio.gamecenter.util.Constants;
import com.ralrovio.gamecenter.util.CreateFile;
import com.ralrovio.gamecenter.view.SystemDialog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

import org.apache.http.Header;

/**
 * Silences the lint warning for the non-static anonymous Handler below, which keeps an implicit
 * reference to this activity.
 */
@SuppressLint("HandlerLeak")
public class SettingActivity extends BaseActivity implements SystemDialog.MySystemDialogDelegate3{
	private static final String PAGE_NAME="/android/Settings";
	private SystemDialog mDialog;
	private TextView cacheSizeText;
	/**
	 * Set when the size reads "0.00M"; it makes showCacheDialog use dialogType 2, which CacheTask
	 * does no file or database work for.
	 */
	private boolean isCacheNull = false;
	private AsyncHttpClient client;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_page);
			
		initView();		
	}
	
	/**
	 * Created on the UI thread with the activity, so CacheTask's background thread can hand
	 * finishLogout back to it; 103 is the only message acted on.
	 */
	private Handler mHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what==103){
				finishLogout();
			}
		}		
	};
	
    private void initView(){
    	LinearLayout loginOutBtn = (LinearLayout) findViewById(R.id.game_info_exit);
    	// A uid of 0 is treated as no logged-in user; INVISIBLE hides the logout row but keeps its
    	// space in the layout.
    	if(Constants.getUidData(SettingActivity.this)==0){
    		loginOutBtn.setVisibility(View.INVISIBLE);
    	}else{
    		loginOutBtn.setVisibility(View.VISIBLE);
    	}
		seeCacheSize();
    }
    
    private void seeCacheSize(){
		cacheSizeText = (TextView) findViewById(R.id.setting_cache_size);
		// Only the exact formatted text "0.00M" counts as empty; any other result is shown as
		// returned.
		long trimSize=CacheManager.getInstance().getRootFileSize();
		String totalSize = CacheManager.getInstance().getFileSize(trimSize);
		if("0.00M".equals(totalSize)){
			isCacheNull = true;
			cacheSizeText.setText("0M");
		}else{
			cacheSizeText.setText(totalSize);
		}
    }
    
    public void qqLoginout(View v){
    	showLogoutDialog();
    }
	
	public void clearCache(View v){
		//清理缓存
		showCacheDialog();
	}
	
	private void showCacheDialog(){		
		if(isCacheNull){
			Constants.dialogType = 2;
		}else{
			Constants.dialogType = 1;
		}		
		// Passing this as the delegate is what routes the dialog's buttons to toOk and toCancel.
		mDialog = Constants.showNormalDialog(this, this);
		mDialog.show();
	}
	
	private void showLogoutDialog(){		
		mDialog = Constants.showSystemExit(SettingActivity.this, this);
		mDialog.show();
	}
	
	@Override
	public void toOk() {
		if(mDialog!=null){
			mDialog.dismiss();
		}		
        //清除缓存、退出  
		Constants.isUserExit = true;
        if(Constants.dialogType==0){
        	//loginout
        	MobclickAgent.onEvent(this, "EVT_TOUCH_LOGOUT");  	
        	// Sent without waiting: CacheTask starts at once, the response is only logged and
        	// failures are ignored.
        	clearUserPushId();    	
        } 
        new CacheTask().execute();
	}
	
	private void clearUserPushId(){
		// Posts an empty push_userid to the user-info endpoint under the configured SERVER_URL.
		String url=Constants.getConfig(SettingActivity.this).getProperty("SERVER_URL") + "/wydlz/user/modify_userinfo.json";
		client = Constants.getHttpClient(SettingActivity.this);
		RequestParams params = new RequestParams();
		params.put("push_userid","");
		client.post(url,params,new AsyncHttpResponseHandler(){
			@Override
			public void onStart() {
				
			}
			
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] response) {
				String res = new String(response);
				Log.i("TT",res);
			}
			
			@Override
			public void onRetry(int arg0) {
				
			}
			
			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {
				
			}
		});
	}
	
	private void clearMoreWebCache(){
		// MoreFragment's WebView is static and may be null; about:blank replaces the loaded page,
		// and LOAD_NO_CACHE makes later loads bypass the cache.
		if(MoreFragment.gameWeb!=null){
        	MoreFragment.gameWeb.clearCache(true);
        	MoreFragment.gameWeb.clearHistory();
        	MoreFragment.gameWeb.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        	MoreFragment.gameWeb.loadUrl("about:blank");
        }
	}
	
	class CacheTask extends AsyncTask<Void, Void, Void>{
		@Override
		protected Void doInBackground(Void... arg0) {
			// Both lists are cleared for every dialogType, including 2.
			MyFightActivity.myFightlist.clear();
			MyArenaActivity.myArenalist.clear();			
			if(Constants.dialogType ==0 ){
				Constants.isShowLoginDialog=0;
	        	Constants.loginOut(SettingActivity.this);
	        	GameDataBaseService.getDbInstance(SettingActivity.this).deleteMsgAll();
	        	// Session and stored messages are already cleared here; finishing is posted
	        	// because this runs on a worker thread.
	        	mHandler.sendEmptyMessage(103);
	        }else if(Constants.dialogType ==1){
	            // Deletes the app's root directory and the external "ralrovio_cache" folder, then
	            // the cached rows in the database.
	            CacheManager.getInstance().deleteData(CreateFile.ROOT_DIR.getAbsolutePath());
	            CacheManager.getInstance().deleteData(Environment.getExternalStorageDirectory()+File.separator+"ralrovio_cache"); 
	            GameDataBaseService.getDbInstance(SettingActivity.this.getApplicationContext()).deleteCacheAll();
	        }   
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			// GameWebActivity's WebView is cleared only for the cache action, while
			// clearMoreWebCache runs for every dialogType.
			if(Constants.dialogType ==1 && GameWebActivity.gameWeb!=null){
				GameWebActivity.gameWeb.clearCache(true);
				GameWebActivity.gameWeb.clearHistory();
				GameWebActivity.gameWeb.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
			}
			clearMoreWebCache();
			// Re-measures so the label shows the size left after deletion.
			seeCacheSize();
			super.onPostExecute(result);
		}
	}	
	
	public void backToCenter(View v){
		finish();
	}
	
	@Override
	public void toCancel() {
		if(mDialog!=null){
			mDialog.dismiss();
		}	
	}
	
	protected void finishLogout(){
		// Hands RESULT_OK and an intent naming MainActivity back to whichever activity started
		// this one for a result.
		setResult(RESULT_OK,new Intent(this, MainActivity.class));
		finish();		
	}
	
	public void gotoAbout(View v){
		MobclickAgent.onEvent(this, "EVT_TOUCH_ABOUT");
		startActivity(new Intent(this, AboutActivity.class));
	}
	
	public void gotoSuggestion(View v){
		Intent i=new Intent(this,SuggestActivity.class);
		startActivity(i);
	}
	
	@Override
	protected void onPause(){
		super.onPause();
		// Pairs with onPageStart in onResume under the same PAGE_NAME, so each visit is recorded
		// as one page view.
		MobclickAgent.onPageEnd(PAGE_NAME);
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(PAGE_NAME);
		MobclickAgent.onResume(this);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes through backToCenter; other keys get the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backToCenter(null);
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
}

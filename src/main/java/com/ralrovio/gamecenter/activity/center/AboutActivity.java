/*
 * Shows the about page with the app name and installed version, and runs the self-update flow.
 * checkVersion starts a NewVersionTask that reports back through mHandler, and showWhichDialog
 * compares the reported version with the one stored by Constants before opening an update dialog.
 * The dialog's toRefresh callback either installs a previously downloaded APK or downloads a new
 * one on a background thread. After a download, notifyIntent posts a notification that reopens
 * this activity and stores the file path, and onResume or onNewIntent retry the install. The
 * fields info, newApk, hasLocal and local_file_path carry state between these steps, so
 * setNotification must run before notifyIntent and a version message must arrive before toRefresh.
 */
package com.ralrovio.gamecenter.activity.center;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrovio.gamecenter.BaseActivity;
import com.ralrovio.gamecenter.GuideActivity;
import com.ralrovio.gamecenter.R;
import com.ralrovio.gamecenter.async.NewVersionTask;
import com.ralrovio.gamecenter.bean.VersionDetailBean;
import com.ralrovio.gamecenter.database.GameDataBaseService;
import com.ralrovio.gamecenter.util.Constants;
import com.ralrovio.gamecenter.view.SystemDialog;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

public class AboutActivity extends BaseActivity implements SystemDialog.MySystemDialogDelegate {
  public static final int ID = 101;
  /**
   * Update dialog from the latest showWhichDialog call; it stays null until a version message
   * arrives, which is why toRefresh and toWait check it.
   */
  private SystemDialog systemDialog;
  
  private NotificationManager mNotificationManager;
  private Notification mNotification;
  
  private VersionDetailBean info;
  private File newApk;

  /**
   * True when the stored version id equals the server's, so local_file_path names an earlier
   * download that toRefresh installs instead of downloading again.
   */
  private boolean hasLocal = false;
  private String local_file_path = "";
  
  @SuppressLint("HandlerLeak")
  Handler mHandler = new Handler() {  
      @Override  
      public void handleMessage(Message msg) {  
          if (msg.what == 18) {
        	  info = (VersionDetailBean) msg.obj;
        	  showWhichDialog(info);
          } else if (msg.what == 20) {
            	Toast.makeText(AboutActivity.this,getApplicationContext().getString(R.string.load_failed),Toast.LENGTH_SHORT).show();
          } else if (msg.what == 19) {
            	Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.no_need_update),Toast.LENGTH_SHORT).show();
          }
      }  
  }; 
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState); 
    setContentView(R.layout.about_page);
    mNotificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
    ((TextView)findViewById(R.id.game_setting_version)).setText(getString(R.string.app_name) + "\n" + getVersionName());
    
    //进行判断该标示为1时显示版本  1：显示 0：不显示
    if(Integer.parseInt(Constants.getConfig(this).getProperty("IS_SHOW_UPDATE_VERSION"))==1){
    	findViewById(R.id.game_info_now_version).setVisibility(View.VISIBLE);
    }else{
    	// INVISIBLE rather than GONE keeps the view's space in the layout.
    	findViewById(R.id.game_info_now_version).setVisibility(View.INVISIBLE);
    }
  }
  
  //获取本地Apk版本号
  private String getVersionName() {
      // Returned unchanged if the package lookup fails.
      String res = "1.0.1";
      try {
	      // 获取packagemanager的实例
	      PackageManager packageManager = getPackageManager();
	      // getPackageName()是你当前类的包名，0代表是获取版本信息
	      PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
	      res = packInfo.versionName;
      } catch (PackageManager.NameNotFoundException e) {}
      return res;
  }
  
  /**
   * 返回到游戏中心
   */
  public void backToCenter(View v){
	  finish();
  }
  
  /**
   * 进入添加新游戏页面
   * @param v
   */
  public void addYourGame(View v){
	  Intent goIntent = new Intent(this, GameLevelActivity.class);
	  goIntent.putExtra("pageFlag", 4);
      startActivity(goIntent);
  }
  
  /**
   * 进入引导页面
   * @param v
   */
  public void goToGuide(View v){
	  Intent goIntent = new Intent(this, GuideActivity.class);
	  goIntent.putExtra("isFromAboutPage",1);
      startActivity(goIntent);
  }
  
  /**
   * 联系我们
   * @param v
   */
  public void contactUs(View v){
	  MobclickAgent.onEvent(this, "EVT_TOUCH_CONTACT");
	  Intent goIntent = new Intent(this, GameLevelActivity.class);
	  goIntent.putExtra("pageFlag", 3);
      startActivity(goIntent);
  }
  
/**
 * 检查更新
 * @param v
 */
  public void checkVersion(View v){
  	MobclickAgent.onEvent(this, "EVT_TOUCH_VERSION");
	  setNotification();
	  new NewVersionTask(this,mHandler,true).execute();
  }
	 
  /**
   * 打开升级系统提示框
   */
  private void showWhichDialog(VersionDetailBean info){
		// Equal ids mean the stored bean already describes this release, so its local_url is
		// reused: stored id 5 and server id 5 give hasLocal true, while 4 and 5 give false.
		VersionDetailBean game_version_info = Constants.getVersion(this);
	    if((game_version_info.app_version_id)==(info.app_version_id)){
	    	hasLocal = true;
	    	local_file_path = game_version_info.local_url;
	    }else{
	    	hasLocal = false;
	    }
	    // If app_version is 2.1 the title ends in "(v2.1)"; passing this as the delegate routes
	    // the dialog buttons to toRefresh and toWait.
	    systemDialog = Constants.showSystemUpdateDialog(this,hasLocal,getString(R.string.app_update_str)+"(v"+info.app_version+")",info.app_description,this);
	    systemDialog.show();
	}
  
  private void downLoadApk() {
	    // The dialog can't be cancelled by the user, so both branches of the thread must dismiss
	    // it.
	    final ProgressDialog pd;    //进度条对话框  
	    pd = new  ProgressDialog(this);
	    pd.setProgressStyle( ProgressDialog.STYLE_HORIZONTAL);  
	    pd.setMessage(getString(R.string.app_loading_version));
	    pd.setCanceledOnTouchOutside(false);
	    pd.setCancelable(false);
	    pd.show();
	    new Thread(){  
	        @Override  
	        public void run() {  
	            try {  
	                // newApk must be assigned before notifyIntent, which reads it; any exception
	                // lands in the catch, which posts what 20 so the toast is shown on the main
	                // thread.
	                newApk = NewVersionTask.getFileFromServer(info.app_downurl, pd);
	                notifyIntent();
	                installApk(newApk.getAbsolutePath());
	                pd.dismiss(); //结束掉进度条对话框  
	            } catch (Exception e) { 
	            	pd.dismiss();
	            	Message msg = new Message();
	            	msg.what=20;
	            	mHandler.sendMessage(msg);
	                e.printStackTrace();
	            }  
	        }}.start();
	}
  
  private void setNotification(){
		//设置mNotification各属性
		mNotificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
		// Only the icon, ticker and time are set here; notifyIntent adds the text and click target
		// later.
		mNotification = new Notification();
		mNotification.icon = R.drawable.ic_launcher;
		mNotification.tickerText = getString(R.string.app_name);
		mNotification.when = System.currentTimeMillis();
	}
  private void notifyIntent(){
		//进行判断通知所传递的事件
		Intent intent = new Intent(this,AboutActivity.class);
		// Read and reset in onResume, which cancels the notification and retries the install when
		// the activity comes back.
		Constants.isFromNotify = 1;
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		PendingIntent pendingIntent = PendingIntent.getActivity(this,0, intent,8);
		//对通知消息重新赋值
		mNotification.setLatestEventInfo(this, getString(R.string.app_name), getString(R.string.update_load), pendingIntent);
		mNotificationManager.notify(ID,mNotification);
		//存储新apk文件的绝对路径，用于之后进行安装
		info.local_url = newApk.getAbsolutePath();
		Constants.setVersion(this, info);
  }
  
  private void installApk(String newFilePath){
	  // Skips null or empty paths; the database cache is cleared before the installer starts, and
	  // a path already in "file:" form is parsed as a URI while any other is wrapped as a File.
	  if(!("").equals(newFilePath)&&newFilePath!=null){
			GameDataBaseService.getDbInstance(getApplicationContext()).deleteCacheAll();
		    Intent i = new Intent(Intent.ACTION_VIEW);        
		    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
		    if(newFilePath.startsWith("file:")){
			    i.setDataAndType(Uri.parse(newFilePath),"application/vnd.android.package-archive");
		    }else{
			    i.setDataAndType(Uri.fromFile(new File(newFilePath)),"application/vnd.android.package-archive");	    	
		    }
		    startActivity(i); 
		  }
  }
  
  /**
   * The same name goes to onPageStart and onPageEnd so analytics can pair the page visit.
   */
  private static final String PAGE_NAME = "/android/About";
  @Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(PAGE_NAME);
		MobclickAgent.onPause(this);
	}
  @Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(PAGE_NAME);
		MobclickAgent.onResume(this);
		TextView newTip = (TextView) findViewById(R.id.new_tips);
		// Rechecked on every resume so the new-version tip matches the current state.
		Constants.hasNewVersion = Constants.hasNewVersion(this);
		if(Constants.hasNewVersion){
			newTip.setVisibility(View.VISIBLE);
		}else {
			newTip.setVisibility(View.INVISIBLE);
		}
		//进行判断，取消通知，更新界面状态以及完成安装动作
		if(Constants.isFromNotify==1){
			mNotificationManager.cancel(ID);
			Constants.isFromNotify = 0;
			// newApk stays null unless a download or local install happened in this instance.
			if(newApk!=null){
				installApk(newApk.getAbsolutePath());
			}
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		//点击键盘返回键时返回上一级页面
		boolean flag=true;
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:{
                // Back finishes the activity and flag stays true, so the key counts as handled.
                backToCenter(null);
                break;
			}
			default:flag=super.onKeyDown(keyCode, event);
		}
		return flag;
	}
	@Override
	protected void onNewIntent(Intent intent) {
		// When the activity receives a new intent, the install is retried if a file is known.
		if(newApk!=null){
			installApk(newApk.getAbsolutePath());
		}
		super.onNewIntent(intent);
	}
	@Override
	public void toRefresh() {
		// Confirm action of the update dialog; it reuses the stored file when hasLocal, otherwise
		// downloads, and closes the dialog in both cases.
		if (hasLocal) {
			newApk = new File(local_file_path);
			installApk(newApk.getAbsolutePath());
		} else {
			downLoadApk();
		}
		if (systemDialog != null) {
			systemDialog.dismiss();
		}
	}
	@Override
	public void toWait() {
		// Postpones the update by only closing the dialog.
		if (systemDialog != null) {
			systemDialog.dismiss();
		}
	}
}

/*
 * Lets a user request a password-reset email. The send button reads and trims the email field and,
 * when it is not empty, posts it to the server's send_msg.json endpoint while a progress dialog
 * shows. The HTTP callbacks post message 50 on success or 51 on failure to mHandler, which then
 * shows a confirmation dialog naming the address or a network-error toast. The
 * isRunningTaskCanceled flag is cleared before each request and set in onPause, and it suppresses
 * that dialog and toast after the activity leaves the foreground. Closing the confirmation dialog
 * through toClose ends the activity.
 */
package com.ralrovio.gamecenter.activity.center;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.ralrovio.gamecenter.R;
import com.ralrovio.gamecenter.util.Constants;
import com.ralrovio.gamecenter.view.SystemDialog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import org.apache.http.Header;

/*
 * 忘记密码
 */
public class ForgotPassActivity extends Activity implements SystemDialog.MySystemDialogDelegate2 {

	//邮箱
	private String email = "";

	private AsyncHttpClient client;
	private SystemDialog systemDialog;
	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Code 50 comes only from onSuccess and 51 only from onFailure; any other code is
			// ignored.
			if (msg.what == 50) {
				showSendEmailDialog();
			} else if (msg.what == 51) {
            	Toast.makeText(ForgotPassActivity.this,ForgotPassActivity.this.getApplicationContext().getString(R.string.app_network_err),Toast.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forget_pass);
	}

	/**
	 * 返回到登录密码
	 * @param v
	 */
	public void backToCenter(View v) {
		finish();
	}


	// 点击输入框外部添加//
	public void clickLoginLayout(View v) {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// The keyboard is hidden only when the input method reports itself active.
		boolean isOpen = imm.isActive();
		if (isOpen) {
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
	}

	/**
	 * 发送找回密码邮件
	 *
	 * @param v
	 */
	public void sendForgetEmail(View v) {
		 //点击隐藏键盘
	     InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);  
	     imm.hideSoftInputFromWindow(v.getWindowToken(),0);  
		email = ((EditText) findViewById(R.id.forget_email)).getText().toString().trim();
		// An empty or whitespace-only entry sends nothing and shows no message, because trim turns
		// "  " into an empty string.
		if(!TextUtils.isEmpty(email)){
			setClient(Constants.getConfig(this).getProperty("SERVER_URL")+"/wydlz/user/send_msg.json");
		}
	}

	/**
	 * 打开邮件已发送的系统提示框
	 */
	private void showSendEmailDialog() {
		if(!isRunningTaskCanceled){
			// The entered address is built into the text stored in the static
			// Constants.isSystemGaveStr before the dialog is created, and this activity is passed
			// as the delegate whose toClose handles closing.
			Constants.isSystemGaveStr = "请到"+email+ getString(R.string.reset_password);
			systemDialog = Constants.showSystemGaveDialog(this,this, getString(R.string.app_forget));
			systemDialog.show();
		}
	}
	
	@Override
	public void toClose() {
		// If no dialog was ever created, toClose does nothing, and the activity stays open.
		if(systemDialog!=null){
           systemDialog.dismiss();
           finish();
		}
	}

	/**
	 * 向服务器端提交找回密码请求
	 */
	private void setClient(String url) {
		final ProgressDialog mDialog = new ProgressDialog(this);
		mDialog.setMessage(getString(R.string.please_wait_boy));
		mDialog.setCanceledOnTouchOutside(false);
		// Cleared here so that an earlier onPause does not silence the results of this new
		// request.
		isRunningTaskCanceled = false;
		client = Constants.getHttpClient(this);
		client.post(url, new RequestParams("email", email), new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				mDialog.show();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				mDialog.dismiss();
				// Every successful response leads to message 50 whatever its body; the body is
				// only logged.
				String res = new String(response);
				Log.i("forget", res);
				if (res != null) {							
					mHandler.sendMessage(mHandler.obtainMessage(50));
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] errorResponse,
					Throwable e) {
				mDialog.dismiss();
				// After onPause, a failure shows no toast.
				if (!isRunningTaskCanceled) {
					mHandler.sendMessage(mHandler.obtainMessage(51));
				}
			}

			@Override
			public void onRetry(int retryNo) {
			}
		});
	}
	private boolean isRunningTaskCanceled = false;
	private static final String PAGE_NAME = "ForgetPage";

	@Override
	protected void onPause() {
		super.onPause();
		// Set on pause so that late callbacks show nothing; onResume does not clear it, so only
		// the next send resets it.
		isRunningTaskCanceled = true;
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
		boolean flag=true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back finishes the activity through backToCenter, which ignores its null view
			// argument, and returns false instead of passing the key to the superclass.
			backToCenter(null);
			flag=false;
			break;

		default:
			flag=super.onKeyDown(keyCode, event);
		}
		return flag;
	}
}

/*
 * Collects feedback text and a contact entry, posts them as form fields to the server's feedback
 * endpoint, and reports the outcome. A tap on the send control calls sendSuggest, which rejects
 * blank content and otherwise passes both values to setSuggestRequest. The asynchronous response
 * callbacks dismiss the progress dialog and post a message code to mHandler. mHandler then either
 * finishes the activity with a success toast or shows a network-error toast.
 */
package com.ralrovio.gamecenter.activity.center;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.ralrovio.gamecenter.BaseActivity;
import com.ralrovio.gamecenter.R;
import com.ralrovio.gamecenter.util.Constants;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import org.apache.http.Header;

@SuppressLint("HandlerLeak")
public class SuggestActivity extends BaseActivity{
	private final String PAGENAME="/android//Feedback";
	private AsyncHttpClient client;
	private int SEND_SUCCESS=1;
	private int SEND_FAILED=3;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.suggestion_page);
		
	}
	
	public void turnBack(View v){
		finish();
	}
	
	/**
	 * Both fields are trimmed, so content made only of spaces counts as empty and nothing is sent,
	 * while an empty contact is still posted.
	 */
	public void sendSuggest(View v){
		InputMethodManager imm=(InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		EditText contentEdit=(EditText)findViewById(R.id.suggest_content);
		EditText typeEdit=(EditText)findViewById(R.id.suggest_type);
		String content=contentEdit.getText().toString().trim();
		String type=typeEdit.getText().toString().trim();
		if(TextUtils.isEmpty(content)){
			Toast.makeText(this, getString(R.string.please_write_content), 
					Toast.LENGTH_SHORT).show();
		}else{
			MobclickAgent.onEvent(this, "EVT_TOUCH_SUBMIT_FEEDBACK");
			setSuggestRequest(content,type);
		}
	}
	/**
	 * 设置发送建议
	 */
	private void setSuggestRequest(String content,String type){
		// The configured server base URL gets the feedback path appended to it.
		String url=Constants.getConfig(this).getProperty("SERVER_URL") 
				+ "/wydlz_game/feedback.json";
		
		final ProgressDialog mDialog = new ProgressDialog(SuggestActivity.this);
		mDialog.setMessage(getString(R.string.sending_str));
		// Outside taps cannot dismiss the dialog, so it closes only in the success or failure
		// callback.
		mDialog.setCanceledOnTouchOutside(false);
		// The client field is replaced on every send.
		client = Constants.getHttpClient(SuggestActivity.this);
		RequestParams params = new RequestParams();
		params.put("message", content);
		params.put("contact", type);
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				mDialog.show();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] response) {
				mDialog.dismiss();
				String res=new String(response);
				if(res!=null){
					// The outcome is passed as a message code, and handleMessage picks the toast
					// from it.
					mHandler.sendMessage(mHandler.obtainMessage(SEND_SUCCESS));
				}												
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] errorResponse, Throwable e) {
				mDialog.dismiss();
				mHandler.sendMessage(mHandler.obtainMessage(SEND_FAILED));
			}

			@Override
			public void onRetry(int retryNo) {
				
			}
		});
	}
	
	private Handler mHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == SEND_SUCCESS){			
				// turnBack ignores its argument, so null is fine. The activity closes on success,
				// while a failure leaves it open with the typed text.
				turnBack(null);
				Toast.makeText(SuggestActivity.this, 
						getApplicationContext().getString(R.string.send_suggest_success), 
						Toast.LENGTH_SHORT).show();
			}else if(msg.what == SEND_FAILED){
				Toast.makeText(SuggestActivity.this, 
						getApplicationContext().getString(R.string.app_network_err), 
						Toast.LENGTH_SHORT).show();
			}
		}		
	};
	
	@Override
	public void onResume(){
		super.onResume();
		// The page name opened here is closed with the same name in onPause.
		MobclickAgent.onPageStart(PAGENAME);
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause(){
		super.onPause();
		MobclickAgent.onPageEnd(PAGENAME);
		MobclickAgent.onPause(this);
	}
}

/*
 * Shows a login/register form with email, nickname and password fields, inside LoginMainActivity's
 * pager. One shared TextWatcher re-reads all three fields after every edit. It shows or hides each
 * field's clear icon and enables the submit button only when the required fields are filled and
 * the password has at least 6 characters. The nickname is required only while Constants.isRegister
 * is true. The back button ends the analytics page for the current mode, resets isRegister and
 * returns the pager to page 0.
 */
package com.ralrovio.gamecenter.activity.center;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.ralrovio.gamecenter.R;
import com.ralrovio.gamecenter.util.Constants;
import com.umeng.analytics.MobclickAgent;

public class LoginRegisterFragment extends Fragment{
	/**
	 * Page names passed to MobclickAgent.onPageEnd; the back handler picks one from
	 * Constants.isRegister at click time.
	 */
	private static final String LOGIN_PAGE_NAME="/android/Login";
	private static final String REGISTER_PAGE_NAME="/android/Register";
	private Button loginBtn;
	ImageView clearEmailBtn,clearNickBtn,clearPwdBtn;
	EditText emailEdit,nickEdit,pwdEdit;
	/**
	 * Root view set in onCreateView; initView and both listeners look up and use views through it,
	 * so onCreateView must run before any of them.
	 */
	private View v;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,		
							  Bundle savedInstanceState) {
		 // attachToRoot is false because the fragment framework adds the returned view to
		 // container itself.
		 v=inflater.inflate(R.layout.login_index2, container, false);
		 initView();
		 return v;
	}
	
	private void initView(){
		Button loginThirdBack = (Button) v.findViewById(R.id.index_login_third);
		loginThirdBack.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				if(!Constants.isRegister){
					MobclickAgent.onPageEnd(LOGIN_PAGE_NAME);
				}else{
					MobclickAgent.onPageEnd(REGISTER_PAGE_NAME);
				}
				// Reset so the form is back in login mode afterwards, where an empty nickname no
				// longer disables the button.
				Constants.isRegister = false;
				LoginMainActivity.mPager.setCurrentItem(0);
			}
		});
		
		loginBtn = (Button) v.findViewById(R.id.game_login_btn);
		emailEdit = (EditText) v.findViewById(R.id.login_email);
		nickEdit = (EditText) v.findViewById(R.id.login_nick);
		pwdEdit = (EditText) v.findViewById(R.id.login_pwd);
    	// One watcher serves all three fields; it ignores which field changed and re-evaluates
    	// every field each time.
    	emailEdit.addTextChangedListener(textWatcher);
    	nickEdit.addTextChangedListener(textWatcher);
    	pwdEdit.addTextChangedListener(textWatcher);
    	
    	clearEmailBtn = (ImageView) v.findViewById(R.id.log_page_email_del);
    	clearNickBtn = (ImageView) v.findViewById(R.id.log_page_nick_del);
    	clearPwdBtn = (ImageView) v.findViewById(R.id.log_page_pwd_del);
    	clearEmailBtn.setOnClickListener(mClickListener);
    	clearNickBtn.setOnClickListener(mClickListener);
    	clearPwdBtn.setOnClickListener(mClickListener);
	}
	
	
	TextWatcher textWatcher=new TextWatcher(){
		@Override
		public void afterTextChanged(Editable arg0) {
			
		}

		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) {
			// On every pending edit, asks the input method service to force the soft keyboard up
			// for the fragment's root view.
			InputMethodManager imm = (InputMethodManager) v.getContext()
			                  .getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(v, InputMethodManager.SHOW_FORCED);
		}

		@Override
		public void onTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) {		
			// Trimmed, so whitespace-only input counts as empty: "   " hides the clear icon and
			// keeps the button disabled.
			String email=emailEdit.getText().toString().trim();
			String nick=nickEdit.getText().toString().trim();
			String pwd=pwdEdit.getText().toString().trim();
			
			if(!TextUtils.isEmpty(email)){			
				clearEmailBtn.setVisibility(View.VISIBLE);
			}else{
				clearEmailBtn.setVisibility(View.GONE);
			}
			
			if(!TextUtils.isEmpty(nick)){			
				clearNickBtn.setVisibility(View.VISIBLE);
			}else{
				clearNickBtn.setVisibility(View.GONE);
			}
			
			if(!TextUtils.isEmpty(pwd)){			
				clearPwdBtn.setVisibility(View.VISIBLE);
			}else{
				clearPwdBtn.setVisibility(View.GONE);
			}
			
			if(TextUtils.isEmpty(email) || TextUtils.isEmpty(pwd) || 
					(Constants.isRegister&&TextUtils.isEmpty(nick))){
				loginBtn.setTextColor(Color.parseColor("#a6a6a6"));
				loginBtn.setEnabled(false);
			}else{
				// Length is measured on the trimmed text, so " 12345 " counts as 5 characters and
				// stays disabled.
				if(!TextUtils.isEmpty(pwd)&&pwd.length()>=6){
					loginBtn.setTextColor(Color.parseColor("#FF9000"));
					loginBtn.setEnabled(true);
				}else{
					loginBtn.setTextColor(Color.parseColor("#a6a6a6"));
					loginBtn.setEnabled(false);
				}
				
			}
			
		}
		
	};
	
	/**
	 * Dispatches on the clicked icon's id; setText("") also fires the watcher, so the button state
	 * is recomputed after clearing.
	 */
	private OnClickListener mClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if(v.getId()==R.id.log_page_email_del){
				emailEdit.setText("");
				emailEdit.requestFocus();
				clearEmailBtn.setVisibility(View.GONE);
			}
			if(v.getId()==R.id.log_page_nick_del){
				nickEdit.setText("");
				nickEdit.requestFocus();
				clearNickBtn.setVisibility(View.GONE);
			}
			if(v.getId()==R.id.log_page_pwd_del){
				pwdEdit.setText("");
				pwdEdit.requestFocus();
				clearPwdBtn.setVisibility(View.GONE);
			}
		}
		
	};
	
}

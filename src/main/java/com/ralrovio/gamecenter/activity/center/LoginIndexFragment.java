/*
 * Entry fragment with login and register buttons. Each button logs an analytics event, sets the
 * shared Constants.isRegister flag and moves LoginMainActivity's static pager to page 1, so the
 * flag is the only thing that tells the two choices apart.
 */
package com.ralrovio.gamecenter.activity.center;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.ralrovio.gamecenter.R;
import com.ralrovio.gamecenter.util.Constants;
import com.umeng.analytics.MobclickAgent;

/**
 * 用户登录或者注册首页
 */
public class LoginIndexFragment extends Fragment {

	/**
	 * 声明view
	 */
	private View v;
	/**
	 * 登录按钮
	 */
	private Button loginBtn;
	/**
	 * 注册按钮
	 */
	private Button registBtn;

	/**
	 * 设置返回事件
	 * 
	 * @param v
	 */
	public void thisFinish(View v) {
		// Closes the whole host activity, not just this fragment.
		this.getActivity().finish();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.login_index1, container, false);
		// v must be inflated first, since initView looks the buttons up in it.
		this.initView();
		return v;
	}

	/**
	 * 初始化视图
	 */
	private void initView() {
		loginBtn = (Button) v.findViewById(R.id.index_login_btn);
		registBtn = (Button) v.findViewById(R.id.index_regist_btn);
		
		// 设置登录按钮点击事件
		loginBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				//添加友盟统计进入登录点击量
				MobclickAgent.onEvent(getActivity(), "EVT_TOUCH_LOGIN");
				// Set before the page switch so the flag is ready when page 1 is shown.
				Constants.isRegister = false;
				//表示进入的是登录的fragment
				LoginMainActivity.mPager.setCurrentItem(1);
			}
		});
		// 设置注册按钮事件
		registBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				//添加友盟统计进入注册点击量
				MobclickAgent.onEvent(getActivity(), "EVT_TOUCH_REGISTER");
				Constants.isRegister = true;
				LoginMainActivity.mPager.setCurrentItem(1);
			}
		});
	}
	
	/**
	 * Only page tracking is done here, paired between onPageStart in onResume and onPageEnd in
	 * onPause.
	 */
	private static final String PAGE_NAME = "/android/Guest";

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(PAGE_NAME);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(PAGE_NAME);
	}
	
}

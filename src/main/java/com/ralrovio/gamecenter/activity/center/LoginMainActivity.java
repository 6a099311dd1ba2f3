/*
 * Runs the sign-in screen: a two-page pager holding an intro page and a shared login/register
 * form, plus Sina and Tencent Weibo sign-in. Form input is checked in loginOrRegister and posted
 * through setClient. The third-party paths first build a ThirdLoginBean from the provider's data
 * and then post it through the same setClient. Each network and SDK outcome becomes a numbered
 * message on mHandler, which runs on the main thread and updates the UI, returns a result intent,
 * or moves the Tencent flow forward. The static flag Constants.isRegister decides whether the form
 * acts as register or login, both when the page is set up and when a response arrives.
 */
package com.ralrovio.gamecenter.activity.center;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrovio.gamecenter.MainActivity;
import com.ralrovio.gamecenter.Messager.TencentMessager;
import com.ralrovio.gamecenter.R;
import com.ralrovio.gamecenter.activity.room.GameWebActivity;
import com.ralrovio.gamecenter.activity.room.OneGameActivity;
import com.ralrovio.gamecenter.adapter.MyFragmentPagerAdapter;
import com.ralrovio.gamecenter.bean.MyUser;
import com.ralrovio.gamecenter.bean.ResponseBean;
import com.ralrovio.gamecenter.bean.ThirdLoginBean;
import com.ralrovio.gamecenter.bean.User;
import com.ralrovio.gamecenter.util.AccessTokenKeeper;
import com.ralrovio.gamecenter.util.Constants;
import com.ralrovio.gamecenter.util.thirdapi.SinaErrorInfo;
import com.ralrovio.gamecenter.util.thirdapi.SinaUser;
import com.ralrovio.gamecenter.util.thirdapi.SinaUsersAPI;
import com.ralrovio.gamecenter.view.CustomViewPager;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.utils.LogUtil;
import com.tencent.weibo.sdk.android.api.UserAPI;
import com.tencent.weibo.sdk.android.api.util.Util;
import com.tencent.weibo.sdk.android.model.AccountModel;
import com.tencent.weibo.sdk.android.model.ModelResult;
import com.tencent.weibo.sdk.android.network.HttpCallback;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 应用系统登陆页,包括:注册页,登陆页,引导页
 * 
 */

public class LoginMainActivity extends FragmentActivity {
	/**
	 * Static, so every instance shares the pager; initView replaces it on each onCreate.
	 */
	protected static CustomViewPager mPager;// 页卡内容
	/**
	 * Index 0 is the intro fragment and index 1 the login/register fragment; code elsewhere
	 * reaches into index 1's view by position.
	 */
	protected static ArrayList<Fragment> fragmentList;
	/**
	 * Copied from the launching intent's "requestCode" extra, defaulting to 0; sendToMainActivity
	 * uses it to choose the class set on the result intent.
	 */
	protected static int mRequestCode = 0;
	/**
	 * Records the last page chosen in the pager.
	 */
	protected static int selectMode = 0;
	private TextView retryText;
	private ProgressBar loginLoading;

	private MyUser myUser;
	private AsyncHttpClient client;

	private Gson gson;
	/**
	 * Filled only by the Sina path; the Tencent path builds its own local bean.
	 */
	private ThirdLoginBean thirdBean;
	/**
	 * SinaWeibo
	 */
	private SsoHandler mSsoHandler;
	private WeiboAuth mWeiboAuth;
	private SinaUsersAPI mUsersAPI;
	private Oauth2AccessToken mAccessToken;
	/**
	 * tencentWeibo
	 */
	private UserAPI tecentUserAPI;

	// 返回按钮点击事件
	public void thisFinish(View v) {
		finish();
	}

	// 登陆/注册主界面点击事件
	public void clickLoginLayout(View v) {
		// Tapping the background hides the keyboard, but only when the input method reports it is
		// active.
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		boolean isOpen = imm.isActive();
		if (isOpen)
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_index);
		initView();
		Constants.autoBindPush(this); // 绑定推送
		// The extra is read after initView, but it is only used once a login succeeds.
		mRequestCode = getIntent().getIntExtra("requestCode", 0);
		loginLoading = (ProgressBar) findViewById(R.id.game_login_loading);
		retryText = (TextView) findViewById(R.id.game_login_info_retry);
		// Called on every creation, before any login is attempted from this screen.
		Constants.loginOut(this);
		// Loads any Sina token saved earlier; AuthListener replaces it after a new authorization.
		mAccessToken = AccessTokenKeeper.readAccessToken(this);
	}

	// 加载引导页面等
	private void initView() {
		// Builds the two pages in a fixed order, because later code fetches the form by index 1.
		mPager = (CustomViewPager) findViewById(R.id.login_index_pager);
		fragmentList = new ArrayList<Fragment>();
		Fragment indexPage = new LoginIndexFragment();
		fragmentList.add(indexPage);
		Fragment loginOrRegistPage = new LoginRegisterFragment();
		fragmentList.add(loginOrRegistPage);
		mPager.setAdapter(new MyFragmentPagerAdapter(
				getSupportFragmentManager(), fragmentList));
		mPager.setCurrentItem(0);
		// A limit of 2 keeps both fragments' views alive, so the form views stay reachable from
		// the index-1 fragment.
		mPager.setOffscreenPageLimit(2);
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}

	// 初始化登陆/注册页
	private void initLoginOrRegistPage(int position) {
		// The size check stops an index past the list from throwing. The fragment's view must
		// already exist, or the findViewById calls fail; onPageSelected catches that case.
		if (fragmentList != null && fragmentList.size() > position) {
			RelativeLayout passForget;
			LinearLayout nickLayout;
			TextView loginTextView;
			Button loginBtn;
			EditText email, nick, pass;
			CheckBox rememberBox;
			ImageView clearEmailBtn;
			ImageView clearNickBtn;
			ImageView clearPwdBtn;
			// 初始化控件
			passForget = (RelativeLayout) fragmentList.get(position).getView()
					.findViewById(R.id.login_forget_pass);
			nickLayout = (LinearLayout) fragmentList.get(position).getView()
					.findViewById(R.id.login_nick_layout);
			loginTextView = (TextView) fragmentList.get(position).getView()
					.findViewById(R.id.game_login_title);
			loginBtn = (Button) fragmentList.get(position).getView()
					.findViewById(R.id.game_login_btn);
			email = (EditText) fragmentList.get(position).getView()
					.findViewById(R.id.login_email);
			nick = (EditText) fragmentList.get(position).getView()
					.findViewById(R.id.login_nick);
			pass = (EditText) fragmentList.get(position).getView()
					.findViewById(R.id.login_pwd);
			rememberBox = (CheckBox) fragmentList.get(position).getView()
					.findViewById(R.id.login_remember);
			clearEmailBtn = (ImageView) fragmentList.get(position).getView()
					.findViewById(R.id.log_page_email_del);
			clearNickBtn = (ImageView) fragmentList.get(position).getView()
					.findViewById(R.id.log_page_nick_del);
			clearPwdBtn = (ImageView) fragmentList.get(position).getView()
					.findViewById(R.id.log_page_pwd_del);

			/*** 初始化界面 ***/
			clearEmailBtn.setVisibility(View.GONE);
			clearNickBtn.setVisibility(View.GONE);
			clearPwdBtn.setVisibility(View.GONE);

			// Putting focus on the title keeps the keyboard from opening over an input field when
			// the page appears.
			loginTextView.requestFocus();
			loginTextView.setFocusable(true);
			loginTextView.setFocusableInTouchMode(true);

			// All fields are cleared first, so moving between register and login never carries old
			// text across.
			email.setText("");
			nick.setText("");
			pass.setText("");
			if (Constants.isRegister) {// 注册初始化
				pass.setHint(R.string.pwd_register_hint);
				nickLayout.setVisibility(View.VISIBLE);
				passForget.setVisibility(View.INVISIBLE);
				loginBtn.setText(getString(R.string.reg_str));
				loginTextView.setText(getString(R.string.use_email_reg));
				MobclickAgent.onPageStart("/android/Register");
			} else {// 登陆初始化
				pass.setHint(R.string.pwd_str_hint);
				// Prefill rule: with a saved email and a saved password, both are filled and
				// remember is checked. With a saved email but an empty password, the password
				// field is focused and remember is unchecked. With no saved email, the form stays
				// empty.
				String userEmail = Constants.getUserEmail(this);
				String userPwdString = Constants.getUserPwd(this);
				if (!TextUtils.isEmpty(userEmail)) {
					email.setText(userEmail);
					if (TextUtils.isEmpty(userPwdString)) {
						onPwdFocusChange();
						rememberBox.setChecked(false);
					} else {
						pass.setText(userPwdString);
						rememberBox.setChecked(true);
					}
				}
				nickLayout.setVisibility(View.GONE);
				passForget.setVisibility(View.VISIBLE);
				loginBtn.setText(getString(R.string.login_str));
				loginTextView.setText(getString(R.string.use_email_login));
				MobclickAgent.onPageStart("/android/Login");
			}
		}
	}

	/**
	 * Third Login && Get Json
	 * */
	public void sinaLogin(View v) {
		MobclickAgent.onEvent(LoginMainActivity.this, "EVT_TOUCH_SINA_WEIBO");
		// The SsoHandler hands the result to AuthListener; onActivityResult must also pass results
		// to it for the single sign-on path to finish.
		mWeiboAuth = new WeiboAuth(this, "YOUR_SINA_APP_KEY",
				"https://api.weibo.com/oauth2/default.html",
				"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
		mSsoHandler = new SsoHandler(this, mWeiboAuth);
		mSsoHandler.authorize(new AuthListener());
	}

	public void tecentLogin(View v) {
		MobclickAgent.onEvent(LoginMainActivity.this, "EVT_TOUCH_TX_WEIBO");
		// Tencent authorization reports back through mHandler; message 0 carries the access token
		// and starts getTecentUserInfo.
		TencentMessager.tecentAuth(this, mHandler);
	}

	HttpCallback mCallBack = new HttpCallback() {
		@Override
		public void onResult(Object object) {
			ModelResult result = (ModelResult) object;
			if (result != null && result.isSuccess()) {
				try {
					// The reply's "data" object is parsed twice, once for "nick" and once for
					// "head". Escaped slashes are undone and "/100" is appended, so "a\/b" is
					// stored as "a/b/100".
					String userReString = result.getObj().toString();
					String nick = (new JSONObject(userReString)
							.getJSONObject("data")).getString("nick");
					Util.saveSharePersistent(LoginMainActivity.this, "NICK",
							nick);
					String head = (new JSONObject(userReString)
							.getJSONObject("data")).getString("head");
					head = head.replace("\\/", "/") + "/100";
					Log.i("TT", head);
					Util.saveSharePersistent(LoginMainActivity.this,
							"HEAD_URL", head);
					// Any parse failure or unsuccessful result sends -1 in place of 1, so login
					// still goes on, just without profile data.
					mHandler.sendEmptyMessage(1);
				} catch (Exception e) {
					mHandler.sendEmptyMessage(-1);
				}
			} else
				mHandler.sendEmptyMessage(-1);
		}
	};

	private void getTecentUserInfo(String accessToken) {
		// The progress views stay visible until mHandler hides them when the callback's message
		// arrives.
		showProgress();
		AccountModel account = new AccountModel(accessToken);
		tecentUserAPI = new UserAPI(account);
		tecentUserAPI.getUserInfo(this, "json", mCallBack, null, 4);
	}

	public void getMyPassword(View v) {
		startActivity(new Intent(this, ForgotPassActivity.class));
	}

	private void sendToMainActivity() {
		// Reached after a successful registration. It switches the form to login mode, fills in
		// the new email and clears the password so the user can sign in.
		Constants.isRegister = false;
		initLoginOrRegistPage(1);
		String userName = myUser.getUser_email();
		EditText email = (EditText) fragmentList.get(1).getView()
				.findViewById(R.id.login_email);
		email.setText(userName);
		onPwdFocusChange();
		hiddenProgress();
	}

	private void showFailedAndTouch(int stringResource) {
		Toast.makeText(this, getString(stringResource), Toast.LENGTH_SHORT)
				.show();
	}

	protected void setTencentUser(int flag) {
		// A local bean that hides the thirdBean field. With flag 1 it uses the stored nick and
		// avatar; otherwise it uses a fixed placeholder nick and no avatar. The open id and token
		// are read from storage in both cases.
		ThirdLoginBean thirdBean = new ThirdLoginBean();
		if (flag == 1) {
			String nick = Util.getSharePersistent(this, "NICK");
			thirdBean.setNick(nick);
			thirdBean.setHead_url(Util.getSharePersistent(this, "HEAD_URL"));
		} else {
			thirdBean.setNick("未知");
		}
		thirdBean.setOpenid(Util.getSharePersistent(this, "OPEN_ID"));
		thirdBean.setToken_key(Util.getSharePersistent(this, "ACCESS_TOKEN"));
		thirdBean.setType("tencent");
		Constants.storeUserData(getApplicationContext(), thirdBean);
		loginThirdSubmit(thirdBean);
	}

	private void sendToMainActivity(User user) {
		// Remember rule: when checked and a form login set myUser, the password is saved. When
		// unchecked, the saved password is cleared. When checked but myUser is null, as after a
		// third-party login, the saved value is left as it was.
		boolean isRemember = false;
		if (fragmentList != null && fragmentList.size() > 1) {
			CheckBox rememberBox = (CheckBox) fragmentList.get(1).getView()
					.findViewById(R.id.login_remember);
			isRemember = rememberBox.isChecked();
		}
		if (isRemember && myUser != null) {
			Constants.setUserPwd(this, myUser.getUser_pass());
		} else if (!isRemember) {
			Constants.setUserPwd(this, "");
		}
		Constants.storeUidData(this, user);
		if (myUser != null && !TextUtils.isEmpty(myUser.getUser_email())) {
			Constants.setUserEmail(this, myUser.getUser_email());
		}
		// The intent is only handed back through setResult and is not started here: 111 sets
		// OneGameActivity, 444 sets GameWebActivity, and any other code sets MainActivity.
		Intent intent = new Intent();
		if (mRequestCode == 111) {
			intent.setClass(LoginMainActivity.this, OneGameActivity.class);// 登陆成功进入对应游戏大厅
		} else if (mRequestCode == 444) {
			intent.setClass(LoginMainActivity.this, GameWebActivity.class);
		} else
			intent.setClass(LoginMainActivity.this, MainActivity.class);
		setResult(Activity.RESULT_OK, intent);
		this.finish();
	}

	/**
	 * 登陆成功/失败后的监听
	 */
	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Progress is hidden for every message, including 0, although getTecentUserInfo then
			// shows it again.
			hiddenProgress();
			if (msg.what == 40) {
				showFailedAndTouch(R.string.login_success);
				sendToMainActivity((User) msg.obj);
			} else if (msg.what == 41) {
				// "" + msg.obj turns a null obj into the text "null", so this branch only runs
				// when obj is an empty string.
				if (TextUtils.isEmpty("" + msg.obj)) {
					Toast.makeText(
							LoginMainActivity.this,
							LoginMainActivity.this
									.getApplicationContext().getString(
											R.string.login_failed),
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(LoginMainActivity.this, "" + msg.obj,
							Toast.LENGTH_SHORT).show();
				}
			} else if (msg.what == 0) {
				// Message 0 treats obj as the Tencent access token.
				getTecentUserInfo(msg.obj.toString());
			} else if (msg.what == 1) {
				setTencentUser(1);// 腾讯授权成功-用户信息获取成功
			} else if (msg.what == -1) {
				setTencentUser(-1);// 腾讯授权成功-用户信息获取失败
			} else if (msg.what == 48) {
				showFailedAndTouch(R.string.register_success);
				sendToMainActivity();
			} else if (msg.what == 49) {
				Toast.makeText(LoginMainActivity.this, "" + msg.obj,
						Toast.LENGTH_LONG).show();
			}
		}
	};

	private GsonBuilder builder = new GsonBuilder();
	private boolean isRunningTaskCanceled = false;

	/**
	 * sina weibo
	 */
	class AuthListener implements WeiboAuthListener {
		@Override
		public void onComplete(Bundle values) {
			// The bundle from the Sina SDK is parsed into a token; only a valid session is saved
			// and used to fetch the profile.
			mAccessToken = Oauth2AccessToken.parseAccessToken(values);
			if (mAccessToken.isSessionValid()) {
				AccessTokenKeeper.writeAccessToken(LoginMainActivity.this,
						mAccessToken);
				getSinaUserInfo();
			} else {
				String code = values.getString("code");
				String message = getApplicationContext().getString(
						R.string.auth_failed);
				if (!TextUtils.isEmpty(code)) {
					// Any authorization code returned alongside an invalid session is added to the
					// message.
					message = message + "\nObtained the code: " + code;
				}
				Toast.makeText(LoginMainActivity.this, message,
						Toast.LENGTH_LONG).show();
			}
		}

		@Override
		public void onCancel() {
			Toast.makeText(
					LoginMainActivity.this,
					LoginMainActivity.this.getApplicationContext().getString(
							R.string.auth_cancelled), Toast.LENGTH_LONG)
					.show();
		}

		@Override
		public void onWeiboException(WeiboException e) {
			Toast.makeText(LoginMainActivity.this,
					"Auth exception : " + e.getMessage(), Toast.LENGTH_LONG)
					.show();
		}
	}

	private RequestListener mUserListener = new RequestListener() {
		@Override
		public void onComplete(String response) {
			hiddenProgress();
			// An empty response only hides the progress views. A response that SinaUser cannot
			// parse is shown raw in a toast.
			if (!TextUtils.isEmpty(response)) {
				LogUtil.i("TT", response);
				SinaUser user = SinaUser.parse(response);
				if (user != null) {
					thirdBean = new ThirdLoginBean();
					thirdBean.setNick(user.screen_name);
					thirdBean.setHead_url(user.avatar_large);
					// The open id and token come from the current mAccessToken, so this listener
					// relies on AuthListener having set it first.
					thirdBean.setOpenid(mAccessToken.getUid());
					thirdBean.setToken_key(mAccessToken.getToken());
					thirdBean.setType("sina");
					Constants.storeUserData(getApplicationContext(), thirdBean);
					loginThirdSubmit(thirdBean); // login mHandler
				} else
					Toast.makeText(LoginMainActivity.this, response,
							Toast.LENGTH_LONG).show();
			}
		}

		@Override
		public void onWeiboException(WeiboException e) {
			hiddenProgress();
			LogUtil.e("TT", e.getMessage());
			// The exception message is parsed as a Sina error body before it is shown.
			SinaErrorInfo info = SinaErrorInfo.parse(e.getMessage());
			Toast.makeText(LoginMainActivity.this, info.toString(),
					Toast.LENGTH_LONG).show();
		}
	};

	private void getSinaUserInfo() {
		// The API object is built even when no valid token exists; the request is only sent inside
		// the session check.
		mUsersAPI = new SinaUsersAPI(mAccessToken);
		// 根据 Token 获取用户在 Sina 微博上的用户信息
		if (mAccessToken != null && mAccessToken.isSessionValid()) {
			showProgress();
			// The Sina uid is kept as a string and must be numeric to be parsed here.
			long uid = Long.parseLong(mAccessToken.getUid());
			mUsersAPI.show(uid, mUserListener);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag;
		// Back closes the screen directly and returns false, so the default back handling is not
		// also run for this key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			flag = false;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	public boolean checkEmailString(String email) {
		String regex = "[\\w\\-]+[\\w\\-\\.]*@[\\w\\-]+\\.[\\w\\-\\.]*[\\w\\-]+";
		Pattern pattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(email);
		return matcher.matches();
	}

	/** 注册/登陆 ，提交数据 */
	public void loginOrRegister(View v) {
		// 键盘隐藏
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		EditText emailEdit, nickEdit, passEdit;
		String email;
		String pass;

		emailEdit = (EditText) findViewById(R.id.login_email);
		email = emailEdit.getText().toString().trim();
		passEdit = (EditText) findViewById(R.id.login_pwd);
		pass = passEdit.getText().toString().trim();
		// An empty email already fails the pattern, so the user gets the email error first. If the
		// password is empty, neither branch runs and nothing is sent.
		if (!checkEmailString(email)) {
			emailEdit.requestFocus();
			Toast.makeText(this, getString(R.string.email_err_toast),
					Toast.LENGTH_LONG).show();
		} else if (!TextUtils.isEmpty(email) && !TextUtils.isEmpty(pass)) {
			// myUser keeps the entered credentials for sendToMainActivity and the post-register
			// prefill.
			myUser = new MyUser();
			myUser.setUser_email(email);
			myUser.setUser_pass(pass);

			if (Constants.isRegister) {// 用户注册
				nickEdit = (EditText) findViewById(R.id.login_nick);
				String nick = nickEdit.getText().toString().trim();
				// A missing nick in register mode only moves focus to the nick field, with no
				// message.
				if (TextUtils.isEmpty(nick)) {
					nickEdit.requestFocus();
				} else if (!TextUtils.isEmpty(nick)) {
					myUser.setUser_nick(nick);
					registerSubmit();// register mHandler
				}
			} else {
				loginSubmit();// login mHandler
			}
		}
	}

	/**
	 * 提交注册数据给服务器
	 * */
	private void registerSubmit() {
		RequestParams params = new RequestParams();
		params.put("loginmode", "register");
		params.put("username", myUser.getUser_email());
		params.put("password", myUser.getUser_pass());
		params.put("nick", myUser.getUser_nick());
		// When the push token data is present, its first two entries are sent as the push user and
		// channel ids.
		String[] userInfo = Constants.getTokenData(this);
		if (userInfo != null) {
			params.put("push_userid", userInfo[0]);
			params.put("push_channelid", userInfo[1]);
		}
		params.put("login_mos", "android");
		params.put("mid", Constants.initIMEI(this));
		// Register, login and third-party requests all post to the same endpoint and differ only
		// by "loginmode" and the fields that go with it.
		setClient(Constants.getConfig(this).getProperty("SERVER_URL") + "/wydlz_game/user.json", params);
	}

	/**
	 * 正常登陆
	 * */
	private void loginSubmit() {
		RequestParams params = new RequestParams();
		params.put("loginmode", "login");
		params.put("username", myUser.getUser_email());
		params.put("password", myUser.getUser_pass());
		String[] userInfo = Constants.getTokenData(this);
		if (userInfo != null) {
			params.put("push_userid", userInfo[0]);
			params.put("push_channelid", userInfo[1]);
		}
		params.put("login_mos", "android");
		params.put("mid", Constants.initIMEI(this));
		setClient(Constants.getConfig(this).getProperty("SERVER_URL") + "/wydlz_game/user.json", params);
	}

	/**
	 * 提交第三方登陆数据
	 */
	private void loginThirdSubmit(ThirdLoginBean mThirdBean) {
		RequestParams paramsMap = new RequestParams();
		// For third-party sign-in the provider type ("sina" or "tencent") is itself the login
		// mode.
		paramsMap.put("loginmode", mThirdBean.getType());
		paramsMap.put("openid", mThirdBean.getOpenid());
		paramsMap.put("token", mThirdBean.getToken_key());
		paramsMap.put("avatar", mThirdBean.getHead_url());
		paramsMap.put("nick", mThirdBean.getNick());
		String[] userInfo = Constants.getTokenData(this);
		if (userInfo != null) {
			paramsMap.put("push_userid", userInfo[0]);
			paramsMap.put("push_channelid", userInfo[1]);
		}
		paramsMap.put("login_mos", "android");
		paramsMap.put("mid", Constants.initIMEI(this));
		setClient(Constants.getConfig(this).getProperty("SERVER_URL") + "/wydlz_game/user.json",
				paramsMap);
	}

	private void setClient(String url, RequestParams params) {
		// Only fields marked @Expose are read when ResponseBean is parsed.
		builder.excludeFieldsWithoutExposeAnnotation();
		gson = builder.create();
		// Cleared for each new request, so a pause during an earlier request does not hide this
		// request's failure.
		isRunningTaskCanceled = false;

		client = Constants.getHttpClient(this);

		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				showProgress();
			}

			@Override
			public void onRetry(int retryNo) {
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] response) {
				hiddenProgress();
				String res;
				try {
					res = new String(response);
					Log.i("response", res);
					Type type = new TypeToken<ResponseBean>() {
					}.getType();
					ResponseBean responseBean = gson.fromJson(res, type);
					// Which branch runs depends on Constants.isRegister at the time the response
					// arrives, not when the request was sent. On success, register sends 48 and
					// login sends 40 with the returned User, after copying the reward fields into
					// Constants.
					if (responseBean.meta.getCode() == 200) {
						if (Constants.isRegister) {
							mHandler.sendMessage(mHandler
									.obtainMessage(48));
						} else {
							User mResponseUser = responseBean.response.getUser();
							Constants.isSystemGaveDou = responseBean.response.other
									.getRegister_reward();
							Constants.isSystemGaveStr = responseBean.response.other
									.getRegister_reward_txt();
							mHandler.sendMessage(mHandler.obtainMessage(
									40, mResponseUser));
						}
					} else {
						if (Constants.isRegister) {
							Constants.loginOut(LoginMainActivity.this);
							String error = responseBean.meta.getErrorDetail();
							mHandler.sendMessage(mHandler.obtainMessage(
									49, error));
						} else {
							Constants.loginOut(LoginMainActivity.this);
							String error = responseBean.meta.getErrorDetail();
							int errorCode = responseBean.meta.getCode();
							// The code is joined to the detail with no separator, so code 403 with
							// detail "bad" shows "403bad".
							mHandler.sendMessage(mHandler.obtainMessage(
									41, errorCode + error));
						}
					}
				} catch (Exception e) {
					if (Constants.isRegister) {
						mHandler.sendMessage(mHandler.obtainMessage(
								49,
								getString(R.string.regist_failed)));
					} else {
						mHandler.sendMessage(mHandler.obtainMessage(
								41,
								getString(R.string.login_failed)));
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] errorResponse, Throwable e) {
				hiddenProgress();
				// The session is cleared on every transport failure. The toast is skipped only
				// when the screen was paused after the request began.
				Constants.loginOut(LoginMainActivity.this);
				if (!isRunningTaskCanceled) {
					if (Constants.isRegister) {
						mHandler.sendMessage(mHandler.obtainMessage(
								49,
								getString(R.string.regist_failed)));
					} else {
						mHandler.sendMessage(mHandler.obtainMessage(
								41,
								getString(R.string.login_failed)));
					}
				}
			}

		});
	}

	/**
	 * Shared by the request callbacks and mHandler to toggle the spinner and its caption together.
	 */
	protected void hiddenProgress() {
		loginLoading.setVisibility(View.GONE);
		retryText.setVisibility(View.GONE);
	}

	protected void showProgress() {
		retryText.setVisibility(View.VISIBLE);
		loginLoading.setVisibility(View.VISIBLE);
	}

	private void onPwdFocusChange() {
		// Always works on the index-1 fragment, so that page's view must already exist.
		final EditText pwdEdit = (EditText) fragmentList.get(1).getView()
				.findViewById(R.id.login_pwd);
		pwdEdit.setText("");
		pwdEdit.requestFocus();
		pwdEdit.setFocusable(true);
		pwdEdit.setFocusableInTouchMode(true);
		/*---焦点强制选中EditText---*/
		Handler handler = new Handler();
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) pwdEdit
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				// The toggle runs 500 ms after the focus request above, so the keyboard opens for
				// the password field that now has focus.
				inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		};
		handler.postDelayed(runnable, 500);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A successful result for this request code holds the "hasWeiboUser" flag. A value of 0
		// counts as failure; any other value builds the Tencent bean from stored values, the same
		// as setTencentUser(1).
		if (requestCode == 0x1111
				&& resultCode == Activity.RESULT_OK) {
			int hasUser = data.getIntExtra("hasWeiboUser", 0);
			if (hasUser == 0) {
				Toast.makeText(
						LoginMainActivity.this,
						LoginMainActivity.this
								.getApplicationContext().getString(
										R.string.login_failed),
						Toast.LENGTH_SHORT).show();
			} else {
				ThirdLoginBean thirdBean = new ThirdLoginBean();
				String nick = Util.getSharePersistent(this, "NICK");
				thirdBean.setNick(nick);
				thirdBean
						.setHead_url(Util.getSharePersistent(this, "HEAD_URL"));
				thirdBean.setOpenid(Util.getSharePersistent(this, "OPEN_ID"));
				thirdBean.setToken_key(Util.getSharePersistent(this,
						"ACCESS_TOKEN"));
				thirdBean.setType("tencent");
				Constants.storeUserData(getApplicationContext(), thirdBean);
				loginThirdSubmit(thirdBean);
			}
		}
		// Every result is also forwarded to the Sina SSO handler once one exists, because that
		// handler finishes its authorization from here.
		if (mSsoHandler != null) {
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		// 当前页面
		@Override
		public void onPageSelected(int index) {
			selectMode = index;
			if (index == 1) {
				try {
					// Index 1 is rebuilt on each selection, which clears the form. A missing
					// fragment view throws, and that exception is caught and logged here.
					initLoginOrRegistPage(index);
				} catch (Exception e) {
					Log.i("error", "----初始页面错误----");
				}
			} else if (index == 0) {// 初始页面
				MobclickAgent.onPageStart("/android/Guest");
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Set on pause so a request that fails while the screen is away shows no toast; onResume
		// does not reset it, and only setClient does.
		isRunningTaskCanceled = true;
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
}

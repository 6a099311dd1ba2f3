/*
 * Gathers static helpers and mutable static flags used across the app. Settings come from
 * assets/config.properties, which is loaded once and cached. Login, third-party login and push
 * identifiers live in the private ralrovio_user preferences, and details of a downloaded version
 * live in ralrovio_version. The class also provides network checks, a countdown formatter, JSON
 * replies for web pages, WebView setup and builders for SystemDialog prompts. The static fields
 * are plain process-wide variables without synchronisation, shared by whichever screens set and
 * read them.
 */
package com.ralrovio.gamecenter.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import com.ralrovio.gamecenter.R;
import com.ralrovio.gamecenter.bean.PintuImage;
import com.ralrovio.gamecenter.bean.ThirdLoginBean;
import com.ralrovio.gamecenter.bean.User;
import com.ralrovio.gamecenter.bean.VersionDetailBean;
import com.ralrovio.gamecenter.view.SystemDialog;
import com.loopj.android.http.AsyncHttpClient;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 全局状态、配置、登录信息与公共对话框
 */
public class Constants {
	/**
	 * User data and version data are kept in two separate preference files.
	 */
	private static final String USER_PREFS = "ralrovio_user";
	private static final String VERSION_PREFS = "ralrovio_version";

	// true:注册 false:登录
	public static boolean isRegister = false;
	// -1:分享未发起 0:分享已发起 1:分享成功
	public static int isShareSuccess = -1;
	// 0:退出登录 1:清除缓存 2:缓存为空 3:关闭擂台
	public static int dialogType = 0;
	public static int isPlayGameToRefresh = -1;
	public static List<PintuImage> imagePintus = new ArrayList<PintuImage>();
	// 拍照图片的路径
	public static String cameraPic;
	// 21:拼图图片已选择
	public static int ActivityMode = 0;
	public static int isStartFirst = 0;
	public static int isFromNotify = 0;
	public static String isSystemGaveStr = "";
	public static int isSystemGaveDou = 0;
	public static boolean hasNewVersion = false;
	public static String select_image_url;
	public static boolean isUserExit = false;
	public static int isShowLoginDialog = 0;

	private static Properties config;

	/**
	 * assets/config.properties 中的配置,只加载一次
	 */
	public static Properties getConfig(Context context) {
		// Loaded once per process; if the asset cannot be read, an empty Properties is cached,
		// getProperty returns null for every key, and a URL concatenated from SERVER_URL then
		// begins with the text null.
		if (config == null) {
			Properties properties = new Properties();
			try {
				InputStream in = context.getAssets().open("config.properties");
				properties.load(in);
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			config = properties;
		}
		return config;
	}

	/**
	 * 带登录令牌(Access-Token)请求头的网络客户端
	 */
	public static AsyncHttpClient getHttpClient(Context context) {
		AsyncHttpClient client = new AsyncHttpClient();
		// The token is read when the client is created, so a client made before login keeps the
		// empty token.
		client.addHeader("Access-Token", getLoginTokenData(context));
		return client;
	}

	/**
	 * Every user setting is read and written through this one private preference file.
	 */
	private static SharedPreferences userPrefs(Context context) {
		return context.getSharedPreferences(USER_PREFS, Context.MODE_PRIVATE);
	}

	/**
	 * 保存登录用户的uid与令牌
	 */
	public static void storeUidData(Context context, User user) {
		// commit writes synchronously and returns only after the values are stored.
		userPrefs(context).edit().putLong("uid", user.getUid())
				.putString("token", user.getToken()).commit();
	}

	/**
	 * 登录用户的uid,未登录时为0
	 */
	public static long getUidData(Context context) {
		return userPrefs(context).getLong("uid", 0);
	}

	/**
	 * 登录令牌,未登录时为""
	 */
	public static String getLoginTokenData(Context context) {
		return userPrefs(context).getString("token", "");
	}

	/**
	 * 退出登录:清除uid、令牌与第三方登录信息(保留邮箱与记住的密码)
	 */
	public static void loginOut(Context context) {
		// The push_userid and push_channelid keys are kept along with email and pwd.
		userPrefs(context).edit().remove("uid").remove("token").remove("third_type")
				.remove("third_openid").remove("third_token").remove("third_nick")
				.remove("third_head_url").commit();
	}

	/**
	 * 保存第三方登录的用户信息
	 */
	public static void storeUserData(Context context, ThirdLoginBean bean) {
		userPrefs(context).edit().putString("third_type", bean.getType())
				.putString("third_openid", bean.getOpenid())
				.putString("third_token", bean.getToken_key())
				.putString("third_nick", bean.getNick())
				.putString("third_head_url", bean.getHead_url()).commit();
	}

	public static String getUserEmail(Context context) {
		return userPrefs(context).getString("email", "");
	}

	public static void setUserEmail(Context context, String email) {
		userPrefs(context).edit().putString("email", email).commit();
	}

	public static String getUserPwd(Context context) {
		return userPrefs(context).getString("pwd", "");
	}

	public static void setUserPwd(Context context, String pwd) {
		userPrefs(context).edit().putString("pwd", pwd).commit();
	}

	/**
	 * 推送的用户id与频道id,未绑定时为null
	 */
	public static String[] getTokenData(Context context) {
		String pushUserId = userPrefs(context).getString("push_userid", "");
		String pushChannelId = userPrefs(context).getString("push_channelid", "");
		// Both ids must be non-empty; if either is missing the result is null rather than a
		// partial pair.
		if (TextUtils.isEmpty(pushUserId) || TextUtils.isEmpty(pushChannelId)) {
			return null;
		}
		return new String[] { pushUserId, pushChannelId };
	}

	/**
	 * 绑定推送:应用不带推送服务,没有可绑定的推送id,getTokenData 保持为null
	 */
	public static void autoBindPush(Context context) {
	}

	/**
	 * 设备标识:IMEI,取不到时用 ANDROID_ID
	 */
	@SuppressLint("MissingPermission")
	public static String initIMEI(Context context) {
		String imei = null;
		try {
			// getDeviceId can throw SecurityException without the phone-state permission, and it
			// can return null; both cases fall through to ANDROID_ID.
			imei = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		} catch (SecurityException e) {
		}
		if (TextUtils.isEmpty(imei)) {
			imei = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		// Never returns null; the result is empty when neither id is available.
		return imei == null ? "" : imei;
	}

	/**
	 * 已下载的新版本信息,没有时为空的版本信息(app_version_id 为0)
	 */
	public static VersionDetailBean getVersion(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(VERSION_PREFS, Context.MODE_PRIVATE);
		VersionDetailBean info = new VersionDetailBean();
		// Missing keys give nulls and an id of 0, which never counts as newer in hasNewVersion
		// because the installed code there is 0 or more.
		info.app_version = prefs.getString("app_version", null);
		info.app_version_id = prefs.getInt("app_version_id", 0);
		info.app_downurl = prefs.getString("app_downurl", null);
		info.local_url = prefs.getString("local_url", null);
		info.img_id = prefs.getString("img_id", "");
		String description = prefs.getString("app_description", null);
		if (description != null) {
			try {
				// The description is stored as a JSON array string, so ["Fix A","Add B"] reads
				// back as two lines; a malformed string gives null.
				JSONArray lines = new JSONArray(description);
				info.app_description = new String[lines.length()];
				for (int i = 0; i < lines.length(); i++) {
					info.app_description[i] = lines.getString(i);
				}
			} catch (JSONException e) {
				info.app_description = null;
			}
		}
		return info;
	}

	public static void setVersion(Context context, VersionDetailBean info) {
		JSONArray lines = new JSONArray();
		if (info.app_description != null) {
			for (String line : info.app_description) {
				lines.put(line);
			}
		}
		context.getSharedPreferences(VERSION_PREFS, Context.MODE_PRIVATE).edit()
				.putString("app_version", info.app_version)
				.putInt("app_version_id", info.app_version_id)
				.putString("app_downurl", info.app_downurl)
				.putString("local_url", info.local_url)
				.putString("img_id", info.img_id)
				.putString("app_description", info.app_description == null ? null : lines.toString())
				.commit();
	}

	/**
	 * 是否有比已安装版本更新的版本:版本检查看到的(hasNewVersion)或已下载的新版本
	 */
	public static boolean hasNewVersion(Context context) {
		int versionCode = 0;
		try {
			versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
		}
		// For example, a stored id of 12 against an installed versionCode of 10 returns true; if
		// the package lookup fails, the installed code is taken as 0.
		return hasNewVersion || getVersion(context).app_version_id > versionCode;
	}

	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo is null when no network is active, and that counts as not
		// connected.
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static boolean isWiFiActive(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// Needs an active, connected network of type Wi-Fi, so mobile data alone returns false.
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/**
	 * 检查网络,未连接时提示
	 */
	public static boolean checkConnect(Context context) {
		if (isNetworkConnected(context)) {
			return true;
		}
		Toast.makeText(context, context.getString(R.string.app_network_err), Toast.LENGTH_SHORT).show();
		return false;
	}

	/**
	 * 距结束时间(unix秒)还剩的时间"HH:mm:ss",已过时为""
	 */
	public static String compareTwoDate(String endTime) {
		long end;
		try {
			// endTime is in seconds and is trimmed first; null or non-numeric text returns "".
			end = Long.parseLong(endTime.trim()) * 1000;
		} catch (Exception e) {
			return "";
		}
		// Integer division drops the fraction of a second, so with under one second left the
		// result is "".
		long left = (end - System.currentTimeMillis()) / 1000;
		if (left <= 0) {
			return "";
		}
		// Hours do not wrap at 24; for example, 90061 seconds left gives "25:01:01".
		return String.format("%02d:%02d:%02d", left / 3600, left % 3600 / 60, left % 60);
	}

	/**
	 * 返回给网页JS回调的状态:{"state":true}
	 */
	public static String loadStateReturn(boolean state) {
		JSONObject json = new JSONObject();
		try {
			json.put("state", state);
		} catch (JSONException e) {
		}
		return json.toString();
	}

	/**
	 * 返回给网页JS回调的数据:{"state":true,"token":"...","data":"..."}
	 */
	public static String loadJsonReturn(boolean state, String token, String data) {
		JSONObject json = new JSONObject();
		try {
			json.put("state", state);
			// A null token becomes "" so the key is always present, while data is left out when it
			// is null.
			json.put("token", token == null ? "" : token);
			if (data != null) {
				json.put("data", data);
			}
		} catch (JSONException e) {
		}
		return json.toString();
	}

	/**
	 * WebView 的公共设置
	 */
	@SuppressLint("SetJavaScriptEnabled")
	public static void intWebView(WebView webView) {
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setCacheMode(WebSettings.LOAD_DEFAULT);
		// 页面加载完后再加载图片
		settings.setLoadsImagesAutomatically(Build.VERSION.SDK_INT >= 19);
	}

	/**
	 * 新版本提示框:确定->toRefresh(下载或安装已下载的) 取消->toWait
	 */
	public static SystemDialog showSystemUpdateDialog(Context context, boolean hasLocal, String title,
			String[] description, SystemDialog.MySystemDialogDelegate delegate) {
		// Description lines are joined with newlines, and a null array gives an empty message.
		String message = description == null ? "" : TextUtils.join("\n", description);
		// hasLocal switches the confirm label between install and update now.
		String okText = context.getString(hasLocal ? R.string.system_dialog_install : R.string.system_dialog_update_now);
		return new SystemDialog(context, title, message, okText,
				context.getString(R.string.system_dialog_update_later), delegate);
	}

	/**
	 * 系统提示框,内容为 isSystemGaveStr
	 */
	public static SystemDialog showSystemGaveDialog(Context context, SystemDialog.MySystemDialogDelegate2 delegate,
			String title) {
		// The message comes from the static isSystemGaveStr, so that field must be set before this
		// call.
		return new SystemDialog(context, title, isSystemGaveStr, context.getString(R.string.system_dialog_ok), delegate);
	}

	/**
	 * 按 dialogType 显示的确认框:1 清除缓存 2 缓存已为空 3 关闭擂台
	 */
	public static SystemDialog showNormalDialog(Context context, SystemDialog.MySystemDialogDelegate3 delegate) {
		String ok = context.getString(R.string.system_dialog_ok);
		String cancel = context.getString(R.string.system_dialog_cancel);
		// Any dialogType other than 2 or 3, including 0 and 1, gets the clear-cache confirmation;
		// type 2 passes null as the cancel text.
		if (dialogType == 2) {
			return new SystemDialog(context, context.getString(R.string.system_dialog_clear_cache_title),
					context.getString(R.string.system_dialog_cache_empty), ok, null, delegate);
		} else if (dialogType == 3) {
			return new SystemDialog(context, context.getString(R.string.system_dialog_close_arena_title),
					context.getString(R.string.system_dialog_close_arena), ok, cancel, delegate);
		}
		return new SystemDialog(context, context.getString(R.string.system_dialog_clear_cache_title),
				context.getString(R.string.system_dialog_clear_cache), ok, cancel, delegate);
	}

	/**
	 * 退出登录确认框(dialogType 置为0)
	 */
	public static SystemDialog showSystemExit(Context context, SystemDialog.MySystemDialogDelegate3 delegate) {
		// Resets the shared dialogType so that code reading it later sees 0, the logout value.
		dialogType = 0;
		return new SystemDialog(context, context.getString(R.string.system_dialog_logout_title),
				context.getString(R.string.system_dialog_logout), context.getString(R.string.system_dialog_ok),
				context.getString(R.string.system_dialog_cancel), delegate);
	}
}

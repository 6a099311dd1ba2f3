/*
 * Runs Tencent Weibo SSO authorization for an activity and reports the result through a Handler.
 * tecentAuth registers a listener with AuthHelper and then starts auth, and each listener callback
 * unregisters the helper. If the client is missing or too old, it falls back to the
 * TencentAuthorize activity. On success the token fields are saved as shared persistent values and
 * a message with what 0 carrying the access token is sent. On failure the message has what -1.
 */
package com.ralrovio.gamecenter.Messager;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.widget.Toast;

import com.ralrovio.gamecenter.util.thirdapi.TencentAuthorize;
import com.tencent.weibo.sdk.android.api.util.Util;
import com.tencent.weibo.sdk.android.component.sso.AuthHelper;
import com.tencent.weibo.sdk.android.component.sso.OnAuthListener;
import com.tencent.weibo.sdk.android.component.sso.WeiboToken;

public class TencentMessager {
	public static void tecentAuth(final Activity mContext , final Handler mHandler) {
		// 初始化登录
		AuthHelper.register(mContext, 0L,
				"YOUR_TENCENT_APP_SECRET", new OnAuthListener() {

					@Override
					public void onWeiBoNotInstalled() {
						AuthHelper.unregister(mContext);
						Intent i = new Intent(mContext, TencentAuthorize.class);
						// The result comes back to the calling activity's onActivityResult with
						// request code 0x1111.
						mContext.startActivityForResult(i, 0x1111);
					}

					@Override
					public void onWeiboVersionMisMatch() {
						Toast.makeText(mContext.getApplicationContext(),
								"手机必须安装微博客户端V3.8.1及以上的版本", Toast.LENGTH_SHORT)
								.show();
						AuthHelper.unregister(mContext);
						Intent i = new Intent(mContext, TencentAuthorize.class);
						mContext.startActivityForResult(i, 0x1111);
					}

					@Override
					public void onAuthPassed(String name, WeiboToken token) {
						Util.saveSharePersistent(mContext, "ACCESS_TOKEN",
								token.accessToken);
						Util.saveSharePersistent(mContext, "EXPIRES_IN", token.expiresIn +"");
						Util.saveSharePersistent(mContext, "OPEN_ID", token.openID);
						Util.saveSharePersistent(mContext, "REFRESH_TOKEN",token.refreshToken);
						Util.saveSharePersistent(mContext, "NAME", name);
						Util.saveSharePersistent(mContext, "CLIENT_ID", "0");
						// Stored in seconds, as current milliseconds divided by 1000.
						Util.saveSharePersistent(mContext, "AUTHORIZETIME", String.valueOf(System.currentTimeMillis() / 1000l));

						AuthHelper.unregister(mContext);
						mHandler.sendMessage(mHandler.obtainMessage(0, token.accessToken));
						
					}

					@Override
					public void onAuthFail(int result, String err) {
						Toast.makeText(mContext.getApplicationContext(),
								"授权失败！result : " + result, Toast.LENGTH_SHORT).show();
						AuthHelper.unregister(mContext);
						mHandler.sendMessage(mHandler.obtainMessage(-1));
					}

				});
		// Auth is started only after register, so the listener is already in place for every
		// outcome.
		AuthHelper.auth(mContext, "");
	}

	
}

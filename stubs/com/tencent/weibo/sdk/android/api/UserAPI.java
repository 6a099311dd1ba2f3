// Stand-in for the Tencent Weibo SDK's UserAPI: the user info service is not reachable from this machine unless userInfo holds its JSON answer.
package com.tencent.weibo.sdk.android.api;

import android.content.Context;

import com.tencent.weibo.sdk.android.model.AccountModel;
import com.tencent.weibo.sdk.android.model.ModelResult;
import com.tencent.weibo.sdk.android.network.HttpCallback;

public class UserAPI {
	public static String userInfo;

	public UserAPI(AccountModel account) {
	}

	public void getUserInfo(Context context, String format, HttpCallback callback,
			Class<?> voClass, int requestType) {
		ModelResult result = new ModelResult();
		if (userInfo == null) {
			result.setError_message("Tencent Weibo service is not reachable");
		} else {
			result.setSuccess(true);
			result.setObj(userInfo);
		}
		// Synchronous here; Tencent's SDK calls back asynchronously.
		callback.onResult(result);
	}
}

/*
 * Parses a Weibo error response into three strings that toString can print.
 */
package com.ralrovio.gamecenter.util.thirdapi;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新浪微博接口的错误信息
 */
public class SinaErrorInfo {
	public String error;
	public String error_code;
	public String request;

	public static SinaErrorInfo parse(String jsonString) {
		SinaErrorInfo errorInfo = new SinaErrorInfo();
		// Empty input returns an object whose fields are all null, not null itself.
		if (TextUtils.isEmpty(jsonString))
			return errorInfo;
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			errorInfo.error = jsonObject.optString("error");
			errorInfo.error_code = jsonObject.optString("error_code");
			errorInfo.request = jsonObject.optString("request");
		} catch (JSONException e) {
			// Text that is not JSON is kept whole in error; keys missing from valid JSON become
			// empty strings.
			errorInfo.error = jsonString;
		}
		return errorInfo;
	}

	@Override
	public String toString() {
		return "error: " + error + ", error_code: " + error_code + ", request: " + request;
	}
}

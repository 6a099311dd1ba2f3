// Stand-in for the Tencent Weibo SDK's ModelResult: outcome of a Tencent Weibo API request.
package com.tencent.weibo.sdk.android.model;

public class ModelResult {
	private boolean success;
	private String error_message = "";
	private Object obj;

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public String getError_message() {
		return error_message;
	}

	public void setError_message(String error_message) {
		this.error_message = error_message;
	}

	public Object getObj() {
		return obj;
	}

	public void setObj(Object obj) {
		this.obj = obj;
	}
}

// Stand-in for the Tencent Weibo SDK's AccountModel: the account a Tencent Weibo API request is made for.
package com.tencent.weibo.sdk.android.model;

public class AccountModel {
	private String accessToken;
	private String openID;

	public AccountModel(String accessToken) {
		this.accessToken = accessToken;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public String getOpenID() {
		return openID;
	}

	public void setOpenID(String openID) {
		this.openID = openID;
	}
}

// Stand-in for the Sina Weibo SDK's IWeiboShareAPI: share through the Weibo app.
package com.sina.weibo.sdk.api.share;

public interface IWeiboShareAPI {
	boolean isWeiboAppInstalled();

	boolean registerApp();

	boolean sendRequest(SendMultiMessageToWeiboRequest request);
}

// Stand-in for the Tencent Weibo SDK's HttpCallback: the answer of a Tencent Weibo API request (a ModelResult).
package com.tencent.weibo.sdk.android.network;

public interface HttpCallback {
	void onResult(Object object);
}

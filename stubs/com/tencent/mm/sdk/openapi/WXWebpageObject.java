// Stand-in for the WeChat SDK's WXWebpageObject: the link of a WeChat web page message.
package com.tencent.mm.sdk.openapi;

public class WXWebpageObject {
	public String webpageUrl;
}

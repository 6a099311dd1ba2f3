// Stand-in for the WeChat SDK's SendMessageToWX: a message request for WeChat (scene 0 friends, 1 moments).
package com.tencent.mm.sdk.openapi;

public class SendMessageToWX {
	public static class Req {
		public String transaction;
		public WXMediaMessage message;
		public int scene;
	}
}

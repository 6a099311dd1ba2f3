package com.ralrovio.gamecenter.util.jshelper;

/**
 * 网页通过 JS 调用的处理者
 */
public interface BridgeHandler {
	void handler(String data, CallBackFunction function);
}

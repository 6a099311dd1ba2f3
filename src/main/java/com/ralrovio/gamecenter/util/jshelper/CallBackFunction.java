/*
 * Carries a handler's result string back to the page that asked for it.
 */
package com.ralrovio.gamecenter.util.jshelper;

/**
 * 把处理结果交回网页
 */
public interface CallBackFunction {
	void onCallBack(String data);
}

/*
 * Shows an MMAlert list dialog and forwards the chosen index to this class's own listener type. It
 * returns the Dialog so that callers can dismiss it.
 */
package com.ralrovio.gamecenter.view;

import android.app.Dialog;
import android.content.Context;

import com.ralrovio.gamecenter.uikit.MMAlert;

/**
 * 关闭擂台的底部列表对话框
 */
public class MyCloseArenaDialog {

	public interface OnAlertSelectId {
		void onClick(int whichButton);
	}

	public static Dialog showCloseArenaDialog(Context context, String title, String[] items,
			String exit, final OnAlertSelectId alertDo) {
		return MMAlert.showAlert(context, title, items, exit, new MMAlert.OnAlertSelectId() {
			@Override
			public void onClick(int whichButton) {
				alertDo.onClick(whichButton);
			}
		});
	}
}

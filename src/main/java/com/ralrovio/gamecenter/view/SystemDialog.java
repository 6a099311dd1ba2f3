/*
 * Shows a title, a message and one or two buttons, with one of three delegate types chosen by the
 * constructor. Each constructor sets one delegate field. The OK button, the cancel button and
 * cancelling with Back each close the dialog and call the matching method of that delegate.
 */
package com.ralrovio.gamecenter.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.ralrovio.gamecenter.R;

/**
 * 系统提示框:标题、内容、确定/取消按钮,点击后关闭并通知代理
 */
public class SystemDialog extends Dialog implements View.OnClickListener, DialogInterface.OnCancelListener {

	/** 版本更新:更新/以后再说 */
	public interface MySystemDialogDelegate {
		void toRefresh();

		void toWait();
	}

	/** 提示:关闭 */
	public interface MySystemDialogDelegate2 {
		void toClose();
	}

	/** 确认:确定/取消 */
	public interface MySystemDialogDelegate3 {
		void toOk();

		void toCancel();
	}

	private MySystemDialogDelegate delegate;
	private MySystemDialogDelegate2 delegate2;
	private MySystemDialogDelegate3 delegate3;

	/**
	 * This constructor and the third one differ only in delegate type, so a bare null delegate
	 * does not compile without a cast.
	 */
	public SystemDialog(Context context, String title, String message, String okText, String cancelText,
			MySystemDialogDelegate delegate) {
		super(context);
		this.delegate = delegate;
		initView(title, message, okText, cancelText);
	}

	public SystemDialog(Context context, String title, String message, String okText,
			MySystemDialogDelegate2 delegate) {
		super(context);
		this.delegate2 = delegate;
		initView(title, message, okText, null);
	}

	public SystemDialog(Context context, String title, String message, String okText, String cancelText,
			MySystemDialogDelegate3 delegate) {
		super(context);
		this.delegate3 = delegate;
		initView(title, message, okText, cancelText);
	}

	private void initView(String title, String message, String okText, String cancelText) {
		// Must come before setContentView, because Android refuses window features requested after
		// the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.system_dialog);
		// Touches outside no longer cancel the dialog, but Back still does and reaches onCancel.
		setCanceledOnTouchOutside(false);
		setOnCancelListener(this);

		TextView titleView = (TextView) findViewById(R.id.system_dialog_title);
		if (TextUtils.isEmpty(title)) {
			titleView.setVisibility(View.GONE);
		} else {
			titleView.setText(title);
		}
		((TextView) findViewById(R.id.system_dialog_message)).setText(message);

		Button okBtn = (Button) findViewById(R.id.system_dialog_ok);
		okBtn.setText(okText);
		okBtn.setOnClickListener(this);
		Button cancelBtn = (Button) findViewById(R.id.system_dialog_cancel);
		// Only null hides the cancel button; an empty string shows a blank button, unlike the
		// title check.
		if (cancelText == null) {
			cancelBtn.setVisibility(View.GONE);
		} else {
			cancelBtn.setText(cancelText);
			cancelBtn.setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		// dismiss does not fire the cancel listener, so any button other than OK calls onCancel
		// directly.
		dismiss();
		if (v.getId() == R.id.system_dialog_ok) {
			if (delegate != null) {
				delegate.toRefresh();
			} else if (delegate2 != null) {
				delegate2.toClose();
			} else if (delegate3 != null) {
				delegate3.toOk();
			}
		} else {
			onCancel(this);
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		if (delegate != null) {
			delegate.toWait();
		} else if (delegate2 != null) {
			// A close-only dialog reports Back the same way as its button.
			delegate2.toClose();
		} else if (delegate3 != null) {
			delegate3.toCancel();
		}
	}
}

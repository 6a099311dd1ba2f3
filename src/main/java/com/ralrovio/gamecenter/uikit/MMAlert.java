/*
 * Builds, shows and returns a full-width list dialog anchored to the bottom of the screen. The
 * rows are the given items, then the optional exit label, then the platform Cancel string.
 * Clicking any row except the last dismisses the dialog and reports that row's index. The last row
 * cancels the dialog without a callback, and a touch outside does the same.
 */
package com.ralrovio.gamecenter.uikit;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrovio.gamecenter.R;
import com.ralrovio.gamecenter.adapter.MyDialogListAdapter;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 从底部弹出的列表对话框
 */
public class MMAlert {

	public interface OnAlertSelectId {
		void onClick(int whichButton);
	}

	/**
	 * @param items 列表项，点击时回调其下标
	 * @param exit 追加在列表项之后的一项（下标为items.length），可为null
	 * 最后一项是“取消”，点击时取消对话框
	 */
	public static Dialog showAlert(Context context, String title, String[] items, String exit,
			final OnAlertSelectId alertDo) {
		final Dialog dlg = new Dialog(context, R.style.MMTheme_DataSheet);
		View layout = LayoutInflater.from(context).inflate(R.layout.mm_alert_dialog, null);
		TextView titleView = (TextView) layout.findViewById(R.id.mm_alert_title);
		if (TextUtils.isEmpty(title)) {
			titleView.setVisibility(View.GONE);
		} else {
			titleView.setText(title);
		}

		// For items {A, B} and exit X the rows are A, B, X, Cancel, and A, B and X report 0, 1 and
		// 2; items must not be null.
		final ArrayList<String> rows = new ArrayList<String>(Arrays.asList(items));
		if (exit != null) {
			rows.add(exit);
		}
		rows.add(context.getString(android.R.string.cancel));
		ListView list = (ListView) layout.findViewById(R.id.mm_alert_list);
		list.setAdapter(new MyDialogListAdapter(context, new MyDialogListAdapter.MyDialogDelegate() {
			@Override
			public void render(TextView infoTilte, final int position) {
				infoTilte.setText(rows.get(position));
				infoTilte.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The cancel row is always appended last, so only it has position
						// rows.size() - 1.
						if (position < rows.size() - 1) {
							dlg.dismiss();
							alertDo.onClick(position);
						} else {
							dlg.cancel();
						}
					}
				});
			}

			@Override
			public int getCount() {
				return rows.size();
			}
		}));

		dlg.setContentView(layout);
		dlg.getWindow().setGravity(Gravity.BOTTOM);
		dlg.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// Touching outside the dialog cancels it, the same outcome as the cancel row.
		dlg.setCanceledOnTouchOutside(true);
		dlg.show();
		return dlg;
	}
}

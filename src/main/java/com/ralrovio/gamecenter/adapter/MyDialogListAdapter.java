/*
 * Shows a dialog's list of text items, each filled in by a MyDialogDelegate that also gives the
 * item count. getView reuses a tagged row view or inflates a new one. Its ViewHolder passes the
 * single title view and the position to delegate.render. Nothing is deferred and no click listener
 * is set, so reusing a view needs no cleanup.
 */
package com.ralrovio.gamecenter.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralrovio.gamecenter.R;

/**
 * 对话框中的列表adapter
 */
public class MyDialogListAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	/**
	 * 委托类对象
	 */
	private MyDialogDelegate delegate;

	public MyDialogListAdapter(Context context, MyDialogDelegate delegate) {
		
		this.delegate = delegate;
		inflater = LayoutInflater.from(context);
		
	}
	
	@Override
	public boolean isEnabled(int position) {
		// No item counts as enabled, so the list does not treat taps on rows as item clicks.
		return false;
	}

	@Override
	public int getCount() {
		
		
		// A missing delegate means zero items, so render is never reached.
		return delegate == null ? 0 : delegate.getCount();
	}

	@Override
	public Object getItem(int position) {
		
		return position;
	}

	@Override
	public long getItemId(int position) {
		
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder viewHolder = null;
		if (convertView == null || convertView.getTag() == null) {
			convertView = inflater.inflate(R.layout.dialog_itm, null);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.render(position);
		return convertView;
	}

	
	/**
	 * 委托接口
	 */
	public interface MyDialogDelegate {
		
		public void render(TextView infoTilte ,int position);

		// 列表项总数
		public int getCount();
	}
	
	
	class ViewHolder {
		
		/**
		 * 条目标题
		 */
		private TextView infoTilte;

		public ViewHolder(View view) {
			infoTilte = (TextView) view.findViewById(R.id.dialog_txt);
		}


		public void render(int position) {
			
			// Runs on every bind, including reuse, so the delegate has to set the text each time
			// rather than rely on what the recycled view held.
			delegate.render(infoTilte, position);
			
		}
	}
}

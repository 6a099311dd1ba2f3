/*
 * Supplies grid cells whose content and click handling come from a delegate: getView inflates or
 * reuses a cell, its ViewHolder cancels any pending delayed post, asks the delegate to fill the
 * icon, title and two background views, then reports clicks back by position. The item count also
 * comes from the delegate, and is zero when no delegate is set.
 */
package com.ralrovio.gamecenter.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrovio.gamecenter.R;

/**
 * 拼图 grid 的adapter
 */
public class PintuGridAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	/**
	 * 委托类对象
	 */
	private MyGameShareAdapterDelegate delegate;

	public PintuGridAdapter(Context context, MyGameShareAdapterDelegate delegate) {

		this.delegate = delegate;
		inflater = LayoutInflater.from(context);

	}

	@Override
	public boolean isEnabled(int position) {
		// Rows are disabled for the grid's own item-click handling, so selection reaches the
		// delegate only through the click listener set in ViewHolder.render.
		return false;
	}

	@Override
	public int getCount() {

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
		// A recycled view is reused only if it carries a holder tag; otherwise a fresh cell is
		// inflated and tagged.
		if (convertView == null || convertView.getTag() == null) {
			convertView = inflater.inflate(R.layout.pintu_grid_item, null);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
			// Removes the post queued by this holder's previous render before the cell is bound to
			// a new position.
			viewHolder.cancel();
		}
		viewHolder.render(position);
		return convertView;
	}

	/**
	 * 委托接口
	 */
	public interface MyGameShareAdapterDelegate {

		void render(ImageView icon, TextView title, View checkedBack, View disableBack ,int position);

		void getChecked(int position);

		// 列表项总数
		public int getCount();
	}

	class ViewHolder {

		private ImageView icon;

		private TextView title;
		
		private View checkedBack;
		
		private View disableBack;
		
		private RelativeLayout gridLayout;

		/**
		 * Stays -1 until the first render.
		 */
		private int position = -1;

		private Handler handler;
		// 延迟任务暂不做任何处理
		private Runnable runnable = new Runnable() {

			@Override
			public void run() {
			}
		};

		public ViewHolder(View view) {
			gridLayout =  (RelativeLayout) view.findViewById(R.id.share_grid_layout);
			icon = (ImageView) view.findViewById(R.id.share_image_item);
			title = (TextView) view.findViewById(R.id.share_text_item);
			checkedBack = view.findViewById(R.id.share_x_view);
			disableBack = view.findViewById(R.id.share_y_view);
		}

		public void cancel() {

			if (handler != null) {
				handler.removeCallbacks(runnable);
			}

		}

		public void render(int position) {

			delegate.render(icon, title, checkedBack, disableBack, position);
			if (handler == null) {
				handler = new Handler();
			}
			handler.postDelayed(runnable, 100);
			// Kept on the holder so the listener reports whatever position the reused cell
			// currently shows.
			this.position = position;
			gridLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					delegate.getChecked(ViewHolder.this.position);
					
				}
			});

		}
	}
}

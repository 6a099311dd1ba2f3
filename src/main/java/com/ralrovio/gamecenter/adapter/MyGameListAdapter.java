/*
 * Feeds the my-games list, where a MyGameAdapterDelegate supplies the row count, fills each row's
 * text, icons and action button, loads covers and receives taps. getView reuses a tagged row view
 * or inflates a new one. Its ViewHolder calls delegate.render at once, wires two click listeners,
 * and posts getCover to a Handler so the cover load runs after getView returns. A reused holder
 * first removes its queued cover load. The cover task and both listeners read the holder's
 * position field when they fire, so they follow the row the view currently shows.
 */
package com.ralrovio.gamecenter.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralrovio.gamecenter.R;

/**
 * 我的游戏 列表
 */
public class MyGameListAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	/**
	 * 委托类对象
	 */
	private MyGameAdapterDelegate delegate;

	public MyGameListAdapter(Context context, MyGameAdapterDelegate delegate) {

		this.delegate = delegate;
		inflater = LayoutInflater.from(context);

	}

	@Override
	public boolean isEnabled(int position) {
		// Rows are not enabled for the list's own item clicks; taps go through the layout and
		// button listeners set in render.
		return false;
	}

	@Override
	public int getCount() {

		// With no delegate the list is empty, so the holder never calls it.
		return delegate == null ? 0 : delegate.getCount();
	}

	@Override
	public Object getItem(int position) {

		// Row data stays in the delegate, so the item and the id are both the position.
		return position;
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder = null;
		// Only views that carry a holder tag are reused; any other view is replaced by a new
		// inflation.
		if (convertView != null && convertView.getTag() != null) {
			viewHolder = (ViewHolder) convertView.getTag();
			// Without this, a cover load queued for the previous row would still run, giving two
			// getCover calls after this render.
			viewHolder.cancel();
		} else {
			convertView = inflater.inflate(R.layout.game_item, null);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		}
		viewHolder.render(position);
		return convertView;
	}

	/**
	 * 委托接口
	 */
	public interface MyGameAdapterDelegate {

		/**
		 * Receives every view of the row, including the nextDo button and the icRight image, so
		 * the delegate can set text, images and visibility for that position.
		 */
		void render(ImageView icon, ImageView iconTag,  TextView title,
				TextView iconFlag, TextView recordTime, TextView playNum, TextView leaveTime, TextView doudou, Button nextDo, ImageView icRight,
				int position);

		void getCover(ImageView icon, ImageView iconTag, int position);

		// type 为 1 表示点击条目，-1 表示点击按钮
		void getChecked(int type, int position);

		// 列表项总数
		public int getCount();
	}

	class ViewHolder {

		/**
		 * 封面
		 */
		private ImageView icon;

		private ImageView iconTag;
		/**
		 * 名称
		 */
		private TextView title;
		/**
		 * 标记
		 */
		private TextView iconFlag;
		/**
		 * 记录时间
		 */
		private TextView recordTime;
		/*
		 * 局部布局
		 */
		private LinearLayout gameItem;
		
		/**
		 * 玩家数量
		 */
		private TextView playNum;
		
		/**
		 * 斗豆
		 */
		private TextView doudou;
		
		/**
		 * 剩余时间
		 */
		private TextView leaveTime;
		
		/**
		 * 下一步操作按钮
		 */
		private Button nextDo;
		/**
		 * 指向箭头
		 */
		private ImageView icRight;

		/**
		 * Stays -1 until the first render, and is updated on each render before the listeners and
		 * the cover task can use it.
		 */
		private int position = -1;

		private Handler handler;

		private Runnable runnable = new Runnable() {

			@Override
			public void run() {
				// position is the holder field, read at run time, so a task that fires late loads
				// the cover for the row shown now.
				delegate.getCover(icon, iconTag, position);

			}
		};

		public ViewHolder(View view) {
			icon = (ImageView) view.findViewById(R.id.game_icon);
			iconTag = (ImageView) view.findViewById(R.id.game_icon_tag);
			iconFlag = (TextView) view.findViewById(R.id.game_flag);
			title = (TextView) view.findViewById(R.id.game_title);
			recordTime = (TextView) view.findViewById(R.id.game_record_time);
			playNum = (TextView) view.findViewById(R.id.game_player_num);
			doudou = (TextView) view.findViewById(R.id.game_player_doudou);
			leaveTime = (TextView) view.findViewById(R.id.game_leave_time);
			icRight = (ImageView) view.findViewById(R.id.game_next_do_img);
			gameItem =  (LinearLayout) view.findViewById(R.id.game_layout);
			nextDo = (Button) view.findViewById(R.id.game_next_btn);
		}

		public void cancel() {

			if (handler != null) {
				handler.removeCallbacks(runnable);
			}

		}

		public void render(int position) {

			delegate.render(icon, iconTag, title, iconFlag, recordTime, playNum, leaveTime, doudou, nextDo, icRight, position);
			this.position = position;
			// Both listeners are recreated on every render and replace the previous ones; each
			// reads the position field at click time.
			gameItem.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					delegate.getChecked(1, ViewHolder.this.position);
					
				}
			});
			nextDo.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					delegate.getChecked(-1, ViewHolder.this.position);
				}
			});
			// Created on the first render, on the thread calling getView, which is then the thread
			// that runs getCover.
			if (handler == null) {
				handler = new Handler();
			}
			// A zero delay still defers the cover load until after getView has returned.
			handler.postDelayed(runnable, 0);

		}
	}
}

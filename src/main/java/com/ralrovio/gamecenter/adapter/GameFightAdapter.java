/*
 * Feeds a list of fight rows whose content comes from a MyRecordAdapterDelegate; the adapter only
 * inflates and recycles row views, while the delegate supplies the row count, fills the text and
 * icons, loads the covers and handles taps. getView hands each row's views to a ViewHolder, which
 * calls delegate.render at once and then posts a cover load to a Handler, so getCover runs after
 * getView returns. A reused holder removes its queued cover load before it renders again. Both the
 * cover task and the click listener read the holder's position field when they fire, so they
 * follow the row the view now shows.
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
 * 我的游戏 对战列表adapter
 */
public class GameFightAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	/**
	 * 委托类对象
	 */
	private MyRecordAdapterDelegate delegate;


	public GameFightAdapter(Context context, MyRecordAdapterDelegate delegate) {
		this.delegate = delegate;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public boolean isEnabled(int position) {
		// No row counts as enabled, so the list does not report row taps as item clicks; taps
		// reach the delegate only through the listener that render sets on the inner layout.
		return false;
	}

	@Override
	public int getCount() {

		// With no delegate the list has zero rows, so it asks for no row views and the holder
		// never calls the delegate.
		return delegate == null ? 0 : delegate.getCount();
	}

	@Override
	public Object getItem(int position) {

		// The row data stays in the delegate, so the item is just its position, boxed, and the id
		// below is the same number.
		return position;
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder = null;
		// A view without a holder tag is treated as fresh, so only views built here are reused.
		if (convertView == null || convertView.getTag() == null) {
			convertView = inflater.inflate(R.layout.my_record_fight_item, null);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
			// Removes the cover load still queued for this view's previous row; without it, a
			// quick rebind would queue a second getCover for one view.
			viewHolder.cancel();
		}
		viewHolder.render(position);
		return convertView;
	}


	/**
	 * 委托接口
	 */
	public interface MyRecordAdapterDelegate {

		public void render(ImageView icon, ImageView flagIcon, TextView title , TextView flag, TextView score, TextView ownerOrTime, TextView playerNum, TextView myGetIntegal, ImageView isOverIcon, int position);

		public void getCover(ImageView icon, ImageView flagIcon, int position);

		public void getChecked(TextView currentTextView, int position);

		// 列表项总数
		public int getCount();
	}

	class ViewHolder {

		/**
		 * 封面
		 */
		private ImageView icon;

		private ImageView flagIcon;
		/**
		 * 名称
		 */
		private TextView title;
		/**
		 * 标记
		 */
		private TextView flag;
		/**
		 * 成绩
		 */
		private TextView score;
		/**
		 * 发起者或时间
		 */
		private TextView ownerOrTime;
		/**
		 * 我的获取积分
		 */
		private TextView myGetIntegal;
		/**
		 * 是否过关 图标
		 */
		private ImageView isOverIcon;

		/**
		 * 局部布局
		 */
		private RelativeLayout gameItem;
		
		/**
		 * 玩家数量
		 */
		private TextView playerNum;

		/**
		 * Stays -1 until the first render; the cover task and the click listener read it when they
		 * run, not when they were created.
		 */
		private int position = -1;

		private Handler handler;

		private Runnable runnable = new Runnable() {

			@Override
			public void run() {
				// position here is the holder field, not a captured argument, so a task that fires
				// after a re-render loads the cover for the newly shown row.
				delegate.getCover(icon, flagIcon, position);

			}
		};

		public ViewHolder(View view) {
			icon = (ImageView) view.findViewById(R.id.fight_icon);
			flagIcon = (ImageView) view.findViewById(R.id.fight_flag_icon);
			title = (TextView) view.findViewById(R.id.fight_title);
			flag = (TextView) view.findViewById(R.id.fight_flag);
			score = (TextView) view.findViewById(R.id.fight_score);
			ownerOrTime = (TextView) view.findViewById(R.id.fight_owner_or_time);
			myGetIntegal = (TextView) view.findViewById(R.id.game_fight_get);
			isOverIcon = (ImageView) view.findViewById(R.id.game_fight_isOver_icon);
			gameItem = (RelativeLayout) view.findViewById(R.id.fight_layout);
			playerNum = (TextView) view.findViewById(R.id.fight_player_num);
		}

		public void cancel() {

			if (handler != null) {
				handler.removeCallbacks(runnable);
			}

		}

		public void render(int position) {

			delegate.render(icon, flagIcon, title, flag, score, ownerOrTime, playerNum, myGetIntegal, isOverIcon, position);
			// Stored before the cover task is posted and before any tap can arrive, since both
			// read this field.
			this.position = position;
			gameItem.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					delegate.getChecked(flag, ViewHolder.this.position);
					
				}
			});
			// Created on the first render, on the thread running getView, so queued cover loads
			// run on that thread's message loop.
			if (handler == null) {
				handler = new Handler();
			}
			// A zero delay still defers getCover until the current message has finished, which is
			// after getView has returned.
			handler.postDelayed(runnable, 0);

		}
	}
}

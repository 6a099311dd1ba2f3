/*
 * Feeds a ranking list whose rows are drawn by a MyRecordAdapterDelegate, which also reports the
 * row count and loads each player's avatar. getView reuses a tagged row view or inflates a new
 * one. Its ViewHolder then calls delegate.render immediately and posts getCover to a Handler, so
 * the avatar load runs after getView returns. Before a reused holder renders again, its queued
 * avatar load is removed.
 */
package com.ralrovio.gamecenter.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrovio.gamecenter.R;

/**
 * 当前游戏排行榜中的列表
 */
public class GameRecordAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	/**
	 * 委托类对象
	 */
	private MyRecordAdapterDelegate delegate;

	public GameRecordAdapter(Context context, MyRecordAdapterDelegate delegate) {
		
		this.delegate = delegate;
		inflater = LayoutInflater.from(context);
		
	}
	
	@Override
	public boolean isEnabled(int position) {
		// Rows are display-only; the list treats none as enabled, and no click listener is set.
		return false;
	}

	@Override
	public int getCount() {
		
		
		// A null delegate gives an empty list, so the holder never calls it.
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
			convertView = inflater.inflate(R.layout.top_item, null);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
			// Removes the avatar load queued for the previous row, so only one getCover runs per
			// render.
			viewHolder.cancel();
		}
		viewHolder.render(position);
		return convertView;
	}

	
	/**
	 * 委托接口
	 */
	public interface MyRecordAdapterDelegate {
		
		public void render(TextView playNo, ImageView icon, TextView user , TextView winLose, TextView douDou, int position);
		
		public void getCover(ImageView icon, int position);

		// 列表项总数
		public int getCount();
	}
	
	
	class ViewHolder {
		
		/**
		 * 棋手行编号
		 */
		private TextView playNo;
		/**
		 * 棋手的头像
		 */
		private ImageView icon;
		/**
		 * 游戏者
		 */
		private TextView user;
		/**
		 * 战情
		 */
		private TextView winLose;
		/**
		 * 斗豆
		 */
		private TextView douDou;
		
		private int position = -1;

		private Handler handler;

		private Runnable runnable = new Runnable() {

			@Override
			public void run() {
				// Reads the holder's position field when it runs, so it uses the row the view
				// shows at that moment.
				delegate.getCover(icon, position);

			}
		};

		public ViewHolder(View view) {
			playNo = (TextView) view.findViewById(R.id.record_no);
			icon = (ImageView) view.findViewById(R.id.record_icon);
			user = (TextView) view.findViewById(R.id.record_user);
			winLose = (TextView) view.findViewById(R.id.game_record_sence);
			douDou = (TextView) view.findViewById(R.id.game_record_leidou);
		}

		public void cancel() {

			if (handler != null) {
				handler.removeCallbacks(runnable);
			}

		}

		public void render(int position) {
			
			delegate.render(playNo, icon, user, winLose, douDou, position);
			this.position = position;
			// Created on the first render and bound to the looper of the thread calling getView.
			if (handler == null) {
				handler = new Handler();
			}
			// A zero delay moves getCover to a later pass of the message loop instead of running
			// it inside getView.
			handler.postDelayed(runnable, 0);

		}
	}
}

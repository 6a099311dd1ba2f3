/*
 * Supplies a ListView as the pull target and tells the base class when the list is at its top or
 * bottom, judged from the adapter and the visible children. A null or empty adapter, or a list
 * with no children laid out yet, counts as ready at both ends, so either pull is allowed on an
 * empty list.
 */
package com.ralrovio.gamecenter.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 可下拉刷新、上拉加载更多的ListView
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context) {
		super(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView lv = new ListView(context, attrs);
		lv.setId(android.R.id.list);
		return lv;
	}

	public void setAdapter(ListAdapter adapter) {
		getRefreshableView().setAdapter(adapter);
	}

	public void setOnScrollListener(AbsListView.OnScrollListener listener) {
		getRefreshableView().setOnScrollListener(listener);
	}

	@Override
	protected boolean isReadyForPullStart() {
		ListView lv = getRefreshableView();
		Adapter adapter = lv.getAdapter();
		if (adapter == null || adapter.isEmpty() || lv.getChildCount() == 0) {
			return true;
		}
		// At the top only when the first adapter item is visible and its top is not above the top
		// padding, meaning it is not partly scrolled off.
		return lv.getFirstVisiblePosition() == 0
				&& lv.getChildAt(0).getTop() >= lv.getPaddingTop();
	}

	@Override
	protected boolean isReadyForPullEnd() {
		ListView lv = getRefreshableView();
		Adapter adapter = lv.getAdapter();
		if (adapter == null || adapter.isEmpty() || lv.getChildCount() == 0) {
			return true;
		}
		int last = lv.getLastVisiblePosition();
		// If the last adapter item is not on screen, the list cannot be at its end.
		if (last < lv.getCount() - 1) {
			return false;
		}
		// The child index is relative to the first visible position; for example, last 19 with
		// first 12 gives child 7, and its bottom must lie within the bottom padding edge.
		View lastChild = lv.getChildAt(last - lv.getFirstVisiblePosition());
		return lastChild != null && lastChild.getBottom() <= lv.getHeight() - lv.getPaddingBottom();
	}
}

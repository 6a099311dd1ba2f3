/*
 * Wraps a single child view created by the subclass and turns vertical drags into pull-to-refresh
 * gestures. Touch events pass to the child until a move beyond the touch slop goes in an allowed
 * direction while the subclass reports the content at its top (for a downward drag) or its bottom
 * (for an upward drag). From then on onTouchEvent scrolls this layout by half the finger distance.
 * On release the layout snaps back. If the pull reached 50 dp the listener is called, and touches
 * are ignored until onRefreshComplete clears the refreshing flag.
 */
package com.ralrovio.gamecenter.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * 下拉刷新/上拉加载：在内容已到顶部（或底部）时继续拖动，松手后回调监听
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	/**
	 * DISABLED switches off both interception and touch handling; BOTH allows either direction.
	 */
	public static enum Mode {
		DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

		boolean permitsPullFromStart() {
			return this == PULL_FROM_START || this == BOTH;
		}

		boolean permitsPullFromEnd() {
			return this == PULL_FROM_END || this == BOTH;
		}
	}

	public static interface OnRefreshListener2<V extends View> {
		public void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		public void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	/** 拖动距离与内容移动距离之比 */
	private static final float FRICTION = 2.0f;
	/** 内容移动超过该距离(dp)松手即刷新 */
	private static final int REFRESH_DISTANCE_DP = 50;

	private T mRefreshableView;
	/**
	 * By default only pulls from the start are allowed.
	 */
	private Mode mMode = Mode.PULL_FROM_START;
	private OnRefreshListener2<T> mOnRefreshListener;
	private boolean mRefreshing;
	private boolean mBeingDragged;
	private boolean mPullFromStart;
	private float mInitialY;
	private int mTouchSlop;
	private int mRefreshDistance;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// The threshold is converted from dp to pixels; at density 2.0 it is 100 px of content
		// movement, which takes 200 px of finger travel given FRICTION 2.
		mRefreshDistance = (int) (REFRESH_DISTANCE_DP * context.getResources().getDisplayMetrics().density);
		// Called from the constructor, so subclass fields are not yet initialised when
		// createRefreshableView runs; an implementation can rely only on its arguments.
		mRefreshableView = createRefreshableView(context, attrs);
		addView(mRefreshableView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** 内容是否已在顶部 */
	protected abstract boolean isReadyForPullStart();

	/** 内容是否已在底部 */
	protected abstract boolean isReadyForPullEnd();

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public final void setMode(Mode mode) {
		mMode = mode;
	}

	public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mOnRefreshListener = listener;
	}

	/**
	 * Until this is called after a refresh, both touch methods return false and no new pull can
	 * start.
	 */
	public final void onRefreshComplete() {
		mRefreshing = false;
	}

	private boolean isReadyForPull(float dy) {
		// Moves within the touch slop never start a drag, so taps and small jitters reach the
		// child; a positive dy is a downward drag, which is a pull from the start.
		if (Math.abs(dy) <= mTouchSlop) {
			return false;
		}
		if (dy > 0) {
			return mMode.permitsPullFromStart() && isReadyForPullStart();
		}
		return mMode.permitsPullFromEnd() && isReadyForPullEnd();
	}

	private boolean startDragIfReady(float dy) {
		// The direction is fixed when the drag starts and is kept until the gesture ends, even if
		// the finger later crosses back over the starting point.
		if (!mBeingDragged && isReadyForPull(dy)) {
			mBeingDragged = true;
			mPullFromStart = dy > 0;
		}
		return mBeingDragged;
	}

	/** 拉动的距离（沿当前拉动方向） */
	private float pullDistance(float y) {
		float dy = y - mInitialY;
		// Movement against the pull direction clamps to 0 and FRICTION halves the rest, so a 120
		// px downward drag gives 60.
		return Math.max(0, mPullFromStart ? dy : -dy) / FRICTION;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (mMode == Mode.DISABLED || mRefreshing) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// The start point is recorded on every down because each later move is measured
			// against it.
			mInitialY = event.getY();
			mBeingDragged = false;
			break;
		case MotionEvent.ACTION_MOVE:
			startDragIfReady(event.getY() - mInitialY);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mBeingDragged = false;
			break;
		}
		// Returning true takes the gesture from the child, and its later events go to
		// onTouchEvent.
		return mBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mMode == Mode.DISABLED || mRefreshing) {
			return false;
		}
		switch (event.getAction()) {
		// Returning true on down keeps this view receiving the rest of the gesture when no child
		// consumed it.
		case MotionEvent.ACTION_DOWN:
			mInitialY = event.getY();
			mBeingDragged = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (startDragIfReady(event.getY() - mInitialY)) {
				int distance = (int) pullDistance(event.getY());
				// A negative scrollY moves the content down for a pull from the start, and a
				// positive one moves it up for a pull from the end.
				scrollTo(0, mPullFromStart ? -distance : distance);
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (mBeingDragged) {
				mBeingDragged = false;
				// The view snaps back without animation before the threshold check, so it is reset
				// whether or not a refresh starts.
				scrollTo(0, 0);
				// Measured at the release point: with a 100 px threshold, a release 250 px below
				// the start (125 after friction) refreshes, and 180 px (90) does not.
				if (pullDistance(event.getY()) >= mRefreshDistance) {
					startRefresh();
				}
				return true;
			}
			return false;
		case MotionEvent.ACTION_CANCEL:
			mBeingDragged = false;
			scrollTo(0, 0);
			return true;
		}
		return false;
	}

	private void startRefresh() {
		// Without a listener mRefreshing stays false, so pulling is still possible afterwards.
		if (mOnRefreshListener == null) {
			return;
		}
		mRefreshing = true;
		if (mPullFromStart) {
			mOnRefreshListener.onPullDownToRefresh(this);
		} else {
			mOnRefreshListener.onPullUpToRefresh(this);
		}
	}
}

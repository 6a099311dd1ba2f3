/*
 * Returning false from both touch hooks lets taps reach child views, while swipes never move the
 * pager.
 */
package com.ralrovio.gamecenter.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 不能手动滑动的ViewPager，只通过setCurrentItem切换页面
 */
public class CustomViewPager extends ViewPager {

	public CustomViewPager(Context context) {
		super(context);
	}

	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// Not intercepting leaves every touch to the child views.
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Not consuming the event means drags that reach the pager itself are ignored.
		return false;
	}
}

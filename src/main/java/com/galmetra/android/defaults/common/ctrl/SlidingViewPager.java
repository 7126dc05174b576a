/*
 * A ViewPager that, once startSliding is called, moves one page forward every SLIDE_INTERVAL
 * milliseconds until stopSliding removes the pending task.
 */
package com.galmetra.android.defaults.common.ctrl;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 自动轮播的 ViewPager（首页推广图）：startSliding 后每隔 SLIDE_INTERVAL 毫秒翻到下一页
 */
public class SlidingViewPager extends ViewPager {

	public static final long SLIDE_INTERVAL = 4000;

	private final Runnable slideTask = new Runnable() {
		@Override
		public void run() {
			// The task reposts itself even when there are fewer than two pages, so it keeps
			// checking until stopSliding runs.
			if (getAdapter() != null && getAdapter().getCount() > 1) {
				setCurrentItem(getCurrentItem() + 1, true);
			}
			postDelayed(this, SLIDE_INTERVAL);
		}
	};

	public SlidingViewPager(Context context) {
		super(context);
	}

	public SlidingViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void startSliding() {
		// Removing any earlier post first stops repeated calls from stacking two slide loops.
		stopSliding();
		postDelayed(slideTask, SLIDE_INTERVAL);
	}

	public void stopSliding() {
		removeCallbacks(slideTask);
	}
}

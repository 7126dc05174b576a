// Stand-in for the maker's mc library: sliding side-menu container (first child is the menu).
package com.galmetra.android.mc.comp.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 侧滑菜单容器：第一个子视图为菜单，打开时显示。
 */
public class SlidingMenuView extends FrameLayout {

	private boolean open;

	public SlidingMenuView(Context context) {
		super(context);
	}

	public SlidingMenuView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public boolean isOpen() {
		return open;
	}

	/** 打开或关闭菜单 */
	public void toggle() {
		open = !open;
		if (getChildCount() > 0) {
			getChildAt(0).setVisibility(open ? View.VISIBLE : View.GONE);
		}
	}
}

// Stand-in for the maker's mc library: sliding side-menu container (first child is the menu).
package com.galmetra.android.mc.comp.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * 侧滑菜单容器：第一个子视图为菜单；应用不打开它，菜单总是关闭。
 */
public class SlidingMenuView extends FrameLayout {

	public SlidingMenuView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public boolean isOpen() {
		return false;
	}
}

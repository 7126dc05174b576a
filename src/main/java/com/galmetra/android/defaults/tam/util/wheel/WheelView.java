/*
 * Draws three fixed-height rows centred on the selected position and turns vertical drags into
 * selection steps. Each step goes through setSelection, which lays out the rows again and notifies
 * the listener.
 */
package com.galmetra.android.defaults.tam.util.wheel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;

/**
 * 滚轮选择器：显示选中项及其上下各一项；手指上滑一格选下一项，下滑一格选上一项。
 * setScrollCycle(true) 时首尾相接。
 */
public class WheelView extends TosAdapterView<Adapter> {

	private boolean scrollCycle;
	private int itemHeight;
	private float downY;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The row height is 40 dp in pixels, e.g. 120 px at density 3.
		itemHeight = (int) (40 * context.getResources().getDisplayMetrics().density);
	}

	public void setScrollCycle(boolean scrollCycle) {
		this.scrollCycle = scrollCycle;
	}

	@Override
	protected void layoutItems() {
		removeAllViews();
		int count = adapter.getCount();
		for (int i = -1; i <= 1; i++) {
			int position = selectedPosition + i;
			if (scrollCycle && count > 0) {
				// With cycling, -1 wraps to count - 1. Without it, a slot outside the list gets an
				// empty View, so the selected item stays in the middle row.
				position = (position + count) % count;
			}
			View item = position >= 0 && position < count ? adapter.getView(position, null, this) : new View(getContext());
			addView(item, new LayoutParams(LayoutParams.MATCH_PARENT, itemHeight));
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			downY = event.getY();
		}
		else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			// An upward drag gives positive steps. With itemHeight 120, a 250 px upward move gives
			// 2 steps, and downY shifts by 240, so the remaining 10 px counts toward the next
			// step.
			int steps = (int) ((downY - event.getY()) / itemHeight);
			if (steps != 0) {
				downY -= steps * itemHeight;
				moveSelection(steps);
			}
		}
		// Returning true for every event keeps the MOVE events of the gesture coming to this view.
		return true;
	}

	private void moveSelection(int steps) {
		int count = adapter.getCount();
		int position = selectedPosition + steps;
		if (scrollCycle) {
			// The double modulo handles negative sums: with count 9, -2 gives (-2 % 9 + 9) % 9 =
			// 7.
			position = (position % count + count) % count;
		}
		else {
			// Without cycling the position is clamped to the range 0 to count - 1, e.g. 11 with
			// count 9 gives 8.
			position = Math.max(0, Math.min(count - 1, position));
		}
		// Skips re-layout and the listener when clamping leaves the selection unchanged, as when
		// dragging up at the last item.
		if (position != selectedPosition) {
			setSelection(position);
		}
	}
}

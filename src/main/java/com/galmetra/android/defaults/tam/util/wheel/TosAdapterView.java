/*
 * A minimal vertical layout backed by an adapter. It holds the adapter, the selected position and
 * one selection listener, and leaves drawing to layoutItems. Setting an adapter moves the observer
 * to it, resets the selection to 0 and lays out the rows. Data changes also call layoutItems, and
 * so does setSelection, which then notifies the listener.
 */
package com.galmetra.android.defaults.tam.util.wheel;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.LinearLayout;

/**
 * 滚轮的适配器视图基类：持有适配器、当前选中项和选中监听；数据变化时重新摆放各项。
 */
public abstract class TosAdapterView<T extends Adapter> extends LinearLayout {

	public interface OnItemSelectedListener {
		void onItemSelected(TosAdapterView<?> parent, View view, int position, long id);

		void onNothingSelected(TosAdapterView<?> parent);
	}

	protected T adapter;
	protected int selectedPosition;
	private OnItemSelectedListener listener;
	/**
	 * Any notifyDataSetChanged on the adapter lays out the rows again. setAdapter unregisters the
	 * observer from the old adapter, so a replaced adapter no longer triggers layout.
	 */
	private DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			layoutItems();
		}
	};

	public TosAdapterView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void setAdapter(T adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		adapter.registerDataSetObserver(observer);
		// Each new adapter starts with its first item selected.
		selectedPosition = 0;
		layoutItems();
	}

	public int getSelectedItemPosition() {
		return selectedPosition;
	}

	public void setOnItemSelectedListener(OnItemSelectedListener listener) {
		this.listener = listener;
	}

	/**
	 * 选中某项并通知监听
	 */
	public void setSelection(int position) {
		// Stored before layoutItems, which reads it to centre the rows.
		selectedPosition = position;
		layoutItems();
		if (listener != null) {
			// The listener receives a null view. No bounds check is made here;
			// WheelView.moveSelection keeps positions in range before calling.
			listener.onItemSelected(this, null, position, adapter.getItemId(position));
		}
	}

	/**
	 * 按当前选中项重新摆放子视图
	 */
	protected abstract void layoutItems();
}

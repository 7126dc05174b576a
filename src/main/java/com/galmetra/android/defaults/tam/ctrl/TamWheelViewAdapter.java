/*
 * Supplies a fixed list of minute choices to a WheelView and builds a new centred TextView for
 * each row. Each row asks the wheel for its selected position, so the selected item is drawn
 * larger and in the theme colour. The wheel rebuilds its rows on every selection change, which
 * keeps the highlight current.
 */
package com.galmetra.android.defaults.tam.ctrl;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galmetra.android.defaults.R;
import com.galmetra.android.defaults.tam.util.wheel.WheelView;

/**
 * 签到有效时间滚轮的适配器：可选的分钟数，选中项以主题色显示。
 */
public class TamWheelViewAdapter extends BaseAdapter {

	/** 可选的签到有效时间（分钟） */
	private static final int[] CHOOSE_TIME = { 5, 10, 15, 20, 30, 45, 60, 90, 120 };

	private Context context;
	private WheelView wheelView;

	/**
	 * @param mode "int"：按整数分钟显示
	 */
	public TamWheelViewAdapter(Context context, WheelView wheelView, String mode) {
		this.context = context;
		this.wheelView = wheelView;
	}

	public int[] getChooseTime() {
		return CHOOSE_TIME;
	}

	@Override
	public int getCount() {
		return CHOOSE_TIME.length;
	}

	@Override
	public Object getItem(int position) {
		// Returns the boxed minute value, e.g. position 4 gives 30.
		return CHOOSE_TIME[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is not used, so every call creates a new row.
		TextView item = new TextView(context);
		item.setGravity(Gravity.CENTER);
		item.setText(context.getString(R.string.tam_wheel_minutes, CHOOSE_TIME[position]));
		boolean selected = position == wheelView.getSelectedItemPosition();
		// setTextSize with a bare number uses sp: 20 for the selected row and 16 for the others.
		item.setTextSize(selected ? 20 : 16);
		item.setTextColor(context.getResources().getColor(selected ? R.color.app_theme_color : R.color.gray));
		return item;
	}
}

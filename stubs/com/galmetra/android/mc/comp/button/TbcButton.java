// Stand-in for the maker's mc library: styled button whose background is always a GradientDrawable.
package com.galmetra.android.mc.comp.button;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * 圆角按钮，背景为GradientDrawable，调用方可直接改色。
 */
public class TbcButton extends Button {

	public TbcButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (!(getBackground() instanceof GradientDrawable)) {
			GradientDrawable bg = new GradientDrawable();
			bg.setCornerRadius(8 * getResources().getDisplayMetrics().density);
			bg.setColor(0xFF2D8CF0);
			setBackground(bg);
		}
	}
}

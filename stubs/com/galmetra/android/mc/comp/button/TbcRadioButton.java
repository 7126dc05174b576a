// Stand-in for the maker's mc library: styled tab radio button.
package com.galmetra.android.mc.comp.button;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;

public class TbcRadioButton extends RadioButton {

	public TbcRadioButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}

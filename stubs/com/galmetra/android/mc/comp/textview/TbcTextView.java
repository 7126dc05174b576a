// Stand-in for the maker's mc library: styled text button.
package com.galmetra.android.mc.comp.textview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class TbcTextView extends TextView {

	public TbcTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}

// Stand-in for the maker's mc library: text view with compound drawables (back button).
package com.galmetra.android.mc.comp.textview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class TbcDrawableTextView extends TextView {

	public TbcDrawableTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}

// Stand-in for the maker's mc library: the search edit box.
package com.galmetra.android.mc.comp.edit;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class EditTextAttach extends EditText {

	public EditTextAttach(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}

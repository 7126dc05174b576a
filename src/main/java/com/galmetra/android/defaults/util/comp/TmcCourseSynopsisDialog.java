/*
 * Notice dialog with no title bar, built from its own layout; its ok button only dismisses it.
 */
package com.galmetra.android.defaults.util.comp;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

import com.galmetra.android.defaults.R;

/**
 * 微课简介页选课失败的提示框
 */
public class TmcCourseSynopsisDialog extends Dialog {

	public TmcCourseSynopsisDialog(Context context) {
		super(context);
		// The title bar must be dropped before the content view is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tmc_course_synopsis_dialog);
		findViewById(R.id.tmc_synopsis_dialog_ok).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}

/*
 * Text-only BaseDialog: no extra content layout, just title, message and buttons.
 */
package com.galmetra.android.defaults.util.comp;

import android.app.Activity;

/**
 * 文字对话框
 */
public class FlatDialog extends BaseDialog {

	public FlatDialog(Activity activity) {
		super(activity, 0);
	}
}

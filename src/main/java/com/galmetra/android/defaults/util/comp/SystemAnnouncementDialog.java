/*
 * BaseDialog with no extra content layout, used for system notices and update prompts.
 */
package com.galmetra.android.defaults.util.comp;

import android.app.Activity;

/**
 * 系统公告、版本更新对话框
 */
public class SystemAnnouncementDialog extends BaseDialog {

	public SystemAnnouncementDialog(Activity activity) {
		super(activity, 0);
	}
}

/*
 * ActivityGroup base with the same init() hook, called from onCreate, and the same shared
 * back-button helper as BaseActivity.
 */
package com.galmetra.android.defaults.mc.activity;

import android.app.ActivityGroup;
import android.os.Bundle;

/**
 * ActivityGroup页面基类
 */
@SuppressWarnings("deprecation")
public class BaseActivityGroup extends ActivityGroup {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}

	public void init() {
	}

	public void initFinishBtn(int viewId) {
		BaseActivityHelper.initFinishBtn(this, viewId);
	}
}

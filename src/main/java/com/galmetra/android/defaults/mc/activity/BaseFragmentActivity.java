/*
 * FragmentActivity base that calls init() from onCreate and offers the shared back-button helper,
 * like BaseActivity.
 */
package com.galmetra.android.defaults.mc.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * Fragment页面基类
 */
public class BaseFragmentActivity extends FragmentActivity {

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

/*
 * TabActivity base that calls init() right after super.onCreate. It has no back-button helper.
 */
package com.galmetra.android.defaults.mc.activity;

import android.app.TabActivity;
import android.os.Bundle;

/**
 * 带标签页的页面基类
 */
@SuppressWarnings("deprecation")
public class BaseTabActivity extends TabActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}

	public void init() {
	}
}

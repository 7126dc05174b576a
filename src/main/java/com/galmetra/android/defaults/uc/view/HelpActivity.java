/*
 * Shows the help screen; tapping its button closes it, first opening the login page if the
 * launching intent asked for that.
 */
package com.galmetra.android.defaults.uc.view;

import android.view.View;

import com.galmetra.android.defaults.R;
import com.galmetra.android.defaults.mc.activity.BaseActivity;
import com.galmetra.android.defaults.util.ApplicationContext;

/**
 * 使用帮助，首次启动时显示，之后进入登录页
 */
public class HelpActivity extends BaseActivity {

	/** 关闭后是否进入登录页 */
	public static final String startLogin = "startLogin";

	@Override
	public void init() {
		setContentView(R.layout.uc_help);
		findViewById(R.id.uc_help_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without the extra the default false applies and the page simply closes;
				// otherwise ApplicationContext.loginIntent must already be set by init.
				if (getIntent().getBooleanExtra(startLogin, false)) {
					startActivity(ApplicationContext.loginIntent);
				}
				finish();
			}
		});
	}
}

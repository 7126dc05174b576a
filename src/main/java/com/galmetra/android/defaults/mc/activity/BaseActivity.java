/*
 * Activity base whose onCreate calls init() right after super.onCreate, so subclasses set their
 * layout and views there instead of overriding onCreate.
 */
package com.galmetra.android.defaults.mc.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * 页面基类：onCreate时调用init()
 */
public class BaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}

	/**
	 * 初始化页面，子类在此设置布局
	 */
	public void init() {
	}

	/**
	 * 点击该控件时关闭页面（返回按钮）
	 */
	public void initFinishBtn(int viewId) {
		BaseActivityHelper.initFinishBtn(this, viewId);
	}

	public void startActivity(Class<?> cls) {
		// Starts cls with an explicit Intent that has no extras.
		startActivity(new Intent(this, cls));
	}
}

/** 各基类共用的返回按钮 */
class BaseActivityHelper {
	/**
	 * Shared by the base classes so that each back button behaves the same: a tap finishes the
	 * hosting activity, and a view id not found in the layout is ignored.
	 */
	static void initFinishBtn(final Activity activity, int viewId) {
		View view = activity.findViewById(viewId);
		if (view != null) {
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					activity.finish();
				}
			});
		}
	}
}

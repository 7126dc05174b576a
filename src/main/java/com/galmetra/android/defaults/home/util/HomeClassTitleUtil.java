/*
 * Sets a page's title view from the app name that the home page put in the launching Intent.
 */
package com.galmetra.android.defaults.home.util;

import android.app.Activity;
import android.widget.TextView;

/**
 * 模块页面的标题：首页打开模块时放入的应用名称
 */
public class HomeClassTitleUtil {

	/** Intent 中应用名称的键 */
	public static final String TITLE = "home_app_name";

	public static void useIdShowTitle(Activity activity, int titleViewId) {
		String title = activity.getIntent().getStringExtra(TITLE);
		// 选项卡中的页面用宿主页面的 Intent
		if (title == null && activity.getParent() != null) {
			title = activity.getParent().getIntent().getStringExtra(TITLE);
		}
		TextView titleView = (TextView) activity.findViewById(titleViewId);
		// If neither Intent carries the name, or the view is absent, the layout's own title stays.
		if (title != null && titleView != null) {
			titleView.setText(title);
		}
	}
}

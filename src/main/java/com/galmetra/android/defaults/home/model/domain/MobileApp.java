/*
 * One home app row loaded by AppDao.getMobileApps, with its reminder count joined from
 * app_reminder.
 */
package com.galmetra.android.defaults.home.model.domain;

/**
 * 首页的一个应用（模块磁贴），表 mobile_app
 */
public class MobileApp {

	/** 应用编码，见 AppCode */
	private String appCode;
	private String appName;
	/**
	 * Sort key: getMobileApps orders rows by it in ascending order.
	 */
	private int showOrder;
	/** 数字提醒，表 app_reminder */
	private String reminderCount;

	public String getAppCode() {
		return appCode;
	}

	public String getAppName() {
		return appName;
	}

	public int getShowOrder() {
		return showOrder;
	}

	public String getReminderCount() {
		return reminderCount;
	}
}

package com.galmetra.android.defaults.home.model.domain;

/**
 * 首页的一个应用（模块磁贴），表 mobile_app
 */
public class MobileApp {

	private String userId;
	/** 应用编码，见 AppCode */
	private String appCode;
	private String appName;
	private int showOrder;
	/** 数字提醒，表 app_reminder */
	private String reminderCount;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getAppCode() {
		return appCode;
	}

	public void setAppCode(String appCode) {
		this.appCode = appCode;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public int getShowOrder() {
		return showOrder;
	}

	public void setShowOrder(int showOrder) {
		this.showOrder = showOrder;
	}

	public String getReminderCount() {
		return reminderCount;
	}

	public void setReminderCount(String reminderCount) {
		this.reminderCount = reminderCount;
	}
}

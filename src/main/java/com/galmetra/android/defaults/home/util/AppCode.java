/*
 * The enum names are the app code strings matched in AppDao.getFilterMobileApps and used as
 * reminder keys.
 */
package com.galmetra.android.defaults.home.util;

/**
 * 首页应用编码。clientApp 为 true 的应用在本客户端有页面，显示为首页磁贴。
 */
public enum AppCode {
	up_my_course(true),
	tmc_micro_course(true),
	ems_my_exam(true),
	app_setting(true),
	qsm_user(false),
	im_information_center(false),
	qa_wenda(false);

	public final boolean clientApp;

	AppCode(boolean clientApp) {
		this.clientApp = clientApp;
	}
}

/*
 * Wraps two UserService calls, one for the latest app version and one for the system announcement.
 * Each call turns any exception into a logged error and a null result, so callers on a background
 * thread need only check for null.
 */
package com.galmetra.android.defaults.sys.ctrl;

import com.galmetra.android.defaults.sys.model.domain.AppVersion;
import com.galmetra.android.defaults.uc.model.service.UserService;
import com.galmetra.android.mc.log.LoggerUtils;
import com.galmetra.paas.sdk.core.ServiceManager;

/**
 * 应用版本与系统公告的联网接口
 */
public class AppOnlineCtrl {

	/** 最新版本，失败时为null */
	public AppVersion getAppVersion() {
		try {
			return ServiceManager.getService(UserService.class).getAppVersion();
		} catch (Exception e) {
			LoggerUtils.error("执行接口getAppVersion出错：", e);
			return null;
		}
	}

	/** 系统公告，没有或失败时为null */
	public String getSystemAnnouncement() {
		try {
			return ServiceManager.getService(UserService.class).getSystemAnnouncement();
		} catch (Exception e) {
			LoggerUtils.error("执行接口getSystemAnnouncement出错：", e);
			return null;
		}
	}
}

/*
 * Holds the device and app details sent at login and sync. It has setters only, and
 * AppUtil.getAppClientInfo fills all four fields from the platform build values and the app
 * version name.
 */
package com.galmetra.android.defaults.uc.model.domain;

/**
 * 客户端信息（登录、同步时发送）
 */
public class AppClientInfo {
	private String deviceType;
	private String osVersion;
	private String deviceModel;
	private String appVersion;

	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}

	public void setOsVersion(String osVersion) {
		this.osVersion = osVersion;
	}

	public void setDeviceModel(String deviceModel) {
		this.deviceModel = deviceModel;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}
}

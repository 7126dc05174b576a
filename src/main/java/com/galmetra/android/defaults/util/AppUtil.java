/*
 * Builds the client info sent to the server, and turns dotted version strings into integers that
 * compare in version order.
 */
package com.galmetra.android.defaults.util;

import android.os.Build;

import com.galmetra.android.defaults.uc.model.domain.AppClientInfo;
import com.galmetra.android.mc.storage.ApplicationCache;
import com.galmetra.android.mc.util.AppUtils;

/**
 * 应用信息工具类
 */
public class AppUtil {

	/** 登录、同步时发送给服务器的客户端信息 */
	public static AppClientInfo getAppClientInfo() {
		AppClientInfo info = new AppClientInfo();
		info.setDeviceType("android");
		info.setOsVersion(Build.VERSION.RELEASE);
		info.setDeviceModel(Build.MODEL);
		info.setAppVersion(AppUtils.getVersionName(ApplicationCache.context));
		return info;
	}

	/**
	 * 版本号转为可比较的整数，如 "2.1" -> 2001000，"1.10.3" -> 1010003
	 */
	public static int getClientVersionInt(String version) {
		int result = 0;
		String[] parts = version == null ? new String[0] : version.trim().split("\\.");
		for (int i = 0; i < 3; i++) {
			int n = 0;
			if (i < parts.length) {
				try {
					// Non-digits are stripped, so "3.2.1-beta" gives 3, 2, 1 and 3002001; a part
					// with no digits, like null input, counts as 0.
					n = Integer.parseInt(parts[i].replaceAll("[^0-9]", ""));
				} catch (NumberFormatException e) {
					n = 0;
				}
			}
			// Each of the first three parts gets three decimal digits, capped at 999, so the
			// largest result, 999999999, fits in an int.
			result = result * 1000 + Math.min(n, 999);
		}
		return result;
	}
}

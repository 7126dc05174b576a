/*
 * Reads and writes per-user home data in the local database through MDL: the list of home apps,
 * each app's reminder count, and on/off settings in app_common_info. Queries key on
 * ApplicationContext.getUserId(), except saveNetworkReminder, which uses the user id inside the
 * info passed to it. getMobileApps joins reminders onto apps, so counts written by
 * updateAppReminder appear on the next load.
 */
package com.galmetra.android.defaults.home.model.dao;

import com.galmetra.android.defaults.home.model.domain.MobileApp;
import com.galmetra.android.defaults.home.util.AppCode;
import com.galmetra.android.defaults.uc.model.domain.AppCommonInfo;
import com.galmetra.android.defaults.util.ApplicationContext;
import com.galmetra.android.mdl.core.MDL;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页应用、应用数字提醒和用户设置（均按用户保存）
 */
public class AppDao {

	/**
	 * 只保留本客户端有页面的应用（AppCode.clientApp）
	 */
	public List<MobileApp> getFilterMobileApps(List<MobileApp> phoneAppList) {
		List<MobileApp> result = new ArrayList<MobileApp>();
		// A null list yields an empty list rather than null.
		if (phoneAppList == null) {
			return result;
		}
		for (MobileApp app : phoneAppList) {
			// Each app is added at most once, since enum names are distinct and only one can equal
			// its code.
			for (AppCode code : AppCode.values()) {
				if (code.clientApp && code.name().equals(app.getAppCode())) {
					result.add(app);
				}
			}
		}
		return result;
	}

	/**
	 * 以服务端的应用列表替换当前用户的应用
	 */
	public void saveMobileApps(List<MobileApp> apps) {
		String userId = ApplicationContext.getUserId();
		// Deletes first so that apps the server dropped disappear; the inserts then rebuild the
		// user's list.
		MDL.getMDL().execSql("DELETE FROM mobile_app WHERE user_id = ?", new Object[] { userId });
		for (MobileApp app : apps) {
			MDL.getMDL().execSql("INSERT OR REPLACE INTO mobile_app (user_id, app_code, app_name, show_order) VALUES (?, ?, ?, ?)",
					new Object[] { userId, app.getAppCode(), app.getAppName(), app.getShowOrder() });
		}
	}

	/**
	 * 当前用户保存的应用，带数字提醒
	 */
	public List<MobileApp> getMobileApps() {
		// The LEFT JOIN keeps apps that have no reminder row; their reminderCount stays null.
		return MDL.getMDL().getEntities("SELECT m.app_code, m.app_name, m.show_order, r.reminder_count"
				+ " FROM mobile_app m LEFT JOIN app_reminder r ON r.user_id = m.user_id AND r.app_code = m.app_code"
				+ " WHERE m.user_id = ? ORDER BY m.show_order", new String[] { ApplicationContext.getUserId() }, MobileApp.class);
	}

	/**
	 * 更新当前用户某应用的数字提醒
	 */
	public static void updateAppReminder(String appCode, String count) {
		MDL.getMDL().execSql("INSERT OR REPLACE INTO app_reminder (user_id, app_code, reminder_count) VALUES (?, ?, ?)",
				new Object[] { ApplicationContext.getUserId(), appCode, count });
	}

	/**
	 * Turns a stored reminder string into a number: null or non-numeric text gives 0, and " 3 "
	 * gives 3.
	 */
	public static int toCount(String reminderCount) {
		try {
			return reminderCount == null ? 0 : Integer.parseInt(reminderCount.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * 保存用户设置（内容键 -> 内容），如 NETWORK_REMINDER 为 "TRUE"/"FALSE"
	 */
	public void saveNetworkReminder(AppCommonInfo info) {
		MDL.getMDL().execSql("INSERT OR REPLACE INTO app_common_info (user_id, content_key, content) VALUES (?, ?, ?)",
				new Object[] { info.getUserId(), info.getContentKey(), info.getContent() });
	}

	/**
	 * 当前用户的开关设置：内容为 "FALSE" 时为 false，没有设置或为 "TRUE" 时为 true
	 */
	public boolean getMobileNetworkReminder(String key) {
		List<AppCommonInfo> infos = MDL.getMDL().getEntities("SELECT user_id, content_key, content FROM app_common_info WHERE user_id = ? AND content_key = ?",
				new String[] { ApplicationContext.getUserId(), key }, AppCommonInfo.class);
		// No matching row gives true, "false" in any letter case gives false, and any other
		// content gives true.
		return infos == null || infos.isEmpty() || !"FALSE".equalsIgnoreCase(infos.get(0).getContent());
	}
}

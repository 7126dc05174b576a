/*
 * Static holder for app-wide login state: the login page intent, the current user, the
 * online-login flag, the admin cloud setting and the SDK server address. init resets all of these
 * at startup; after that, getUser loads the last saved user lazily, and setUser replaces the
 * cached user and saves it.
 */
package com.galmetra.android.defaults.util;

import android.content.Context;
import android.content.Intent;

import com.galmetra.android.defaults.R;
import com.galmetra.android.defaults.uc.model.dao.LoginDao;
import com.galmetra.android.defaults.uc.model.domain.UserInfo;
import com.galmetra.android.defaults.uc.view.LoginActivity;
import com.galmetra.android.mc.storage.SharedPreferenceUtils;
import com.galmetra.android.mc.util.ResourcesUtils;
import com.galmetra.paas.sdk.util.JsonUtil;
import com.galmetra.paas.sdk.util.SdkContext;

/**
 * 全局状态：当前用户、登录页、服务器地址
 */
public class ApplicationContext {

	/** 是否联网登录 */
	public static boolean isOnlineLogin = false;
	/** 登录页 */
	public static Intent loginIntent;
	/** 文字编码 */
	public static String encode = "UTF-8";
	/** 管理员的云设置，未取得时为null */
	public static CloudSetting cloudSetting;

	/**
	 * Cached current user; null means it is not loaded yet or nothing is saved.
	 */
	private static UserInfo user;

	/**
	 * 应用启动时调用
	 */
	public static void init(Context context) {
		loginIntent = new Intent(context, LoginActivity.class);
		user = null;
		isOnlineLogin = false;
		cloudSetting = null;
		updateSdkServer(null);
		SdkContext.attributes.remove("session_");
	}

	/**
	 * 当前用户，未登录时为最后登录的用户（user_info表），都没有时为null
	 */
	public static UserInfo getUser() {
		if (user == null) {
			// With no saved user this stays null, so the table is queried again on the next call.
			user = new LoginDao().getLastUser();
		}
		return user;
	}

	/**
	 * 设置当前用户并保存（user_info表及SharedPreference "current_user_info"）
	 */
	public static void setUser(UserInfo userInfo) {
		user = userInfo;
		// Passing null only clears the cache; saved rows and preferences stay, so the next getUser
		// reloads the last user.
		if (userInfo != null) {
			new LoginDao().saveOrReplaceUser(userInfo);
			SharedPreferenceUtils.setMemory("current_user_info", JsonUtil.toJson(userInfo));
		}
	}

	public static String getUserId() {
		UserInfo info = getUser();
		return info == null ? null : info.getUserId();
	}

	/**
	 * 设置服务器地址（所有企业使用设置中的同一地址）
	 */
	public static void updateSdkServer(String corpCode) {
		SdkContext.openServerUrl = ResourcesUtils.getString(R.string.server_url);
	}

	/**
	 * 管理员的云设置
	 */
	public static class CloudSetting {
		private Boolean enabledDown;

		public Boolean getEnabledDown() {
			return enabledDown;
		}
	}
}

/*
 * Static helpers that run before login. One sets the login layout. The others set the SDK server:
 * with null for a manual login, or with the saved user's corporation for an automatic login,
 * falling back to null when no user is saved.
 */
package com.galmetra.android.defaults.sys.util;

import android.app.Activity;

import com.galmetra.android.defaults.R;
import com.galmetra.android.defaults.uc.model.domain.UserInfo;
import com.galmetra.android.defaults.util.ApplicationContext;

/**
 * 登录前的系统、SDK设置
 */
public class SysUtil {

	/** 登录页布局 */
	public static void setContentView(Activity activity) {
		activity.setContentView(R.layout.uc_login);
	}

	/** 手动登录前：服务器地址 */
	public static void setSysConfig() {
		ApplicationContext.updateSdkServer(null);
	}

	/** 自动登录前：按保存用户的企业设置服务器地址 */
	public static void getAutoLoginSdkConfig() {
		UserInfo user = ApplicationContext.getUser();
		ApplicationContext.updateSdkServer(user == null ? null : user.getCorpCode());
	}
}

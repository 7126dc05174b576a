/*
 * Logs the current user into the message connection. When ApplicationContext has no user, nothing
 * changes, so any earlier login stays in place.
 */
package com.galmetra.android.defaults.eim.util;

import com.galmetra.android.defaults.eim.service.SocketManager;
import com.galmetra.android.defaults.uc.model.domain.UserInfo;
import com.galmetra.android.defaults.util.ApplicationContext;

/**
 * 消息服务工具类
 */
public class EimUtil {

	/** 当前用户登录消息服务 */
	public static void eimLogin() {
		UserInfo user = ApplicationContext.getUser();
		if (user != null) {
			SocketManager.instance().login(user.getUserId());
		}
	}
}

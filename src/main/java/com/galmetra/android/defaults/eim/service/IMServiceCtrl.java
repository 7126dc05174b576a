/*
 * Starting logs the current user into the message connection through EimUtil, and stopping clears
 * the login. The context arguments are not used.
 */
package com.galmetra.android.defaults.eim.service;

import android.content.Context;

import com.galmetra.android.defaults.eim.util.EimUtil;

/**
 * 消息服务的启停（没有聊天服务器：只有消息连接的登录状态）
 */
public class IMServiceCtrl {

	public static void startIMService(Context context) {
		EimUtil.eimLogin();
	}

	public static void stopIMService(Context context) {
		SocketManager.instance().logout();
	}
}

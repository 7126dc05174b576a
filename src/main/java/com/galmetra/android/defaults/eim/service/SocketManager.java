/*
 * Holds the message-connection login as a single user id in a process-wide singleton, where logged
 * in means the id is non-null. The three state methods are synchronized, so threads see one
 * consistent value.
 */
package com.galmetra.android.defaults.eim.service;

import android.content.Intent;

import com.galmetra.android.mc.storage.ApplicationCache;

/**
 * 消息连接：这里没有聊天服务器，只保存用户的登录状态；广播为应用内广播
 */
public class SocketManager {
	private static final SocketManager INSTANCE = new SocketManager();
	private String userId;

	public static SocketManager instance() {
		return INSTANCE;
	}

	public synchronized void login(String userId) {
		this.userId = userId;
	}

	public synchronized void logout() {
		userId = null;
	}

	public synchronized boolean isLogin() {
		return userId != null;
	}

	/** 发送本应用内的广播 */
	public void sendBroadcast(String action) {
		Intent intent = new Intent(action);
		// setPackage limits delivery to receivers in this app. It needs ApplicationCache.context,
		// which DefaultsApplication sets at startup.
		intent.setPackage(ApplicationCache.context.getPackageName());
		ApplicationCache.context.sendBroadcast(intent);
	}
}

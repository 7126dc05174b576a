/*
 * A process-wide singleton that forwards broadcast actions to SocketManager, which limits delivery
 * to this app's package.
 */
package com.galmetra.android.defaults.eim.service;

/**
 * 消息中心：应用内广播
 */
public class IMMessageManager {
	private static final IMMessageManager INSTANCE = new IMMessageManager();

	public static IMMessageManager instance() {
		return INSTANCE;
	}

	public void sendBroadcast(String action) {
		SocketManager.instance().sendBroadcast(action);
	}
}

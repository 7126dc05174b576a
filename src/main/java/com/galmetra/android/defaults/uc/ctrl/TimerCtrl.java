/*
 * Periodically refreshes lastLoginTime from the server clock. openTimer runs a task immediately
 * and then every 180000 ms (3 min). Once at least intervalTime (900000 ms, 15 min) has passed
 * since lastLoginTime, the task calls getServerTime, and a non-null result replaces lastLoginTime.
 * isOpenTimer gates extendSession.
 */
package com.galmetra.android.defaults.uc.ctrl;

import com.galmetra.android.defaults.uc.model.service.UserService;
import com.galmetra.paas.sdk.core.ServiceManager;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class TimerCtrl {
	private static TimerTask task;
	static Long lastLoginTime = new Date().getTime();
	private static Timer timer = null;
	static int intervalTime = 900000;
	public static Boolean isOpenTimer = true;

	public static void extendSession() {
		if (isOpenTimer)
			openTimer();
	}

	private static void openTimer() {
		timer = new Timer();
		task = new TimerTask() {
			@Override
			public void run() {
				Long currentLoginTime = new Date().getTime();
				Long time = (currentLoginTime - lastLoginTime);
				// Cleared on the first run, so later extendSession calls don't start another
				// timer; closeTimer sets it back.
				isOpenTimer = false;
				if (time >= intervalTime) {
					getServerTime();
				}
			}
		};
		timer.schedule(task, 0, 180000);
	}

	private static void getServerTime() {
		Long currentServerTime = null;
		try {
			UserService userService = ServiceManager.getService(UserService.class);
			currentServerTime = userService.getServerTime();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// A failed fetch leaves lastLoginTime unchanged, so the next tick tries again.
		if (currentServerTime != null) {
			lastLoginTime = currentServerTime;
		}
	}

	public static void closeTimer() {
		if (timer != null) {
			timer.cancel();
			isOpenTimer = true;
		}
	}
}

/*
 * Runs the post-login setup as two tasks on separate threads: refreshing and saving the user, and
 * logging in to the message service. Each task ends by sending a message with what=1 to the
 * caller's handler, even when it failed. This lets the caller count runningTaskCount messages
 * before reading isInitSuccess. Failures from either task are written to the shared static
 * failedInitInfo, which initAfterLogin clears first; if both tasks fail, the later write is kept.
 */
package com.galmetra.android.defaults.init.ctrl;

import android.content.Context;
import android.os.Handler;

import com.galmetra.android.defaults.R;
import com.galmetra.android.defaults.eim.service.IMServiceCtrl;
import com.galmetra.android.defaults.eim.util.EimUtil;
import com.galmetra.android.defaults.uc.model.dao.LoginDao;
import com.galmetra.android.defaults.uc.model.domain.UserInfo;
import com.galmetra.android.defaults.uc.model.service.UserService;
import com.galmetra.android.defaults.util.ApplicationContext;
import com.galmetra.android.mc.log.LoggerUtils;
import com.galmetra.android.mc.util.ResourcesUtils;
import com.galmetra.paas.sdk.core.ServiceManager;

/**
 * 登录后的初始化任务，每个任务结束时向handler发送一条what为1的消息
 */
public class InitCenter {

	/** 任务数 */
	public static int runningTaskCount = 2;
	/** 失败的任务信息，成功时为null */
	public static FailedInitInfo failedInitInfo;

	public static boolean isInitSuccess() {
		return failedInitInfo == null;
	}

	public void initAfterLogin(final Context appContext, final Handler handler) {
		// Cleared before the tasks start so that a failure from an earlier login does not carry
		// over.
		failedInitInfo = null;
		// 用户信息：联网时从服务器刷新，保存到本地
		runTask(handler, new Runnable() {
			@Override
			public void run() {
				UserInfo user = ApplicationContext.getUser();
				// Only an online login with a stored user asks the server; offline logins keep the
				// stored user as is.
				if (ApplicationContext.isOnlineLogin && user != null) {
					try {
						UserInfo server = ServiceManager.getService(UserService.class).getUserInfo();
						user.setUserName(server.getUserName());
					} catch (Exception e) {
						LoggerUtils.error("执行接口getUserInfo出错：", e);
						failedInitInfo = new FailedInitInfo(ResourcesUtils.getString(R.string.login_user_info_null));
						// Returns without saving, so the local user is not overwritten after a
						// failed refresh.
						return;
					}
				}
				// A missing user also counts as a failure.
				if (user == null) {
					failedInitInfo = new FailedInitInfo(ResourcesUtils.getString(R.string.login_user_info_null));
				} else {
					new LoginDao().saveOrReplaceUser(user);
				}
			}
		});
		// 消息服务登录
		runTask(handler, new Runnable() {
			@Override
			public void run() {
				// Offline logins skip the message service login and start.
				if (ApplicationContext.isOnlineLogin) {
					EimUtil.eimLogin();
					IMServiceCtrl.startIMService(appContext);
				}
			}
		});
	}

	private void runTask(final Handler handler, final Runnable task) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Exceptions are caught here so that the handler message below is still sent.
				try {
					task.run();
				} catch (Exception e) {
					LoggerUtils.error("初始化出错：", e);
					// String.valueOf turns a null exception message into the text "null" rather
					// than a null reason.
					failedInitInfo = new FailedInitInfo(String.valueOf(e.getMessage()));
				}
				handler.sendEmptyMessage(1);
			}
		}).start();
	}

	/**
	 * 初始化失败的原因
	 */
	public static class FailedInitInfo {
		private String reason;

		public FailedInitInfo(String reason) {
			this.reason = reason;
		}

		public String getReason() {
			return reason;
		}
	}
}

/*
 * Undoes a login. It stops the timer, logs out of and stops the message service, and turns off
 * auto login for the stored user. It then drops the SDK session, marks the app offline and
 * finishes every open page. Being kicked off runs exactly the same steps.
 */
package com.galmetra.android.defaults.init.ctrl;

import android.content.Context;

import com.galmetra.android.defaults.eim.service.IMServiceCtrl;
import com.galmetra.android.defaults.eim.service.SocketManager;
import com.galmetra.android.defaults.mc.activity.ActivityUtils;
import com.galmetra.android.defaults.uc.ctrl.TimerCtrl;
import com.galmetra.android.defaults.uc.model.dao.LoginDao;
import com.galmetra.android.defaults.util.ApplicationContext;
import com.galmetra.paas.sdk.util.SdkContext;

/**
 * 退出登录、被踢下线后的资源释放
 */
public class ReleaseCenter {

	/**
	 * 退出登录：停止保活、断开消息服务、取消自动登录、清除会话、关闭所有页面
	 */
	public static void releaseAfterLogout(Context context) {
		TimerCtrl.closeTimer();
		SocketManager.instance().logout();
		IMServiceCtrl.stopIMService(context);
		// Auto login is changed only when a user is loaded; otherwise both steps are skipped.
		if (ApplicationContext.getUser() != null) {
			LoginDao.updateAutoLogin();
			ApplicationContext.getUser().setAutoLogin(false);
		}
		SdkContext.attributes.remove("session_");
		ApplicationContext.isOnlineLogin = false;
		// Finishing the pages comes last, after the session state has been cleared.
		ActivityUtils.finishAll();
	}

	/**
	 * 被踢下线（重新登录失败）
	 */
	public static void releaseAfterKicked(Context context) {
		releaseAfterLogout(context);
	}
}

/*
 * Logs in a user who is already signed in to another app. It first points the SDK at the
 * corporation's server. A background task then exchanges the signed parameters for a session id,
 * stores it in SdkContext attributes and loads the user's info. Back on the UI thread, a failure
 * shows a message and opens the login screen. On success it fills in corporation and login time,
 * keeps any password saved on this device, marks the login as online and hands control to
 * WelcomeCtrl with a success status.
 */
package com.galmetra.android.defaults.sso.util;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Pair;

import com.galmetra.android.defaults.R;
import com.galmetra.android.defaults.mc.activity.ActivityUtils;
import com.galmetra.android.defaults.uc.ctrl.WelcomeCtrl;
import com.galmetra.android.defaults.uc.model.dao.LoginDao;
import com.galmetra.android.defaults.uc.model.domain.UserInfo;
import com.galmetra.android.defaults.uc.model.service.UserService;
import com.galmetra.android.defaults.util.ApplicationContext;
import com.galmetra.android.defaults.util.Utils;
import com.galmetra.android.mc.log.LoggerUtils;
import com.galmetra.paas.sdk.core.ServiceManager;
import com.galmetra.paas.sdk.util.SdkContext;

import java.util.Date;

/**
 * 单点登录：其它应用已登录的用户直接进入
 */
public class SsoLoginUtil {

	public static void ssoLogin(final Activity activity, final String corpCode, final String loginName,
			final String sign, final long timestamp) {
		final WelcomeCtrl ctrl = new WelcomeCtrl(activity);
		// This runs before the task starts, so the server setting for corpCode is already in place
		// for both remote calls.
		ApplicationContext.updateSdkServer(corpCode);
		new AsyncTask<Object, Object, UserInfo>() {
			@Override
			protected UserInfo doInBackground(Object... params) {
				try {
					UserService service = ServiceManager.getService(UserService.class);
					String sessionId = service.sso(corpCode, loginName, sign, timestamp);
					// The session id is stored under "session_" before getUserInfo is called. A
					// failure in either call returns null, which leads to the failure branch.
					SdkContext.attributes.put("session_", sessionId);
					return service.getUserInfo();
				} catch (Exception e) {
					LoggerUtils.error("执行接口sso出错：", e);
					return null;
				}
			}

			@Override
			protected void onPostExecute(UserInfo user) {
				if (user == null) {
					ActivityUtils.showShortMessage(R.string.uc_sso_failed);
					Utils.startActivity(activity, ApplicationContext.loginIntent, true);
					return;
				}
				// 单点登录没有密码：保留本机已保存的密码，不自动登录
				UserInfo saved = LoginDao.getUser(user.getUserId());
				if (saved != null) {
					user.setPassword(saved.getPassword());
				}
				user.setCorpCode(corpCode);
				user.setShowCorpCode(corpCode);
				user.setLastLoginTime(new Date());
				// This flag is set before the user is stored and before WelcomeCtrl continues, so
				// those steps see an online login.
				ApplicationContext.isOnlineLogin = true;
				ApplicationContext.setUser(user);
				// The status is passed exactly as spelled, as the first value of the pair, with
				// null as the second.
				ctrl.loadData(new Pair<String, String>("LOGIN_STSTUS_SUCCESS", null));
			}
		}.execute();
	}
}

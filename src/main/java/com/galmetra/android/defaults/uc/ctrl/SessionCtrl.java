/*
 * Renews the server session for the stored user. It logs out the current session on a separate
 * thread, disconnects IM, then calls loginV2 again in an AsyncTask with the stored credentials. On
 * success it stores the new id under "session_", reconnects IM and broadcasts the login-success
 * action. On failure it shows a message, opens the login screen and releases resources. It shares
 * the "session_" attribute and the global SDK timeout with LoginCtrl.
 */
package com.galmetra.android.defaults.uc.ctrl;

import android.content.Intent;
import android.os.AsyncTask;
import android.util.Pair;

import com.galmetra.android.defaults.eim.service.IMMessageManager;
import com.galmetra.android.defaults.eim.service.IMServiceCtrl;
import com.galmetra.android.defaults.eim.service.SocketManager;
import com.galmetra.android.defaults.eim.util.EimUtil;
import com.galmetra.android.defaults.init.ctrl.ReleaseCenter;
import com.galmetra.android.defaults.mc.activity.ActivityUtils;
import com.galmetra.android.defaults.uc.model.domain.UserInfo;
import com.galmetra.android.defaults.uc.model.service.UserService;
import com.galmetra.android.defaults.util.AppUtil;
import com.galmetra.android.defaults.util.ApplicationContext;
import com.galmetra.android.mc.character.DesEncrypt;
import com.galmetra.android.mc.character.StringUtils;
import com.galmetra.android.mc.log.LoggerUtils;
import com.galmetra.android.mc.storage.ApplicationCache;
import com.galmetra.paas.sdk.core.ServiceManager;
import com.galmetra.paas.sdk.domain.SdkException;
import com.galmetra.paas.sdk.util.SdkContext;

public class SessionCtrl {

	public static void setSessionId() {
		// The logout thread uses the id read at this point, so storing the new id later does not
		// change which session it ends.
		loginOutSession();
		// 断开eim连接
		SocketManager.instance().logout();
		IMServiceCtrl.stopIMService(ApplicationCache.context);
		UserInfo info = ApplicationContext.getUser();
		// With no stored user, IM is stopped but no new login is tried.
		if (info != null) {
			final String desPassword = DesEncrypt.decrypt(info.getPassword(), "tbc");

			// The saved timeout is captured before it is raised to 30 s, and it is restored only
			// in onPostExecute, so the raised value covers the whole background login.
			int timeout = SdkContext.connectionTimeout;
			SdkContext.connectionTimeout = 30000;
			new AsyncTask<Void, Object, Pair<String, String>>() {

				@Override
				protected Pair<String, String> doInBackground(final Void... params) {
					String sessionId = null;
					String errorMessage = "";
					try {
						UserService service = ServiceManager.getService(UserService.class);
						sessionId = service.loginV2(info.getCorpCode(), info.getLoginName(), desPassword,
								"CloudStudy", AppUtil.getAppClientInfo());

					} catch (SdkException e) {
						// SdkException yields a fixed re-login message. Other exceptions are only
						// logged and leave the message empty. Either way the null session id
						// selects the failure branch.
						errorMessage = "登录信息已失效，请重新登录";
					} catch (Exception e) {
						LoggerUtils.error("执行登录接口login出错：", e);
					}
					return new Pair<String, String>(sessionId, errorMessage);
				};

				@Override
				protected void onPostExecute(Pair<String, String> result) {
					super.onPostExecute(result);
					String sessionId = result.first;
					if (sessionId != null) {
						SdkContext.attributes.put("session_", sessionId);

						//连接eim服务
						EimUtil.eimLogin();
						IMServiceCtrl.startIMService(ApplicationCache.context);
						
						IMMessageManager.instance().sendBroadcast("com.galmetra.chat.action.login.SUCCESS");
					} else {
						ActivityUtils.showShortMessage(result.second);
						// NEW_TASK is required because the activity is started from the
						// application context rather than from an Activity.
						ApplicationContext.loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						ApplicationCache.context.startActivity(ApplicationContext.loginIntent);
						ReleaseCenter.releaseAfterKicked(ApplicationCache.context);
					}
					SdkContext.connectionTimeout = timeout;
				}
			}.execute();
		}
	}

	// 调用logoutV2接口注销当前session
	public static void loginOutSession() {
		// Runs only when attributes exist and a non-blank session id is stored; logout errors are
		// only logged.
		if (SdkContext.attributes != null) {
			final String sessionId = (String) SdkContext.attributes.get("session_");
			if (StringUtils.isNotBlank(sessionId)) {
				new Thread(new Runnable() {

					@Override
					public void run() {
						try {
							UserService service = ServiceManager.getService(UserService.class);
							service.logoutV2(sessionId);
						} catch (Exception e) {
							LoggerUtils.error("注销SessionId出错，接口为:logout", e);
						}
					}
				}).start();
			}
		}
	}
}

/*
 * Starts the stub server on port 8686, restores its seed store and drops the cached SDK session.
 * It then logs a seed user in through LoginCtrl.loginServer and makes the fetched user current.
 * loginAs calls startServer first, so each login starts from fresh seed data. storedReminder reads
 * the local reminder table for whoever loginAs last made current.
 */
package com.galmetra.android.defaults;

import android.util.Pair;

import com.galmetra.android.defaults.home.util.AppCode;
import com.galmetra.android.defaults.uc.ctrl.LoginCtrl;
import com.galmetra.android.defaults.uc.model.domain.UserInfo;
import com.galmetra.android.defaults.uc.model.service.UserService;
import com.galmetra.android.defaults.util.ApplicationContext;
import com.galmetra.android.mc.character.DesEncrypt;
import com.galmetra.android.mdl.core.MDL;
import com.galmetra.paas.sdk.core.ServiceManager;
import com.galmetra.paas.sdk.util.SdkContext;

import java.io.IOException;
import java.util.Date;

import stubserver.Store;
import stubserver.StubServer;

/**
 * 测试用：启动替身服务器（8686，只启动一次）并恢复种子数据
 */
public class ServerTestSupport {

	public static void startServer() {
		try {
			StubServer.start(8686);
		} catch (IOException e) {
			throw new IllegalStateException("stub server did not start", e);
		}
		Store.reset();
		// Removes the cached session attribute, so the login below cannot reuse a session from
		// before the store reset.
		SdkContext.attributes.remove("session_");
	}

	/** 本地保存的当前用户某应用的数字提醒 */
	public static int storedReminder(AppCode appCode) {
		// Filters by the current user's id and the enum constant's name, which is how app_reminder
		// keys its rows.
		return MDL.getMDL().getCount("SELECT reminder_count FROM app_reminder WHERE user_id = ? AND app_code = ?",
				new String[] { ApplicationContext.getUserId(), appCode.name() });
	}

	/**
	 * 启动替身服务器并用种子用户（密码123456）登录：LoginCtrl.loginServer 打开会话，
	 * 再像 LoginCtrl 一样取用户信息、DES加密密码并设为当前用户（ApplicationContext.setUser）
	 */
	public static UserInfo loginAs(String loginName) {
		startServer();
		UserInfo info = new UserInfo();
		info.setCorpCode("vkgroup");
		info.setLoginName(loginName);
		info.setPassword("123456");
		// The SDK server is chosen by corp code, so it must be set before loginServer sends any
		// request.
		ApplicationContext.updateSdkServer(info.getCorpCode());
		Pair<String, String> result = new LoginCtrl(null).loginServer(info);
		// Any status other than the success literal aborts the test, with the server's message
		// included.
		if (!"LOGIN_STSTUS_SUCCESS".equals(result.first)) {
			throw new IllegalStateException("login failed: " + result.second);
		}
		// The user info is fetched through the session that loginServer just opened.
		UserInfo user = ServiceManager.getService(UserService.class).getUserInfo();
		user.setPassword(DesEncrypt.encrypt(info.getPassword(), "tbc"));
		user.setLastLoginTime(new Date());
		ApplicationContext.setUser(user);
		return user;
	}
}

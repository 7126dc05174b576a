package com.galmetra.android.defaults;

import com.galmetra.paas.sdk.util.SdkContext;

import java.io.IOException;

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
		SdkContext.attributes.remove("session_");
	}

	// ---- uc (H3): loginAs(String loginName) goes here (login through the app's real login path) ----

	/**
	 * 启动替身服务器并用种子用户（密码123456）登录：LoginCtrl.loginServer 打开会话，
	 * 再像 LoginCtrl 一样取用户信息、DES加密密码并设为当前用户（ApplicationContext.setUser）
	 */
	public static com.galmetra.android.defaults.uc.model.domain.UserInfo loginAs(String loginName) {
		startServer();
		com.galmetra.android.defaults.uc.model.domain.UserInfo info = new com.galmetra.android.defaults.uc.model.domain.UserInfo();
		info.setCorpCode("vkgroup");
		info.setLoginName(loginName);
		info.setPassword("123456");
		com.galmetra.android.defaults.util.ApplicationContext.updateSdkServer(info.getCorpCode());
		android.util.Pair<String, String> result = new com.galmetra.android.defaults.uc.ctrl.LoginCtrl(null).loginServer(info);
		if (!"LOGIN_STSTUS_SUCCESS".equals(result.first)) {
			throw new IllegalStateException("login failed: " + result.second);
		}
		com.galmetra.android.defaults.uc.model.domain.UserInfo user = com.galmetra.paas.sdk.core.ServiceManager
				.getService(com.galmetra.android.defaults.uc.model.service.UserService.class).getUserInfo();
		user.setPassword(com.galmetra.android.mc.character.DesEncrypt.encrypt(info.getPassword(), "tbc"));
		user.setLastLoginTime(new java.util.Date());
		com.galmetra.android.defaults.util.ApplicationContext.setUser(user);
		return user;
	}
}

/*
 * Signs a user in and hands off to the welcome screen. When online, loginUser runs loginServer in
 * a background task. getUserInfoAndToWelcome then runs a second task that fetches the profile
 * through getUserInfo, falling back to a cached profile when login failed. It stops with a message
 * if that profile's last login time is over seven days old; otherwise it stores the user in
 * ApplicationContext and opens WelcomeActivity with the status code. When offline, the typed
 * credentials are checked against the stored user and WelcomeCtrl.autoLogin takes over. Error text
 * reaches the screen through the shared errorMessage field.
 */
package com.galmetra.android.defaults.uc.ctrl;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Pair;
import android.view.View;

import com.galmetra.android.defaults.R;
import com.galmetra.android.defaults.mc.activity.ActivityUtils;
import com.galmetra.android.defaults.sys.util.SysUtil;
import com.galmetra.android.defaults.uc.model.dao.LoginDao;
import com.galmetra.android.defaults.uc.model.domain.UserInfo;
import com.galmetra.android.defaults.uc.model.service.UserService;
import com.galmetra.android.defaults.uc.view.WelcomeActivity;
import com.galmetra.android.defaults.util.AppUtil;
import com.galmetra.android.defaults.util.ApplicationContext;
import com.galmetra.android.defaults.util.Utils;
import com.galmetra.android.defaults.util.umeng.enums.UmengEventId;
import com.galmetra.android.defaults.util.umeng.util.UmengUtil;
import com.galmetra.android.mc.character.DesEncrypt;
import com.galmetra.android.mc.character.StringUtils;
import com.galmetra.android.mc.comp.dialog.TbcProgressBar;
import com.galmetra.android.mc.log.LoggerUtils;
import com.galmetra.android.mc.net.NetUtils;
import com.galmetra.android.mc.storage.ApplicationCache;
import com.galmetra.android.mc.storage.SharedPreferenceUtils;
import com.galmetra.android.mc.util.ResourcesUtils;
import com.galmetra.paas.sdk.core.ServiceManager;
import com.galmetra.paas.sdk.domain.SdkException;
import com.galmetra.paas.sdk.util.JsonUtil;
import com.galmetra.paas.sdk.util.SdkContext;
import com.umeng.analytics.MobclickAgent;

import java.util.Date;
import java.util.Map;

public class LoginCtrl {
	private Activity activity;
	private LoginDao dao;
	private UserService service;
	/**
	 * Written by loginServer and getUserInfo and read by the second task's onPostExecute. Because
	 * the instance is reused across attempts, a message from an earlier attempt stays here until
	 * something overwrites it.
	 */
	private String errorMessage = "";

	public LoginCtrl(Activity activity) {
		this.activity = activity;
		dao = new LoginDao();
		try {
			service = ServiceManager.getService(UserService.class);
		} catch (Exception e) {
			LoggerUtils.error(e);
		}
	}

	public void handleLogin(String userName, String corpCode, String password, boolean isAutoLogin) {
		UserInfo loginInfo = new UserInfo();
		loginInfo.setCorpCode(corpCode);
		loginInfo.setLoginName(userName);
		loginInfo.setPassword(password);
		loginInfo.setAutoLogin(isAutoLogin);

		SysUtil.setSysConfig();
		
		if (NetUtils.isNetworkConnected()) {
			loginUser(loginInfo);
		} else {
			UserInfo userInfo = ApplicationContext.getUser();
			if (userInfo != null) {
				// The stored password is kept encrypted with the same fixed key that getUserInfo
				// uses to encrypt it, so it is decrypted before the plain-text comparison.
				String desStoragePassword = DesEncrypt.decrypt(userInfo.getPassword(), "tbc");
				// Corp code, login name and password must all match exactly (case-sensitive);
				// autoLogin then retries the server login in the background and continues
				// initialisation.
				if (corpCode.equals(userInfo.getCorpCode()) && userName.equals(userInfo.getLoginName())
						&& password.equals(desStoragePassword)) {
					WelcomeCtrl ctrl = new WelcomeCtrl(activity);
					ctrl.autoLogin(userInfo);
				} else {
					ActivityUtils.showShortMessage("账号或密码错误");
				}
			} else {
				ActivityUtils.showShortMessage(R.string.link_failed);
			}
		}
	}

	public void loginUser(UserInfo loginInfo) {
		// One progress dialog spans both background tasks and is closed only by the second task's
		// onPostExecute or by the cancel button.
		final TbcProgressBar progress = Utils.getProgressBar(activity);
		progress.setMessage(ResourcesUtils.getString(R.string.login_logining));
		
		final AsyncTask<Object, Object, Pair<String, String>> task = new AsyncTask<Object, Object, Pair<String, String>>() {
			@Override
			protected Pair<String, String> doInBackground(final Object... params) {
				return loginServer(loginInfo);
			}

			protected void onPostExecute(final Pair<String, String> result) {
				// Only the status code is passed on; the message part of the pair is not used here
				// and the text reaches the screen through errorMessage instead.
				getUserInfoAndToWelcome(result.first, loginInfo, progress);
			}
		}.execute();
		
		// cancel(true) targets only the login task; a cancelled AsyncTask skips onPostExecute, so
		// the profile fetch never starts. Once the second task is running, the button only
		// dismisses the dialog.
		progress.setCancelBtnListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				task.cancel(true);
				progress.dismiss();
			}
		});		
	}

	/**
	 * Blocking call, run from a background thread here and from WelcomeCtrl.autoLogin. Returns
	 * (status code, message); the status stays the success code unless loginV2 throws
	 * SdkException.
	 */
	public Pair<String, String> loginServer(UserInfo info) {
		recordLoginStart();
		String result = "LOGIN_STSTUS_SUCCESS";
		
		// Raises the global SDK timeout to 30000 ms (30 s) for the login call; finally restores
		// the saved value even when the call throws.
		int timeout = SdkContext.connectionTimeout;
		SdkContext.connectionTimeout = 30000;
		try {
			String sessionId = service.loginV2(info.getCorpCode(), info.getLoginName(), info.getPassword(), "CloudStudy",
					AppUtil.getAppClientInfo());
			// The new session id is kept globally under "session_", where
			// SessionCtrl.loginOutSession later reads it.
			SdkContext.attributes.put("session_", sessionId);
			
			ApplicationContext.isOnlineLogin = true;
			// Analytics events are recorded only after a successful loginV2.
			recordUmengEvent(info);
		} catch (SdkException e) {
			Pair<String, String> error = getErrorMessage(e);
			result = error.first;
			errorMessage = error.second;
			LoggerUtils.error("执行登录接口login出错：", e);
			ApplicationContext.isOnlineLogin = false;
		} finally {
			SdkContext.connectionTimeout = timeout;
		}

		// On success the message is the field's current value: empty, unless an earlier attempt
		// set it.
		return new Pair<String, String>(result, errorMessage);
	}

	public void getUserInfoAndToWelcome(final String loginResult, final UserInfo loginInfo,
			final TbcProgressBar progress) {
		new AsyncTask<Object, Object, UserInfo>() {
			@Override
			protected UserInfo doInBackground(Object... params) {
				return getUserInfo(loginResult, loginInfo);
			}

			@Override
			protected void onPostExecute(UserInfo userInfo) {
				progress.dismiss();
				if (userInfo == null) {
					// 提示错误
					ActivityUtils.showShortMessage(errorMessage);
				} else {
					// On the online path getUserInfo has just set the time to now, so the
					// difference is near zero. A cached profile keeps its saved time: one saved
					// eight days ago exceeds the limit and is refused.
					boolean isOverdue = isExceedLoginTimeLimit(userInfo.getLastLoginTime());
					if (isOverdue) {
						ActivityUtils.showShortMessage("登录信息已失效，请重新登录");
					} else {
						userInfo.setOrganizeCode(loginInfo.getOrganizeCode());
						// Organize code and display corp code are copied from what the user
						// entered.
						userInfo.setShowCorpCode(loginInfo.getCorpCode());
						
						// Stored before navigating, because WelcomeCtrl reads the current user
						// from ApplicationContext.
						ApplicationContext.setUser(userInfo);
						toWelcome(userInfo, loginResult);
					}
				}
			}
		}.execute();
	}

	/**
	 * 获取用户信息
	 * 
	 * @param loginResult
	 *            登录的结果
	 * @param loginInfo
	 *            登录时所填的信息
	 * @return 用户信息，获取失败时为null
	 */
	private UserInfo getUserInfo(String loginResult, UserInfo loginInfo) {
		UserInfo userInfo = null;

		// Only a successful login fetches the profile. The fetched profile gets the current time
		// and is cached as JSON under "current_user_info", which the fallback below reads on later
		// failed logins.
		if (loginResult.equals("LOGIN_STSTUS_SUCCESS")) {
			try {
				userInfo = service.getUserInfo();
				if (userInfo != null) {
					userInfo.setLastLoginTime(new Date());
					SharedPreferenceUtils.setMemory("current_user_info", JsonUtil.toJson(userInfo));
				}
			} catch (Exception e) {
				LoggerUtils.error("执行接口getUserInfo出错：", e);
				// On failure userInfo stays null, so the caller shows this message.
				errorMessage = ResourcesUtils.getString(R.string.login_user_info_null);
			}
		}
		
		// Encrypted once and used twice: to compare with the cached profile and to store on the
		// returned user.
		String desPassword = DesEncrypt.encrypt(loginInfo.getPassword(), "tbc");
		// The cache fallback applies only to the plain failure code, not to the enterprise-server
		// code.
		if (loginResult.equals("LOGIN_STSTUS_FAILED") && userInfo == null) {
			String loginUserStr = SharedPreferenceUtils.getMemory("current_user_info", "", String.class);
			// With no cached profile nothing changes and errorMessage keeps the text set by
			// loginServer.
			if (!StringUtils.isBlank(loginUserStr)) {
				UserInfo memoryUserInfo = JsonUtil.toObject(loginUserStr, UserInfo.class);
				if (memoryUserInfo != null) {
					if (memoryUserInfo.getLoginName().equals(loginInfo.getLoginName()) && desPassword.equals(memoryUserInfo.getPassword())) {
						// 如果SharedPreference中存储的用户信息跟输入的账号密码一致，则取得此信息作为当前登录信息,否则提示账号或密码错误
						userInfo = memoryUserInfo;
					} else {
						errorMessage = "账号或密码错误";
					}
				} else {
					// Cached text that does not parse to a user is treated as a first login.
					errorMessage = "该账户首次登录,请联网操作";
				}
			}
		}

		// Whether fetched or cached, the returned user carries the encrypted password and the
		// auto-login flag from the input.
		if (userInfo != null) {
			userInfo.setAutoLogin(loginInfo.getAutoLogin());
			userInfo.setPassword(desPassword);
		}

		return userInfo;
	}

	/**
	 * 跳转至Welcome
	 * 
	 * @param userInfo
	 *            用户信息
	 * @param loginResult
	 *            登录的结果
	 */
	private void toWelcome(UserInfo userInfo, String loginResult) {
		Intent intent = new Intent(activity, WelcomeActivity.class);
		intent.putExtra("LOGIN_RESULT", loginResult);
		activity.startActivity(intent);
		// Finishing the login activity keeps it off the back stack.
		activity.finish();
	}

	private Pair<String, String> getErrorMessage(SdkException e) {
		String errorType;
		String errorMessage;
		
		// Error codes are compared case-insensitively. The open-server error yields the
		// open-failed status with the server's cause text. Every other code yields the plain
		// failure status, with the HTTP-failure string for "sdk.http.request.failed" and the
		// validation string otherwise.
		if ("sdk.open.server.error".equalsIgnoreCase(e.getErrorCode())) {
			errorType = "LOGIN_STSTUS_OPEN_FAILED";
			errorMessage = setErrorMessage(e);
		} else {
			errorType = "LOGIN_STSTUS_FAILED";
			if ("sdk.http.request.failed".equalsIgnoreCase(e.getErrorCode())) {
				errorMessage = ResourcesUtils.getString(R.string.LOGIN_ERROR_HTTP_REQUEST_FAILED);
			} else {
				errorMessage = ResourcesUtils.getString(R.string.login_validate_unpassed);
			}
		}
		
		return new Pair<String, String>(errorType, errorMessage);
	}

	/**
	 * sdk错误信息
	 * @param e
	 */
	private static String setErrorMessage(SdkException e) {
		// Returns an empty string when no entry has a cause. When several entries match, the last
		// one in map iteration order wins.
		String errorMessage = "";
		Map<String, String> map = e.getServerDetailCauses();
		for (Map.Entry<String, String> entry : map.entrySet()) {
			if (!entry.getKey().equals("status_code")) {
				String errorCause = entry.getValue();
				if (StringUtils.isNotEmpty(errorCause) && errorCause.contains("cause:")) {
					// Keeps text from "cause:" up to but not including the last character, then
					// drops "cause:". Example: "{cause:Bad corp}" becomes "cause:Bad corp" and
					// then "Bad corp".
					errorMessage = errorCause.substring(errorCause.indexOf("cause:"), errorCause.length() - 1)
							.replace("cause:", "");
				}
			}
		}
		return errorMessage;
	}

	public static String getSuperAdminId(String corpCode) {
		// Returns null when the lookup or the call fails; the error is only logged.
		String superAdminId = null;
		try {
			UserService service = ServiceManager.getService(UserService.class);
			superAdminId = service.getSuperAdminId(corpCode);
		} catch (Exception e) {
			LoggerUtils.error("执行接口getSuperAdminId出错：", e);
		}
		return superAdminId;
	}

	public static boolean isExceedLoginTimeLimit(Date lastLoginTime) {
		long now = new Date().getTime();
		long last = lastLoginTime.getTime();
		long diff = now - last;
		// 7*24*60*60*1000 = 604,800,000 ms, which fits in an int. A difference exactly equal to
		// the limit is not counted as exceeded.
		if (diff > 7 * 24 * 60 * 60 * 1000) {
			return true;
		} else {
			return false;
		}
	}
	
	private void recordUmengEvent(UserInfo info) {
		UmengUtil umengUtil = new UmengUtil(ApplicationCache.context);
		String s = "off";
		if (info.getAutoLogin()) {
			s = "on";
		}
		umengUtil.recordEvent(UmengEventId.login_success.name(), s);
		umengUtil.recordEvent(UmengEventId.login_corp.name(), info.getCorpCode());
		// Signs the analytics profile in with the corp code and the user id of the passed info.
		MobclickAgent.onProfileSignIn(info.getCorpCode(), info.getUserId());
	}
	
	private void recordLoginStart() {
		UmengUtil umengUtil = new UmengUtil(ApplicationCache.context);
		// The start event records whether the network was connected.
		umengUtil.recordLoginStart(NetUtils.isNetworkConnected());		
	}
}

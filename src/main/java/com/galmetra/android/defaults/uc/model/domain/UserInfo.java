/*
 * Mutable bean describing a login user: identity and organisation codes, login name and password,
 * the auto-login choice and the last login time. ApplicationContext caches one instance as the
 * current user, and its setUser saves it through LoginDao and as JSON in memory preferences.
 */
package com.galmetra.android.defaults.uc.model.domain;

import java.util.Date;

/**
 * 登录用户（表user_info，密码DES加密保存）
 */
public class UserInfo {
	private String userId;
	private String corpCode;
	private String loginName;
	private String userName;
	private String password;
	/**
	 * Primitive, so a user never given a value reads as false, unlike the nullable Date and String
	 * fields.
	 */
	private boolean autoLogin;
	private Date lastLoginTime;
	private String showCorpCode;
	private String organizeCode;
	/**
	 * Write-only here: there is no getter.
	 */
	private String loginServer;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getCorpCode() {
		return corpCode;
	}

	public void setCorpCode(String corpCode) {
		this.corpCode = corpCode;
	}

	public String getLoginName() {
		return loginName;
	}

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public boolean getAutoLogin() {
		return autoLogin;
	}

	public void setAutoLogin(boolean autoLogin) {
		this.autoLogin = autoLogin;
	}

	public Date getLastLoginTime() {
		return lastLoginTime;
	}

	public void setLastLoginTime(Date lastLoginTime) {
		this.lastLoginTime = lastLoginTime;
	}

	public String getShowCorpCode() {
		return showCorpCode;
	}

	public void setShowCorpCode(String showCorpCode) {
		this.showCorpCode = showCorpCode;
	}

	public String getOrganizeCode() {
		return organizeCode;
	}

	public void setOrganizeCode(String organizeCode) {
		this.organizeCode = organizeCode;
	}

	public void setLoginServer(String loginServer) {
		this.loginServer = loginServer;
	}
}

/*
 * Reads and writes rows of the local user_info table through the shared MDL instance, passing
 * every variable value as a bound argument to a ? placeholder rather than building it into the SQL
 * text. Saved users are stamped with the current SDK server URL before being stored, and
 * auto-login is cleared for the user id held in ApplicationContext.
 */
package com.galmetra.android.defaults.uc.model.dao;

import com.galmetra.android.defaults.uc.model.domain.UserInfo;
import com.galmetra.android.defaults.util.ApplicationContext;
import com.galmetra.android.mdl.core.MDL;
import com.galmetra.paas.sdk.util.SdkContext;

public class LoginDao {
	
	/**
	 * 获取用户信息
	 * @param corpCode, loginName, password
	 * @return UserInfo
	 */
	public UserInfo getUser(String corpCode, String loginName, String password) {
		
		String condition = "SELECT * FROM user_info WHERE corp_code=? AND login_name=? AND password=?";
		// Argument order must match the placeholder order: corp code, login name, password.
		String[] bindArgs = {corpCode, loginName, password};
		return MDL.getMDL().getEntitie(condition, bindArgs,UserInfo.class);
	}
	
	/**
	 * 获取最后登录的用户
	 * @return UserInfo
	 */
	public UserInfo getLastUser() { 
		// The newest last_login_time wins, and LIMIT 1 keeps at most one row.
		String condition = "SELECT * FROM user_info ORDER BY last_login_time DESC LIMIT 1";
		return MDL.getMDL().getEntitie(condition, null, UserInfo.class);
	}
	
	/**
	 * 保存或替换用户信息
	 * @param user
	 */
	public void saveOrReplaceUser(UserInfo user) { 
		// Stamps the row with the server URL in effect at save time, overwriting any earlier value
		// on the object.
		user.setLoginServer(SdkContext.openServerUrl);
		MDL.getMDL().saveOrReplace(user);
	}

	/**
	 * 更新当前用户信息，使该用户无法自动登录
	 */
	public static void updateAutoLogin() {
		String updateSql = "UPDATE user_info SET auto_login= 0 WHERE user_id= ? ";
		// Only the current ApplicationContext user loses auto-login; other stored users keep their
		// flag.
		String[] arg = { ApplicationContext.getUserId() };
		MDL.getMDL().execSql(updateSql, arg);
	}
	
	/**
	 * 删除过期用户信息
	 */
	public static void deleteOverdueUserInfo(String userId) {
		String deleteSql = "DELETE FROM user_info WHERE user_id = ?";
		String[] arg = { userId };
		MDL.getMDL().execSql(deleteSql, arg);
	}
	
	/**
	 * 根据用户ID获取用户信息
	 * @param userId
	 * @return UserInfo
	 */
	public static UserInfo getUser(String userId) { 
		String condition = "SELECT * FROM user_info WHERE user_id = ?";
		String[] bindArgs = { userId };
		return MDL.getMDL().getEntitie(condition, bindArgs, UserInfo.class);
	}
	
}

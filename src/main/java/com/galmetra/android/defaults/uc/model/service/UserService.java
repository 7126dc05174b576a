package com.galmetra.android.defaults.uc.model.service;

import com.galmetra.android.defaults.me.model.domain.MeStudyAnalysis;
import com.galmetra.android.defaults.sys.model.domain.AppVersion;
import com.galmetra.android.defaults.uc.model.domain.AppClientInfo;
import com.galmetra.android.defaults.uc.model.domain.UserInfo;

import java.util.List;

public interface UserService {
	String login(String corpCode, String loginName, String password, String loginType);

	Long getServerTime();

	UserInfo getUserInfo();

	String loginV2(String corpCode, String loginName, String password, String loginType,
							 AppClientInfo appClientInfo);

	void logout(String sessionId);

	void logoutV2(String sessionId);

	/**
	 * @Title: findPasswordByEmail
	 * @Description: 忘记密码，发送邮件
	 * @param String corpCode, String userName
	 * @return Boolean 是否发送成功
	 */
	Boolean findPasswordByEmail(String corpCode, String userName);

	/**
	 * @Title: modifyUserPassword
	 * @Description: 修改密码
	 * @param String oldPassword, String newPassword, String userId
	 */
	void modifyUserPassword(String oldPassword, String newPassword, String userId);
	
	/**
	 * 获取我的学习统计分析报告
	 * @return
	 */
	List<MeStudyAnalysis> getMyStudyAnalysisReport();
	String sso(String corpCode, String loginName, String sign, Long timestamp);

	/**
	 * 获取该企业下超级管理员的ID
	 * @param corpCode
	 * @return
	 */
	String getSuperAdminId(String corpCode);
	
	/**
	 * @Name: updateUserFace
	 * @Description: 更新用户头像
	 * @Parameters: fileId 文件id
	 */
	void updateUserFace(String fileId);

	/**
	 * 获取服务器发布的最新版本
	 */
	AppVersion getAppVersion();

	/**
	 * 获取系统公告，没有时为null
	 */
	String getSystemAnnouncement();
}

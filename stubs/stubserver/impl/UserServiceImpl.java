// Stand-in for the user server (UserService): password login with sessions, SSO by the signs the seed marks valid, user info, password change, app version and system announcement.
package stubserver.impl;

import com.galmetra.android.defaults.me.model.domain.MeStudyAnalysis;
import com.galmetra.android.defaults.sys.model.domain.AppVersion;
import com.galmetra.android.defaults.uc.model.domain.AppClientInfo;
import com.galmetra.android.defaults.uc.model.domain.UserInfo;
import com.galmetra.android.defaults.uc.model.service.UserService;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubserver.Store;

public class UserServiceImpl implements UserService {

	/** 种子中的用户 */
	static class User {
		String userId, corpCode, loginName, password, userName, ssoSign;
	}

	static class Corp {
		String corpCode;
	}

	static class Version {
		String version, file, releaseNotes;
	}

	private final List<User> users = new ArrayList<User>();
	private final Map<String, Corp> corps = new HashMap<String, Corp>();
	private final Version version;
	private final String announcement;

	public UserServiceImpl() {
		JsonObject seed = Store.seed("uc").getAsJsonObject();
		for (User u : Store.GSON.fromJson(seed.get("users"), User[].class)) {
			users.add(u);
		}
		for (Corp c : Store.GSON.fromJson(seed.get("corps"), Corp[].class)) {
			corps.put(c.corpCode, c);
		}
		version = Store.GSON.fromJson(seed.get("appVersion"), Version.class);
		announcement = seed.has("announcement") ? seed.get("announcement").getAsString() : null;
	}

	private User find(String corpCode, String loginName) {
		for (User u : users) {
			if (u.corpCode.equals(corpCode) && u.loginName.equals(loginName)) {
				return u;
			}
		}
		return null;
	}

	private User byId(String userId) {
		for (User u : users) {
			if (u.userId.equals(userId)) {
				return u;
			}
		}
		return null;
	}

	/** 当前会话的用户，无会话时拒绝 */
	private User current() {
		return byId(Store.userId());
	}

	@Override
	public String login(String corpCode, String loginName, String password, String loginType) {
		if (!corps.containsKey(corpCode)) {
			throw Store.refuse("企业不存在");
		}
		User u = find(corpCode, loginName);
		if (u == null || !u.password.equals(password)) {
			throw Store.refuse("用户名或密码错误");
		}
		return Store.openSession(u.userId);
	}

	@Override
	public String loginV2(String corpCode, String loginName, String password, String loginType,
			AppClientInfo appClientInfo) {
		return login(corpCode, loginName, password, loginType);
	}

	@Override
	public Long getServerTime() {
		return System.currentTimeMillis();
	}

	@Override
	public UserInfo getUserInfo() {
		User u = current();
		UserInfo info = new UserInfo();
		info.setUserId(u.userId);
		info.setCorpCode(u.corpCode);
		info.setLoginName(u.loginName);
		info.setUserName(u.userName);
		return info;
	}

	@Override
	public void logout(String sessionId) {
		throw Store.refuse("not supported");
	}

	@Override
	public void logoutV2(String sessionId) {
		Store.closeSession(sessionId);
	}

	@Override
	public Boolean findPasswordByEmail(String corpCode, String userName) {
		throw Store.refuse("not supported");
	}

	@Override
	public void modifyUserPassword(String oldPassword, String newPassword, String userId) {
		User u = current();
		if (userId != null && !userId.equals(u.userId)) {
			throw Store.refuse("只能修改自己的密码");
		}
		if (!u.password.equals(oldPassword)) {
			throw Store.refuse("原密码错误");
		}
		if (newPassword == null || newPassword.length() == 0) {
			throw Store.refuse("新密码不能为空");
		}
		u.password = newPassword;
	}

	@Override
	public List<MeStudyAnalysis> getMyStudyAnalysisReport() {
		throw Store.refuse("not supported");
	}

	@Override
	public String sso(String corpCode, String loginName, String sign, Long timestamp) {
		User u = find(corpCode, loginName);
		if (u == null || u.ssoSign == null || !u.ssoSign.equals(sign)) {
			throw Store.refuse("单点登录验证失败");
		}
		return Store.openSession(u.userId);
	}

	@Override
	public String getSuperAdminId(String corpCode) {
		throw Store.refuse("not supported");
	}

	@Override
	public void updateUserFace(String fileId) {
		throw Store.refuse("not supported");
	}

	@Override
	public AppVersion getAppVersion() {
		AppVersion v = new AppVersion();
		v.setVersion(version.version);
		v.setUrl(Store.fileUrl(version.file));
		v.setReleaseNotes(version.releaseNotes);
		return v;
	}

	@Override
	public String getSystemAnnouncement() {
		return announcement;
	}
}

/*
 * Robolectric tests for the login rules: input checks on the login page, how an unreachable server
 * is reported, the seven-day limit on stored logins, offline auto-login and a failed
 * initialisation after a successful login. setUp starts the test server; tests that need it
 * unreachable point SdkContext.openServerUrl at port 1 on the loopback address, or stop the
 * server. Waiting is done with UcTestSupport's polling helpers.
 */
package com.galmetra.android.defaults.uc.ctrl;

import static com.galmetra.android.defaults.uc.view.UcTestSupport.login;
import static com.galmetra.android.defaults.uc.view.UcTestSupport.started;
import static com.galmetra.android.defaults.uc.view.UcTestSupport.str;
import static com.galmetra.android.defaults.uc.view.UcTestSupport.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.util.Pair;

import com.galmetra.android.defaults.IndexActivity;
import com.galmetra.android.defaults.R;
import com.galmetra.android.defaults.ServerTestSupport;
import com.galmetra.android.defaults.uc.model.dao.LoginDao;
import com.galmetra.android.defaults.uc.model.domain.UserInfo;
import com.galmetra.android.defaults.uc.view.LoginActivity;
import com.galmetra.android.defaults.uc.view.WelcomeActivity;
import com.galmetra.android.defaults.util.ApplicationContext;
import com.galmetra.android.mc.character.DesEncrypt;
import com.galmetra.android.mc.storage.SharedPreferenceUtils;
import com.galmetra.paas.sdk.util.SdkContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;

import stubserver.StubServer;

/**
 * 登录的规则：输入校验、服务器错误的对应、7天离线期限、登录后初始化失败
 */
@RunWith(RobolectricTestRunner.class)
public class LoginRulesTest {
	/**
	 * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
	 */
	private static final long DAY = 24L * 60 * 60 * 1000;

	@Before
	public void setUp() {
		ServerTestSupport.startServer();
	}

	/**
	 * Login input for student1 of corp vkgroup with the given password.
	 */
	private UserInfo loginInfo(String password) {
		UserInfo info = new UserInfo();
		info.setCorpCode("vkgroup");
		info.setLoginName("student1");
		info.setPassword(password);
		return info;
	}

	@Test
	public void emptyNameOrPasswordOrWrongPasswordIsRefused() throws Exception {
		Activity page = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Each attempt is checked by the toast it must produce, so the three run in order on one
		// page.
		login(page, "", "123456");
		toast(str(R.string.login_validate_loginName_null));
		// A single space gives the "password empty" message, so the password is checked as blank,
		// not only as empty.
		login(page, "student1", " ");
		toast(str(R.string.login_validate_password_null));
		login(page, "student1", "wrong");
		toast("用户名或密码错误");
		// After running pending main-thread work, no page may have been started and no user
		// stored.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertNull(new LoginDao().getLastUser());
	}

	@Test
	public void unreachableServerMapsToRequestFailed() {
		// A loopback address on port 1, where the test expects no server to answer.
		SdkContext.openServerUrl = "http://127.0.0.1:1/";
		// No page is passed, as loginServer is called directly and returns a status and message
		// pair.
		Pair<String, String> unreachable = new LoginCtrl(null).loginServer(loginInfo("123456"));
		// The status string is spelled as the code under test returns it.
		assertEquals("LOGIN_STSTUS_FAILED", unreachable.first);
		assertEquals(str(R.string.LOGIN_ERROR_HTTP_REQUEST_FAILED), unreachable.second);
	}

	@Test
	public void storedLoginIsValidForSevenDays() throws Exception {
		long now = System.currentTimeMillis();
		// Checks both sides of the limit a minute apart: 7 days minus a minute is still valid, 7
		// days plus a minute has expired.
		assertFalse(LoginCtrl.isExceedLoginTimeLimit(new Date(now - 7 * DAY + 60000)));
		assertTrue(LoginCtrl.isExceedLoginTimeLimit(new Date(now - 7 * DAY - 60000)));

		// 服务器连不上时，用保存的登录信息；超过7天的不再有效
		UserInfo user = ServerTestSupport.loginAs("student1");
		// Eight days is past the limit, so with the server unreachable the stored login is refused
		// with a toast.
		user.setLastLoginTime(new Date(now - 8 * DAY));
		ApplicationContext.setUser(user);
		Activity page = Robolectric.buildActivity(LoginActivity.class).setup().get();
		SdkContext.openServerUrl = "http://127.0.0.1:1/";
		new LoginCtrl(page).loginUser(loginInfo("123456"));
		toast("登录信息已失效，请重新登录");

		// Six days is within the limit, so the same unreachable login goes on to the welcome page
		// with a failed result.
		user.setLastLoginTime(new Date(now - 6 * DAY));
		ApplicationContext.setUser(user);
		new LoginCtrl(page).loginUser(loginInfo("123456"));
		Intent welcome = started(WelcomeActivity.class);
		assertEquals("LOGIN_STSTUS_FAILED", welcome.getStringExtra("LOGIN_RESULT"));
		// The welcome page, given that failed result, must still open the home page, using the
		// stored login.
		Robolectric.buildActivity(WelcomeActivity.class, welcome).setup();
		started(IndexActivity.class);
	}

	@Test
	public void autoLoginWithServerDownEntersOffline() throws Exception {
		UserInfo user = ServerTestSupport.loginAs("student1");
		user.setAutoLogin(true);
		ApplicationContext.setUser(user);
		// Without this flag a fresh start opens the help page first (see UcJobsTest), so it is set
		// to 0 to reach the home page.
		SharedPreferenceUtils.setMemory("IS_SHOW_HELP_ACTIVITY", 0);
		// With the server stopped, auto-login must fall back to the stored user.
		StubServer.stop();
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		started(IndexActivity.class);
		// The stored password is kept DES-encrypted with key "tbc", as DesEncrypt produces it.
		assertEquals(DesEncrypt.encrypt("123456", "tbc"), new LoginDao().getLastUser().getPassword());
	}

	@Test
	public void failedInitAfterLoginShowsReasonAndLoginPage() throws Exception {
		ServerTestSupport.loginAs("student1");
		// Removing the session makes initialisation after the reported success fail.
		SdkContext.attributes.remove("session_");
		Intent welcome = new Intent(RuntimeEnvironment.getApplication(), WelcomeActivity.class)
				.putExtra("LOGIN_RESULT", "LOGIN_STSTUS_SUCCESS");
		Robolectric.buildActivity(WelcomeActivity.class, welcome).setup();
		// A failed initialisation sends the user back to the login page with a "user info missing"
		// toast.
		started(LoginActivity.class);
		toast(str(R.string.login_user_info_null));
	}
}

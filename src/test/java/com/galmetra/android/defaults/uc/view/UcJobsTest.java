/*
 * Robolectric tests for starting the app and logging in from the welcome and login pages: first
 * install, saved users with and without auto-login, online and offline login, single sign-on,
 * session expiry and the version check. setUp starts the test server, savedUser stands in for a
 * restart with a stored user, and tearDown drains the home page's background work so it cannot
 * leak into the next test. Waiting for pages and toasts goes through UcTestSupport, which runs
 * main-thread messages while background threads finish.
 */
package com.galmetra.android.defaults.uc.view;

import static com.galmetra.android.defaults.els.ElsTestSupport.waitForItems;
import static com.galmetra.android.defaults.uc.view.UcTestSupport.login;
import static com.galmetra.android.defaults.uc.view.UcTestSupport.started;
import static com.galmetra.android.defaults.uc.view.UcTestSupport.str;
import static com.galmetra.android.defaults.uc.view.UcTestSupport.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import com.galmetra.android.defaults.IndexActivity;
import com.galmetra.android.defaults.R;
import com.galmetra.android.defaults.ServerTestSupport;
import com.galmetra.android.defaults.els.view.index.AllCoursesActivity;
import com.galmetra.android.defaults.home.ctrl.HomeAppsCtrl;
import com.galmetra.android.defaults.mc.comp.listview.TbcListView;
import com.galmetra.android.defaults.uc.ctrl.TimerCtrl;
import com.galmetra.android.defaults.uc.model.dao.LoginDao;
import com.galmetra.android.defaults.uc.model.domain.UserInfo;
import com.galmetra.android.defaults.util.ApplicationContext;
import com.galmetra.android.defaults.util.comp.SystemAnnouncementDialog;
import com.galmetra.android.mc.character.DesEncrypt;
import com.galmetra.android.mc.comp.dialog.TbcProgressBar;
import com.galmetra.android.mc.storage.SharedPreferenceUtils;
import com.galmetra.paas.sdk.util.SdkContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;

import stubserver.Store;
import stubserver.StubServer;

/**
 * 从启动页、登录页运行的启动、登录、单点登录、会话过期与版本检查
 */
@RunWith(RobolectricTestRunner.class)
public class UcJobsTest {

	@Before
	public void setUp() {
		ServerTestSupport.startServer();
	}

	/** 首页取数字提醒的线程在本测试内结束，它的消息不落到下一个测试 */
	@After
	public void tearDown() throws Exception {
		// Waits at most 100 × 50 ms = 5 s for the home loading flag to clear.
		for (int i = 0; i < 100 && HomeAppsCtrl.isLoading; i++) {
			Thread.sleep(50);
		}
		// A short pause and an idle let messages posted by that thread run now rather than in the
		// next test.
		Thread.sleep(50);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** 保存一个登录过的用户，模拟应用重新启动 */
	private void savedUser(boolean autoLogin) {
		// loginAs supplies a logged-in student1; only the auto-login setting differs between
		// callers.
		UserInfo user = ServerTestSupport.loginAs("student1");
		user.setAutoLogin(autoLogin);
		ApplicationContext.setUser(user);
		SharedPreferenceUtils.setMemory("IS_SHOW_HELP_ACTIVITY", 0);
		// init runs last, after the user and the help flag are in place.
		ApplicationContext.init(RuntimeEnvironment.getApplication());
	}

	@Test
	public void newInstallShowsHelpThenLogin() throws Exception {
		// With no saved user and no help flag set, the welcome page opens the help page.
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		Intent help = started(HelpActivity.class);
		Activity page = Robolectric.buildActivity(HelpActivity.class, help).setup().get();
		page.findViewById(R.id.uc_help_btn).performClick();
		started(LoginActivity.class);
		// The help button opens the login page and closes the help page.
		assertTrue(page.isFinishing());
	}

	@Test
	public void savedUserWithAutoLoginReachesHome() throws Exception {
		savedUser(true);
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		started(IndexActivity.class);
		assertTrue(ApplicationContext.isOnlineLogin);
		assertNotNull(SdkContext.attributes.get("session_"));
	}

	@Test
	public void savedUserWithoutAutoLoginGetsLoginPage() throws Exception {
		savedUser(false);
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		started(LoginActivity.class);
	}

	@Test
	public void loginStoresUserAndOpensHome() throws Exception {
		Activity page = Robolectric.buildActivity(LoginActivity.class).setup().get();
		Spinner corp = (Spinner) page.findViewById(R.id.spinner_corp);
		// The corp spinner offers every entry of the corpCode array.
		assertEquals(page.getResources().getStringArray(R.array.corpCode).length, corp.getAdapter().getCount());
		((CheckBox) page.findViewById(R.id.login_auto_login)).setChecked(true);
		login(page, "student1", "123456");
		// A progress dialog must show while the login request runs.
		assertTrue(ShadowDialog.getLatestDialog() instanceof TbcProgressBar);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());

		Intent welcome = started(WelcomeActivity.class);
		assertEquals("LOGIN_STSTUS_SUCCESS", welcome.getStringExtra("LOGIN_RESULT"));
		// What the successful login stored: user id, DES-encrypted password, the auto-login
		// choice, no organise code, and a login time within the last minute.
		UserInfo stored = new LoginDao().getLastUser();
		assertEquals("u1", stored.getUserId());
		assertEquals(DesEncrypt.encrypt("123456", "tbc"), stored.getPassword());
		assertTrue(stored.getAutoLogin());
		assertNull(stored.getOrganizeCode());
		assertTrue(System.currentTimeMillis() - stored.getLastLoginTime().getTime() < 60000);

		// Building the welcome page with the success result finishes setup and opens the home
		// page.
		Robolectric.buildActivity(WelcomeActivity.class, welcome).setup();
		started(IndexActivity.class);
		// The user name comes from the server and is stored by the time home opens.
		assertEquals("张三", new LoginDao().getLastUser().getUserName());
	}

	@Test
	public void offlineLoginWithStoredCredentials() throws Exception {
		savedUser(false);
		// One day ago, within the seven-day offline limit.
		Date lastLogin = new Date(System.currentTimeMillis() - 24L * 60 * 60 * 1000);
		ApplicationContext.getUser().setLastLoginTime(lastLogin);
		Application app = RuntimeEnvironment.getApplication();
		// With no active network and the server stopped, the login page must use the stored
		// credentials.
		shadowOf((ConnectivityManager) app.getSystemService(Application.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		StubServer.stop();
		Activity page = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login(page, "student1", "wrong");
		// The offline wrong-password message is worded differently from the online one
		// ("用户名或密码错误").
		toast("账号或密码错误");
		login(page, "student1", "123456");
		started(IndexActivity.class);
		// 离线登录不算一次联网登录：登录时间不变，保存的密码仍加密
		assertEquals(lastLogin, ApplicationContext.getUser().getLastLoginTime());
		assertEquals(DesEncrypt.encrypt("123456", "tbc"), ApplicationContext.getUser().getPassword());
	}

	@Test
	public void ssoLogsInAndOpensHome() throws Exception {
		// The sign value the test expects the server to accept for student2; the timestamp is
		// current.
		Intent sso = new Intent("sso").putExtra("corpCode", "vkgroup").putExtra("loginName", "student2")
				.putExtra("sign", "sign-student2-valid").putExtra("timestamp", System.currentTimeMillis());
		Robolectric.buildActivity(WelcomeActivity.class, sso).setup();
		started(IndexActivity.class);
		// Single sign-on switches the current user to student2, u2.
		assertEquals("u2", ApplicationContext.getUserId());
	}

	@Test
	public void ssoWithBadSignGetsLoginPage() throws Exception {
		Intent sso = new Intent("sso").putExtra("corpCode", "vkgroup").putExtra("loginName", "student2")
				.putExtra("sign", "forged").putExtra("timestamp", System.currentTimeMillis());
		Robolectric.buildActivity(WelcomeActivity.class, sso).setup();
		started(LoginActivity.class);
		toast(str(R.string.uc_sso_failed));
		// A rejected sign leaves no user logged in.
		assertNull(ApplicationContext.getUser());
	}

	@Test
	public void expiredSessionTakesPagesToLoginAndStopsKeepAlive() throws Exception {
		ServerTestSupport.loginAs("student1");
		Intent welcome = new Intent(RuntimeEnvironment.getApplication(), WelcomeActivity.class)
				.putExtra("LOGIN_RESULT", "LOGIN_STSTUS_SUCCESS");
		Robolectric.buildActivity(WelcomeActivity.class, welcome).setup();
		// Builds home from the intent the welcome page started, so it runs as it would after a
		// real login.
		Activity home = Robolectric.buildActivity(IndexActivity.class, started(IndexActivity.class)).setup().get();
		// Polls up to 100 × 20 ms = 2 s for the timer flag to become false while the session is
		// live.
		for (int i = 0; i < 100 && TimerCtrl.isOpenTimer; i++) {
			Thread.sleep(20);
		}
		assertFalse(TimerCtrl.isOpenTimer);

		// 服务端的会话结束后下拉刷新全部课程
		Activity all = Robolectric.buildActivity(AllCoursesActivity.class).setup().get();
		TbcListView list = (TbcListView) all.findViewById(R.id.all_courses_list);
		// Loads the course list from the server before the session is closed.
		waitForItems(list, 10);
		// Ends the current session on the server, so the next request meets an expired session.
		Store.closeSession((String) SdkContext.attributes.get("session_"));
		// Calls the list's listener directly with LOADING, as a pull-down refresh would.
		list.getOnStateChangeListener().stateChanged(list, TbcListView.State.LOADING);
		// Session expiry sends the user to the login page with the expiry toast.
		started(LoginActivity.class);
		assertEquals(str(R.string.SESSION_EXPIRED_INTENT_KEY), ShadowToast.getTextOfLatestToast());
		// Both open pages are closed.
		assertTrue(home.isFinishing());
		assertTrue(all.isFinishing());
		// After expiry the timer flag is true again and the session attribute is cleared.
		assertTrue(TimerCtrl.isOpenTimer);
		assertNull(SdkContext.attributes.get("session_"));
	}

	@Test
	public void loginPageIgnoresSessionExpiry() throws Exception {
		Robolectric.buildActivity(LoginActivity.class).setup();
		Application app = RuntimeEnvironment.getApplication();
		// setPackage limits the broadcast to this app; it is the one the test expects to close
		// pages on session expiry.
		app.sendBroadcast(new Intent("close_all_activity").setPackage(app.getPackageName()));
		shadowOf(Looper.getMainLooper()).idle();
		// The login page must not react to it by opening another page.
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void loginPageOffersNewerVersionOncePerDay() throws Exception {
		Robolectric.buildActivity(LoginActivity.class).setup();
		// Polls up to 15 s until the version check has stored its time.
		long end = System.currentTimeMillis() + 15000;
		while (SharedPreferenceUtils.getSharePreference().getLong("check_appversion_time", 0) == 0
				&& System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		// The update dialog is the latest dialog and names the newer version, 1.1.0.
		SystemAnnouncementDialog update = (SystemAnnouncementDialog) ShadowDialog.getLatestDialog();
		assertEquals(str(R.string.uc_update_title), ((TextView) update.findViewById(R.id.uc_dialog_title)).getText());
		assertTrue(((TextView) update.findViewById(R.id.uc_dialog_message)).getText().toString().contains("1.1.0"));
		// is_the_last is set to 1 once a newer version has been offered.
		assertEquals(Integer.valueOf(1), SharedPreferenceUtils.getMemory("is_the_last", 0, Integer.class));

		int shown = ShadowDialog.getShownDialogs().size();
		// A second login page on the same day must not offer the update again.
		Robolectric.buildActivity(LoginActivity.class).setup();
		// The pause and idle give a second check time to show a dialog, so the unchanged count
		// means none was shown.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(shown, ShadowDialog.getShownDialogs().size());
	}
}

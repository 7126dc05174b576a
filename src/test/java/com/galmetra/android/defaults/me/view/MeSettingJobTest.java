/*
 * Tests the settings page as student1: changing the password with its checks, the two switches
 * stored per user, the version check that offers a newer build for download, clearing the cache
 * and logging out after confirmation. Server calls run in the background and are awaited with
 * waitFor from the exam tests, while purely local checks are asserted right after the click.
 */
package com.galmetra.android.defaults.me.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.galmetra.android.defaults.ems.view.EmsExamJobTest.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.TextView;

import com.galmetra.android.defaults.R;
import com.galmetra.android.defaults.ServerTestSupport;
import com.galmetra.android.defaults.home.model.dao.AppDao;
import com.galmetra.android.defaults.uc.ctrl.LoginCtrl;
import com.galmetra.android.defaults.uc.model.domain.UserInfo;
import com.galmetra.android.defaults.uc.view.LoginActivity;
import com.galmetra.android.defaults.util.AppFilePath;
import com.galmetra.android.defaults.util.ApplicationContext;
import com.galmetra.android.defaults.util.comp.SystemAnnouncementDialog;
import com.galmetra.android.mc.character.DesEncrypt;
import com.galmetra.android.mdl.core.MDL;
import com.galmetra.paas.sdk.util.SdkContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/**
 * 设置页的修改密码、两个开关、检查版本、退出登录
 */
@RunWith(RobolectricTestRunner.class)
public class MeSettingJobTest {

	@Before
	public void setUp() {
		ServerTestSupport.loginAs("student1");
	}

	@Test
	public void modifyPasswordFromSettings() throws Exception {
		// The password row only starts an intent, which is used to build the password page.
		MeSettingAcitvity settings = Robolectric.buildActivity(MeSettingAcitvity.class).setup().get();
		settings.findViewById(R.id.home_setting_password_layout).performClick();
		Intent next = shadowOf(settings).getNextStartedActivity();
		final MeModifyPasswordActivity page = Robolectric.buildActivity(MeModifyPasswordActivity.class, next).setup().get();
		final TextView message = (TextView) page.findViewById(R.id.me_modify_password_message);
		// Empty and mismatched new passwords are rejected on the page itself, so their messages
		// are checked without waiting.
		submit(page, "123456", "", "");
		assertEquals("密码不能为空", message.getText().toString());
		submit(page, "123456", "abc123", "abc124");
		assertEquals("两次输入的新密码不一致", message.getText().toString());
		// A wrong old password is caught only by the server; submit clears the message first, so
		// waiting for any text sees this reply.
		submit(page, "654321", "abc123", "abc123");
		waitFor(() -> message.getText().length() > 0);
		assertEquals("原密码错误", message.getText().toString());

		submit(page, "123456", "abc123", "abc123");
		// On success the page finishes, and the stored user password, decrypted with DesEncrypt
		// and the key given here, is the new one.
		waitFor(() -> page.isFinishing());
		assertEquals("abc123", DesEncrypt.decrypt(ApplicationContext.getUser().getPassword(), "tbc"));
		// 下次登录用新密码
		UserInfo info = new UserInfo();
		info.setCorpCode("vkgroup");
		info.setLoginName("student1");
		info.setPassword("123456");
		// A fresh login with the old password fails and one with the new password succeeds, so the
		// change reached the server; loginServer returns a pair whose first part is the status.
		assertFalse("LOGIN_STSTUS_SUCCESS".equals(new LoginCtrl(null).loginServer(info).first));
		info.setPassword("abc123");
		assertEquals("LOGIN_STSTUS_SUCCESS", new LoginCtrl(null).loginServer(info).first);
	}

	@Test
	public void switchesStoredPerUser() {
		MeSettingAcitvity settings = Robolectric.buildActivity(MeSettingAcitvity.class).setup().get();
		// One click on each box checks the no-reminder box and unchecks the push box, so they
		// start the other way round, as student2 shows.
		settings.findViewById(R.id.home_setting_switch_checkbox).performClick();
		settings.findViewById(R.id.home_setting_msg_push_switch_checkbox).performClick();
		// 选中“不提醒”：下载前不再提醒；关闭消息推送；再次打开设置页时显示保存的状态
		assertFalse(new AppDao().getMobileNetworkReminder("NETWORK_REMINDER"));
		assertSwitches(true, false);
		// Another user still sees the starting values, so the choices are stored per user.
		ServerTestSupport.loginAs("student2");
		assertSwitches(false, true);
	}

	private static void assertSwitches(boolean noReminder, boolean push) {
		// A new page reads the saved state, not the checkbox views that were just clicked.
		MeSettingAcitvity settings = Robolectric.buildActivity(MeSettingAcitvity.class).setup().get();
		assertEquals(noReminder, ((CheckBox) settings.findViewById(R.id.home_setting_switch_checkbox)).isChecked());
		assertEquals(push, ((CheckBox) settings.findViewById(R.id.home_setting_msg_push_switch_checkbox)).isChecked());
	}

	@Test
	public void checkVersionOffersNewerServerVersion() throws Exception {
		MeSettingAcitvity settings = Robolectric.buildActivity(MeSettingAcitvity.class).setup().get();
		// The page shows the installed version and build before any server call.
		assertEquals("当前版本：1.0（Build 1）",
				((TextView) settings.findViewById(R.id.home_setting_show_version_textview)).getText().toString());
		settings.findViewById(R.id.home_setting_version_layout).performClick();
		// The dialog appears only after the server replies with a newer version.
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof SystemAnnouncementDialog);
		Dialog update = ShadowDialog.getLatestDialog();
		assertTrue(((TextView) update.findViewById(R.id.uc_dialog_message)).getText().toString().startsWith("最新版本为:1.1.0"));
		// Confirming starts a view intent on a download URL under the server's files path.
		update.findViewById(R.id.uc_dialog_ok).performClick();
		Intent download = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertTrue(download.getDataString().startsWith("http://127.0.0.1:8686/files/"));
	}

	@Test
	public void clearCacheAsksThenDeletesImagesAndDrafts() throws Exception {
		// Creates one cached image and one comment reply draft so both deletions can be seen.
		File image = new File(AppFilePath.getImageCachePath(), "a.png");
		image.getParentFile().mkdirs();
		image.createNewFile();
		MDL.getMDL().execSql("INSERT INTO els_comment_reply_draft (user_id, comment_id, content) VALUES (?, ?, ?)",
				new Object[] { "u1", "cm1", "草稿" });
		MeSettingAcitvity settings = Robolectric.buildActivity(MeSettingAcitvity.class).setup().get();
		settings.findViewById(R.id.home_setting_cache_layout).performClick();
		// Clicking the row only asks; nothing is deleted until the dialog is confirmed.
		assertTrue(image.exists());
		ShadowDialog.getLatestDialog().findViewById(R.id.uc_dialog_ok).performClick();
		// The whole image cache folder is removed, not only its files, and the draft table is
		// emptied at once, without waiting.
		assertFalse(image.getParentFile().exists());
		assertEquals(0, MDL.getMDL().getCount("SELECT count(*) FROM els_comment_reply_draft", null));
	}

	@Test
	public void logoutConfirmedOpensLoginPage() throws Exception {
		MeSettingAcitvity settings = Robolectric.buildActivity(MeSettingAcitvity.class).setup().get();
		settings.findViewById(R.id.home_setting_logout_btn).performClick();
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The login page start is posted to the main thread, so the looper must run before it can
		// be seen.
		shadowOf(Looper.getMainLooper()).idle();
		// The next started activity is the login page with no extras, the settings page is
		// finishing and the session attribute is gone.
		Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertNull(login.getExtras());
		assertTrue(settings.isFinishing());
		assertNull(SdkContext.attributes.get("session_"));
	}

	/**
	 * Fills all three fields and clears the message before clicking, so a later wait for non-empty
	 * text sees only this submit's reply.
	 */
	private static void submit(MeModifyPasswordActivity page, String old, String pwd, String repeat) {
		((TextView) page.findViewById(R.id.me_old_password)).setText(old);
		((TextView) page.findViewById(R.id.me_new_password)).setText(pwd);
		((TextView) page.findViewById(R.id.me_repeat_password)).setText(repeat);
		((TextView) page.findViewById(R.id.me_modify_password_message)).setText("");
		page.findViewById(R.id.me_modify_password_submit).performClick();
	}
}

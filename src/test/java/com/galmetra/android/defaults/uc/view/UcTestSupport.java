/*
 * Polling helpers for the uc tests: each round runs pending main-thread messages, then sleeps 50
 * ms so background threads can post results, until the wanted page starts or toast shows or 15 s
 * pass. started and toast fail with AssertionError on timeout; login fills the login form and
 * clicks without waiting. str reads a string resource from the test application.
 */
package com.galmetra.android.defaults.uc.view;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.galmetra.android.defaults.R;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * uc测试的等待工具：主线程消息与后台任务交替执行，直到期望的页面被打开或提示出现
 */
public class UcTestSupport {

	/** 等待打开cls页面（跳过其它页面），返回其Intent */
	public static Intent started(Class<?> cls) throws InterruptedException {
		// Fifteen seconds in total, checked before each round.
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent intent;
			// Drains every intent started so far, so intents for other pages are consumed and lost
			// to later calls.
			while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
				// Intents with no component, such as broadcast-style actions, never match.
				if (intent.getComponent() != null && cls.getName().equals(intent.getComponent().getClassName())) {
					return intent;
				}
			}
			Thread.sleep(50);
		}
		// Reached only when the page did not start within 15 s.
		throw new AssertionError(cls.getSimpleName() + " was not started");
	}

	/** 等待提示text出现 */
	public static void toast(String text) throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		// text must not be null; only the latest toast is compared, so an earlier toast with the
		// same text is missed if another followed it.
		while (!text.equals(ShadowToast.getTextOfLatestToast())) {
			// Fails after 15 s with the last toast shown, to help tell which message appeared
			// instead.
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("toast '" + text + "' not shown, last: " + ShadowToast.getTextOfLatestToast());
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
	}

	/** 在登录页填写并点击登录 */
	public static void login(Activity login, String name, String password) {
		((TextView) login.findViewById(R.id.login_loginName)).setText(name);
		((TextView) login.findViewById(R.id.login_password)).setText(password);
		// The click only starts the login; callers wait with started or toast.
		login.findViewById(R.id.login_login_btn).performClick();
	}

	/**
	 * Resolves the string in the test application's current configuration.
	 */
	public static String str(int resId) {
		return RuntimeEnvironment.getApplication().getString(resId);
	}
}

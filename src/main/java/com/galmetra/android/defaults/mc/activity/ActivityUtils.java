/*
 * Tracks activities through Application lifecycle callbacks and shows toasts from any thread.
 * register fills the list of undestroyed activities and remembers the last resumed one. finishAll
 * and getCurrentActivityName depend on that state. Toasts always use the application context from
 * ApplicationCache.
 */
package com.galmetra.android.defaults.mc.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.galmetra.android.mc.storage.ApplicationCache;

import java.util.ArrayList;
import java.util.List;

/**
 * 提示信息与当前页面的工具类
 */
public class ActivityUtils {

	/** 当前显示的页面 */
	private static Activity currentActivity;
	/** 未销毁的页面 */
	private static final List<Activity> activities = new ArrayList<Activity>();

	/**
	 * 记录页面的生命周期（由Application注册）
	 */
	public static void register(Application app) {
		// Resets the state so a repeated register starts from an empty list.
		currentActivity = null;
		activities.clear();
		app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			public void onActivityCreated(Activity a, Bundle b) { activities.add(a); }
			public void onActivityStarted(Activity a) { }
			// Only a resume sets the current page. It stays set through pause and stop until that
			// activity is destroyed or another one resumes.
			public void onActivityResumed(Activity a) { currentActivity = a; }
			public void onActivityPaused(Activity a) { }
			public void onActivityStopped(Activity a) { }
			public void onActivitySaveInstanceState(Activity a, Bundle b) { }
			public void onActivityDestroyed(Activity a) {
				activities.remove(a);
				// Clears the current page only if it is the destroyed one, so destroying a
				// background page does not blank it.
				if (currentActivity == a) {
					currentActivity = null;
				}
			}
		});
	}

	/**
	 * 关闭所有页面
	 */
	public static void finishAll() {
		// Iterates over a copy so that removals by onActivityDestroyed cannot change the list
		// during the loop.
		for (Activity a : new ArrayList<Activity>(activities)) {
			a.finish();
		}
	}

	public static String getCurrentActivityName(Context context) {
		// Returns an empty string when no page is recorded as current.
		return currentActivity == null ? "" : currentActivity.getClass().getName();
	}

	public static void showShortMessage(String message) {
		show(message, Toast.LENGTH_SHORT);
	}

	public static void showShortMessage(int resId) {
		show(ApplicationCache.context.getString(resId), Toast.LENGTH_SHORT);
	}

	public static void showLongMessage(String message) {
		show(message, Toast.LENGTH_LONG);
	}

	public static void showLongMessage(int resId) {
		show(ApplicationCache.context.getString(resId), Toast.LENGTH_LONG);
	}

	/**
	 * Behaves exactly like showLongMessage.
	 */
	public static void showWifiUnavailableMsg(int resId) {
		showLongMessage(resId);
	}

	/** 任何线程都可调用：非主线程时交给主线程显示 */
	private static void show(final String message, final int duration) {
		Runnable r = new Runnable() {
			@Override
			public void run() {
				Toast.makeText(ApplicationCache.context, message, duration).show();
			}
		};
		// Runs the toast directly when already on the main thread; otherwise it posts it to a
		// Handler on the main looper.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			r.run();
		} else {
			new Handler(Looper.getMainLooper()).post(r);
		}
	}
}

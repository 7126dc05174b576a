/*
 * Static UI helpers: progress indicators, prompt dialogs, a quit confirmation, and opening a URL
 * or an activity. It also has one instance method that logs out and returns to the login page.
 */
package com.galmetra.android.defaults.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.galmetra.android.defaults.R;
import com.galmetra.android.defaults.init.ctrl.ReleaseCenter;
import com.galmetra.android.defaults.uc.ctrl.SessionCtrl;
import com.galmetra.android.defaults.util.comp.FlatDialog;
import com.galmetra.android.mc.comp.dialog.TbcProgressBar;
import com.galmetra.android.mc.log.LoggerUtils;

/**
 * 界面工具类
 */
public class Utils {

	/** 显示中的进度框 */
	public static TbcProgressBar getProgressBar(Activity activity) {
		TbcProgressBar bar = new TbcProgressBar(activity);
		bar.show();
		return bar;
	}

	/** 未显示的进度框 */
	public static ProgressDialog getProgressDialog(Activity activity, String title, String message) {
		// Returned unshown; the caller calls show when it is ready.
		ProgressDialog dialog = new ProgressDialog(activity);
		dialog.setTitle(title);
		dialog.setMessage(message);
		return dialog;
	}

	public static void showMessageDialog(Activity activity, String message) {
		// A null listener is enough, because the ok button dismisses the dialog by itself.
		new AlertDialog.Builder(activity).setTitle(R.string.prompt).setMessage(message)
				.setPositiveButton(R.string.ok, null).show();
	}

	public static void showTbcMessageDialog(Activity activity, String message) {
		final FlatDialog dialog = new FlatDialog(activity);
		dialog.setTitle(activity.getString(R.string.prompt));
		dialog.setMessage(message);
		dialog.setOneBtn(true);
		// This listener replaces BaseDialog's default dismiss, so it has to dismiss the dialog
		// itself.
		dialog.setPositiveButton(activity.getString(R.string.ok), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * 退出登录，不提示，回到登录页
	 */
	public void backToReloginWithNoTips(Context context) {
		// Ends the session and releases resources before the login page opens.
		SessionCtrl.loginOutSession();
		ReleaseCenter.releaseAfterLogout(context);
		// Copies the shared loginIntent so that adding the flag does not change it; NEW_TASK is
		// needed because the context may not be an Activity.
		Intent intent = new Intent(ApplicationContext.loginIntent);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/** 交给系统下载（浏览器打开下载地址） */
	public static void downloadFile(Activity activity, String url) {
		try {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		} catch (Exception e) {
			LoggerUtils.error("下载文件出错：", e);
		}
	}

	/** 返回键弹出退出确认对话框 */
	public static void showQuitDialog(final Activity activity) {
		DialogUtils.showConfirmDialog(activity, new DialogUtils.Operation() {
			@Override
			public void positive() {
				// Confirm closes only this activity; cancel does nothing.
				activity.finish();
			}

			@Override
			public void negative() {
			}
		}, activity.getString(R.string.prompt), activity.getString(R.string.uc_quit_app_message));
	}

	public static void startActivity(Activity activity, Intent intent, boolean finishCurrent) {
		activity.startActivity(intent);
		// The current activity finishes only after the new one has been started.
		if (finishCurrent) {
			activity.finish();
		}
	}

	public static void startActivity(Activity activity, Class<?> cls, boolean finishCurrent) {
		startActivity(activity, new Intent(activity, cls), finishCurrent);
	}
}

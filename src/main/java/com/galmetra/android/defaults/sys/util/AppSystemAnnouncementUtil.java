/*
 * Limits the version and announcement check to once a day. regularCheckAppVersion returns early if
 * less than ONE_DAY has passed since the stored check time; otherwise it fetches both values off
 * the UI thread. If a version arrives and the activity is not finishing, it records the check time
 * and whether the server version is newer. It then shows the announcement if it is not blank, and
 * an update dialog if the version is newer. Both dialogs come from showDialog, which adds a
 * download action only when a URL is given.
 */
package com.galmetra.android.defaults.sys.util;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.View;

import com.galmetra.android.defaults.R;
import com.galmetra.android.defaults.sys.ctrl.AppOnlineCtrl;
import com.galmetra.android.defaults.sys.model.domain.AppVersion;
import com.galmetra.android.defaults.util.AppUtil;
import com.galmetra.android.defaults.util.Utils;
import com.galmetra.android.defaults.util.comp.SystemAnnouncementDialog;
import com.galmetra.android.mc.character.StringUtils;
import com.galmetra.android.mc.storage.SharedPreferenceUtils;
import com.galmetra.android.mc.util.AppUtils;

/**
 * 登录页每天一次检查新版本与系统公告
 * 记录 check_appversion_time（检查时间）和 is_the_last（1：有新版本，启动时回到登录页提示）
 */
public class AppSystemAnnouncementUtil {

	/**
	 * 24 × 60 × 60 × 1000 = 86,400,000 ms, computed as long.
	 */
	public static final long ONE_DAY = 24L * 60 * 60 * 1000;
	private Activity activity;

	public AppSystemAnnouncementUtil(Activity activity) {
		this.activity = activity;
	}

	public void regularCheckAppVersion() {
		long last = SharedPreferenceUtils.getSharePreference().getLong("check_appversion_time", 0);
		// A missing preference reads as 0, so the first call always checks. For example, a check
		// 86,340,000 ms ago is under ONE_DAY and is skipped.
		if (System.currentTimeMillis() - last < ONE_DAY) {
			return;
		}
		new AsyncTask<Void, Void, Object[]>() {
			@Override
			protected Object[] doInBackground(Void... params) {
				AppOnlineCtrl ctrl = new AppOnlineCtrl();
				return new Object[] { ctrl.getAppVersion(), ctrl.getSystemAnnouncement() };
			}

			@Override
			protected void onPostExecute(Object[] result) {
				AppVersion version = (AppVersion) result[0];
				String announcement = (String) result[1];
				// A null version returns before the check time is saved, so a failed check is
				// tried again on the next call. In that case the announcement is dropped as well.
				if (version == null || activity.isFinishing()) {
					return;
				}
				// Both versions are compared in AppUtil.getClientVersionInt's integer form, and
				// only a strictly greater server value counts as newer.
				boolean newer = AppUtil.getClientVersionInt(version.getVersion()) > AppUtil
						.getClientVersionInt(AppUtils.getVersionName(activity));
				SharedPreferenceUtils.setMemory("check_appversion_time", System.currentTimeMillis());
				SharedPreferenceUtils.setMemory("is_the_last", newer ? 1 : 0);
				if (StringUtils.isNotBlank(announcement)) {
					// Passing null as url gives a single OK button.
					showDialog(activity.getString(R.string.uc_announcement_title), announcement, null);
				}
				if (newer) {
					// One check can show both dialogs when there is an announcement and a newer
					// version.
					showUpdateDialog(version);
				}
			}
		}.execute();
	}

	private void showUpdateDialog(final AppVersion version) {
		String message = activity.getString(R.string.uc_update_message, version.getVersion());
		if (StringUtils.isNotBlank(version.getReleaseNotes())) {
			// The notes are appended after a line break only when they are not blank.
			message += "\n更新内容:\n" + version.getReleaseNotes();
		}
		showDialog(activity.getString(R.string.uc_update_title), message, version.getUrl());
	}

	/** url不为空时带“更新”按钮 */
	private void showDialog(String title, String message, final String url) {
		final SystemAnnouncementDialog dialog = new SystemAnnouncementDialog(activity);
		dialog.setTitle(title);
		dialog.setMessage(message);
		// A null url gives one OK button. Any other url, even a blank one, gets the update label,
		// but a blank url only dismisses the dialog on click.
		dialog.setOneBtn(url == null);
		dialog.setPositiveButton(activity.getString(url == null ? R.string.ok : R.string.uc_update),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (StringUtils.isNotBlank(url)) {
							Utils.downloadFile(activity, url);
						}
						dialog.dismiss();
					}
				});
		dialog.show();
	}
}

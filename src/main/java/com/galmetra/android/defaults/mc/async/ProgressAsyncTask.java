/*
 * AsyncTask that shows a progress dialog on the given activity before running and dismisses it
 * afterwards. Subclasses that override onPreExecute or onPostExecute must call super to keep this
 * behaviour.
 */
package com.galmetra.android.defaults.mc.async;

import android.app.Activity;
import android.os.AsyncTask;

import com.galmetra.android.defaults.util.Utils;
import com.galmetra.android.mc.comp.dialog.TbcProgressBar;

/**
 * 执行时在页面上显示进度框的异步任务
 */
public abstract class ProgressAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

	protected Activity activity;
	private TbcProgressBar progress;

	public ProgressAsyncTask(Activity activity) {
		this.activity = activity;
	}

	@Override
	protected void onPreExecute() {
		// No dialog is shown for a finishing activity, which leaves progress null.
		if (!activity.isFinishing()) {
			progress = Utils.getProgressBar(activity);
		}
	}

	@Override
	protected void onPostExecute(Result result) {
		// The null check covers the case where no dialog was shown.
		if (progress != null && progress.isShowing()) {
			progress.dismiss();
		}
	}
}

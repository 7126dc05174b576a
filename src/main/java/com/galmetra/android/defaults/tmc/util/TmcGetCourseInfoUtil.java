/*
 * Fetches a selected course's study info off the main thread, then either starts
 * TmcWebviewActivity with the course's study URL and title or shows a short failure message. It
 * reports which of the two happened through the caller's LoadEnd.
 */
package com.galmetra.android.defaults.tmc.util;

import android.app.Activity;
import android.content.Intent;

import com.galmetra.android.defaults.R;
import com.galmetra.android.defaults.mc.activity.ActivityUtils;
import com.galmetra.android.defaults.mc.async.ProgressAsyncTask;
import com.galmetra.android.defaults.tmc.model.domain.TimeMicroCourse;
import com.galmetra.android.defaults.tmc.model.service.TmcService;
import com.galmetra.android.defaults.tmc.view.TmcWebviewActivity;
import com.galmetra.android.mc.character.StringUtils;
import com.galmetra.android.mc.log.LoggerUtils;
import com.galmetra.paas.sdk.core.ServiceManager;

/**
 * 取已选微课的学习信息并打开学习页面（TmcWebviewActivity）
 */
public class TmcGetCourseInfoUtil {

	public interface LoadEnd {
		/** end 为 true：已打开课程 */
		void isFinish(Boolean end);
	}

	public static void getCourseInfo(final Activity activity, final String courseId, final LoadEnd loadEnd) {
		new ProgressAsyncTask<Void, Void, TimeMicroCourse>(activity) {

			@Override
			protected TimeMicroCourse doInBackground(Void... params) {
				try {
					// Any exception from the service lookup is logged and turned into null, so
					// every failure reaches onPostExecute as the not-opened case.
					return ServiceManager.getService(TmcService.class).getMicroCourseInfo(courseId);
				}
				catch (Exception e) {
					LoggerUtils.error("接口为：getMicroCourseInfo", e);
					return null;
				}
			}

			@Override
			protected void onPostExecute(TimeMicroCourse course) {
				super.onPostExecute(course);
				// The page opens only for a non-null course with a non-empty detailUrl; a course
				// without a study URL counts as a failure.
				boolean opened = course != null && StringUtils.isNotEmpty(course.getDetailUrl());
				if (opened) {
					Intent intent = new Intent(activity, TmcWebviewActivity.class);
					intent.putExtra("detail_url", course.getDetailUrl());
					intent.putExtra("courseName", course.getCourseTitle());
					activity.startActivity(intent);
				}
				else {
					ActivityUtils.showShortMessage(activity.getString(R.string.tmc_course_open_failed));
				}
				// Called in both branches, so loadEnd must not be null.
				loadEnd.isFinish(opened);
			}
		}.execute();
	}
}

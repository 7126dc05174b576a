/*
 * Bridges a topic page, or its JavaScript, to the course detail screen. goToElsDetailPage runs an
 * AsyncTask. In the background it syncs the course's learning record, then uses the locally loaded
 * course if the course has been chosen, and otherwise fetches it from the server. On the UI thread
 * it stores the course in the static ElsDetailCtrl.course and starts ElsDetailActivity from the
 * activity held by this object.
 */
package com.galmetra.android.defaults.els.util.topic;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.webkit.JavascriptInterface;

import com.galmetra.android.defaults.els.ctrl.ElsSyncCtrl;
import com.galmetra.android.defaults.els.ctrl.detail.ElsDetailCtrl;
import com.galmetra.android.defaults.els.model.domain.ElsCourse;
import com.galmetra.android.defaults.els.model.service.ElsService;
import com.galmetra.android.defaults.els.view.detail.ElsDetailActivity;
import com.galmetra.android.defaults.mc.activity.ActivityUtils;
import com.galmetra.android.mc.log.LoggerUtils;
import com.galmetra.paas.sdk.core.ServiceManager;

/**
 * 专题/推广页面打开课程详情（也可供专题网页的 JavaScript 调用）
 */
public class ElsCourseTopicJsInterface {

	private Activity activity;

	public ElsCourseTopicJsInterface(Activity activity) {
		this.activity = activity;
	}

	/**
	 * 先同步该课程的学习记录；已选的课程从本地载入，否则从服务端取课程，然后打开课程详情
	 */
	@JavascriptInterface
	public void goToElsDetailPage(final String courseId) {
		new AsyncTask<Void, Void, ElsCourse>() {
			@Override
			protected ElsCourse doInBackground(Void... params) {
				try {
					new ElsSyncCtrl().singleSyncForElsTopic(courseId);
					ElsDetailCtrl detailCtrl = new ElsDetailCtrl();
					if (detailCtrl.checkCourseChoiced(courseId)) {
						detailCtrl.initCourse(courseId);
						// The course is read from the static field after initCourse; when it is
						// still null, control falls through to the server fetch below.
						if (ElsDetailCtrl.course != null) {
							return ElsDetailCtrl.course;
						}
					}
					return ServiceManager.getService(ElsService.class).getCourseInfoById(courseId);
				} catch (Exception e) {
					// A failure at any step, including the sync, returns null, so onPostExecute
					// shows the failure message instead of opening anything.
					LoggerUtils.error("获取课程信息失败,接口为:getCourseInfoById", e);
					return null;
				}
			}

			@Override
			protected void onPostExecute(ElsCourse course) {
				if (course == null) {
					ActivityUtils.showShortMessage("获取课程信息失败");
					return;
				}
				// The course is handed over through the static field rather than the Intent, so it
				// must be set before the activity is started.
				ElsDetailCtrl.course = course;
				activity.startActivity(new Intent(activity, ElsDetailActivity.class));
			}
		}.execute();
	}
}

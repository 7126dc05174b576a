/*
 * Shared helpers for the course detail flow. Screens share the selected course through the static
 * ElsDetailCtrl.course: openCourseDetailActivity sets it before starting the detail activity, and
 * the deadline display and exit path read it back, so they act on whichever course was opened
 * last. Leaving the detail starts a background sync for chosen courses and then finishes the
 * activity; the other helpers save or delete local copies through MyCourseDao, fetch course info
 * and resync chapters through ElsSyncCtrl, and format chapter names.
 */
package com.galmetra.android.defaults.els.util;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmetra.android.defaults.R;
import com.galmetra.android.defaults.els.ctrl.ElsSyncCtrl;
import com.galmetra.android.defaults.els.ctrl.detail.ElsDetailCtrl;
import com.galmetra.android.defaults.els.model.dao.MyCourseDao;
import com.galmetra.android.defaults.els.model.domain.ElsCourse;
import com.galmetra.android.defaults.els.model.domain.ElsCourseInfo;
import com.galmetra.android.defaults.els.model.domain.ElsCourseStudyRecord;
import com.galmetra.android.defaults.els.view.detail.ElsDetailActivity;
import com.galmetra.android.defaults.util.ApplicationContext;
import com.galmetra.android.mc.character.StringUtils;
import com.galmetra.android.mc.util.DateUtil;
import com.galmetra.paas.sdk.util.JsonUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 课程相关的公用方法
 */
public class ElsUtils {

	/**
	 * 详情页各标签页的返回按钮：关闭整个课程详情
	 */
	public static void initBackBtn(View backBtn, final Activity activity) {
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Inside a tab host the parent activity is finished, which closes the whole detail
				// rather than a single tab.
				isSyncStudyRecord(activity.getParent() != null ? activity.getParent() : activity);
			}
		});
	}

	/**
	 * 显示当前课程的学习截止日期，没有时隐藏
	 */
	public static void initLearnDeadline(ImageView cover, TextView deadline) {
		ElsCourse course = ElsDetailCtrl.course;
		if (course == null || course.getEndStudyTime() == null) {
			deadline.setVisibility(View.GONE);
		} else {
			// Only the date part is shown, in year-month-day order.
			deadline.setText(deadline.getResources().getString(R.string.els_learn_deadline,
					DateUtil.formatDate(course.getEndStudyTime(), "yyyy-MM-dd")));
			deadline.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 离开课程详情：已选课程在后台同步学习记录，然后关闭详情
	 */
	public static void isSyncStudyRecord(Activity activity) {
		final ElsCourse course = ElsDetailCtrl.course;
		if (course != null && course.isChooseCourse()) {
			// The sync runs on a new thread and finish below does not wait for it, so the activity
			// may close before the sync ends; the course was copied into a final local, so a later
			// change to the static field does not change which course is synced.
			new Thread(new Runnable() {
				@Override
				public void run() {
					new ElsSyncCtrl().singleSync(course.getId());
				}
			}).start();
		}
		activity.finish();
	}

	/**
	 * 选课成功后把学习记录和课程信息保存到本地
	 */
	public static void addCourse(ElsCourseStudyRecord record, ElsCourse course) {
		if (record == null || course == null) {
			return;
		}
		// The current user's id replaces whatever the record held, so the saved row belongs to the
		// logged-in user.
		record.setUserId(ApplicationContext.getUserId());
		MyCourseDao dao = new MyCourseDao();
		dao.saveOrReplaceCourseStudyRecord(record);
		// The round trip yields an object whose class is exactly ElsCourseInfo rather than the
		// ElsCourse subclass.
		List<ElsCourseInfo> infos = new ArrayList<ElsCourseInfo>();
		// 两者同名属性一致，经JSON复制课程信息部分
		infos.add(JsonUtil.toObject(JsonUtil.toJson(course), ElsCourseInfo.class));
		dao.insertCourses(infos);
	}

	/**
	 * 课程在服务端有修改时重新同步其章节
	 *
	 * @return 是否有修改
	 */
	public static boolean isCourseModified(ElsCourse course) {
		if (course == null || StringUtils.isBlank(course.getCourseModifyType())) {
			return false;
		}
		// The resync runs on the calling thread, so this call blocks until ElsSyncCtrl returns.
		new ElsSyncCtrl().syncElsScoInfo(course);
		return true;
	}

	/**
	 * 移除本地的已选课程
	 */
	public static void removeCourse(String courseId) {
		new MyCourseDao().deleteCourse(courseId);
	}

	/**
	 * 从我的课程打开课程详情
	 */
	public static void openCourseDetailActivity(ElsCourse course, Activity activity) {
		if (course == null) {
			return;
		}
		// Must be set before startActivity, since the detail screens read the course from this
		// static field.
		ElsDetailCtrl.course = course;
		activity.startActivity(new Intent(activity, ElsDetailActivity.class));
	}

	/**
	 * 服务端的课程信息（步骤、页面类型等），获取失败时为null
	 */
	public static ElsCourseInfo initElsCourseInfo(String courseId) {
		Map<String, ElsCourseInfo> infos = new ElsSyncCtrl().getCourseInfo(courseId);
		// A null map or a map without this id both give null.
		return infos == null ? null : infos.get(courseId);
	}

	/**
	 * 是否支持该课程：需有制作标准
	 */
	public static boolean isSupportCourse(ElsCourse course) {
		return course != null && course.getCourseStandard() != null;
	}

	/**
	 * 单视频课程（课程本身带视频地址）需按课程生成一个章节
	 */
	public static boolean isNeedMakeSco(ElsCourse course) {
		return course != null && StringUtils.isNotBlank(course.getVideoUrl());
	}

	/**
	 * 章节名称加上序号，如"第1节 导论"；已有该序号时不再添加
	 */
	public static String formatScoName(String scoName, int index) {
		// For index 3 and "导论" the result is "第3节 导论"; a name already starting with "第3节" is
		// returned as is, while "第30节 x" does not match, because the character after the 3
		// differs.
		String prefix = "第" + index + "节";
		if (StringUtils.isBlank(scoName)) {
			return prefix;
		}
		if (scoName.startsWith(prefix)) {
			return scoName;
		}
		return prefix + " " + scoName;
	}
}

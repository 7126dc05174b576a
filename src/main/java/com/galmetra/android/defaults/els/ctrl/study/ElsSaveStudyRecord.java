/*
 * Writes study progress for one chapter, and for its course, to local storage after a video,
 * lecture or web session, or when a quick-course web chapter returns. Each entry point works out
 * the time since the activity's startStudyTime and calls save. save updates the chapter record and
 * passes the same time to saveCourseRecord for the course total and averaged rate. The lecture and
 * web entry points then reset startStudyTime, and the video one does so unless it is 0, so the
 * next save counts only the time since this one.
 */
package com.galmetra.android.defaults.els.ctrl.study;

import com.galmetra.android.defaults.els.ctrl.detail.ElsDetailCtrl;
import com.galmetra.android.defaults.els.model.dao.ElsCourseDao;
import com.galmetra.android.defaults.els.model.dao.MyCourseDao;
import com.galmetra.android.defaults.els.model.domain.ElsCourse;
import com.galmetra.android.defaults.els.model.domain.ElsCourseStudyRecord;
import com.galmetra.android.defaults.els.model.domain.ElsSco;
import com.galmetra.android.defaults.els.model.domain.ElsScoStudyRecord;
import com.galmetra.android.defaults.els.model.enums.ElsCourseStandard;
import com.galmetra.android.defaults.els.view.study.ElsLectureActivity;
import com.galmetra.android.defaults.els.view.study.ElsPlayerActivity;
import com.galmetra.android.defaults.els.view.study.ElsWebActivity;
import com.galmetra.android.defaults.util.ApplicationContext;

import java.util.Date;
import java.util.List;

/**
 * 保存学习记录。
 * 章节记录：学习时长累加本次学习的时长，保存播放位置与总时长；视频播放到结尾即学完，
 * 网页与讲义的学习时长达到章节的最短学习时长（分钟）即学完，快课的网页章节返回即学完。
 * 课程记录：学习时长同样累加，学习进度为各章节进度的平均值（不低于原有进度，本地可能没有全部章节记录）。
 */
public class ElsSaveStudyRecord {

	private MyCourseDao dao = new MyCourseDao();

	/**
	 * 视频章节
	 */
	public void saveVideoStudyRecord(ElsPlayerActivity activity) {
		// Called before currentSco's position is read for the end check below.
		activity.playerHandler.updateScoPositionByPlayer();
		ElsSco sco = activity.currentSco;
		// A player duration of 0 or less keeps the chapter's stored total time.
		if (activity.durationPlayer > 0) {
			sco.setTotalTime(activity.durationPlayer);
		}
		Integer total = sco.getTotalTime();
		Integer position = sco.getCurrentPosition();
		// The end check needs a known, positive total. A position of 600 with a total of 600
		// counts as at the end; a null or zero total never does.
		boolean atEnd = total != null && total > 0 && position != null && position >= total;
		save(sco, studyTimeSince(activity.startStudyTime), atEnd, false);
		// 暂停后再退出时不重复计时
		if (activity.startStudyTime > 0) {
			activity.startStudyTime = new Date().getTime();
		}
	}

	/**
	 * 讲义章节
	 */
	public void saveLectureStudyRecord(ElsLectureActivity activity) {
		// With timed set, save decides completion from the accumulated time, so the false passed
		// here is replaced.
		save(ElsLectureActivity.sco, studyTimeSince(activity.startStudyTime), false, true);
		activity.startStudyTime = new Date().getTime();
	}

	/**
	 * 网页章节
	 */
	public void saveWebStudyRecord(ElsWebActivity activity) {
		save(ElsWebActivity.sco, studyTimeSince(activity.startStudyTime), false, true);
		activity.startStudyTime = new Date().getTime();
	}

	/**
	 * 快课：网页章节学习返回（请求码 REQUEST_WEB_STUDY）后，该章节学完
	 */
	public void saveKuaiKeWebStudyRecord() {
		if (ElsWebActivity.sco != null) {
			// No study time is added; the chapter is simply marked finished.
			save(ElsWebActivity.sco, 0, true, false);
		}
	}

	private static long studyTimeSince(long startStudyTime) {
		// A start time of 0 or less means no timing is running and adds 0. A clock that reads
		// earlier than the start also gives 0, never a negative time.
		return startStudyTime > 0 ? Math.max(0, new Date().getTime() - startStudyTime) : 0;
	}

	/**
	 * @param studyTime 本次学习时长（毫秒）
	 * @param finished  章节已学完
	 * @param timed     按累计学习时长与最短学习时长判断是否学完
	 */
	private void save(ElsSco sco, long studyTime, boolean finished, boolean timed) {
		// A missing chapter record is created for the current user and starts from a study time of
		// 0.
		ElsScoStudyRecord record = dao.getScoStudyRecord(sco.getCourseId(), sco.getScoId());
		if (record == null) {
			record = new ElsScoStudyRecord();
			record.setUserId(ApplicationContext.getUserId());
			record.setCourseId(sco.getCourseId());
			record.setScoId(sco.getScoId());
		}
		long scoStudyTime = (record.getStudyTime() == null ? 0 : record.getStudyTime()) + studyTime;
		if (timed) {
			Float minStudyTime = sco.getMinStudyTime();
			// The minimum is in minutes and the accumulated time is in milliseconds, so 1.5
			// minutes needs 90000 ms. A null minimum counts as finished on the first timed save.
			finished = minStudyTime == null || scoStudyTime >= minStudyTime * 60 * 1000;
		}
		// Completion can only change from false to true; a later unfinished save never clears it.
		sco.setStudyComplete(sco.getStudyComplete() || finished);
		record.setStudyTime(scoStudyTime);
		record.setTotalTime(sco.getTotalTime());
		record.setCurrentPosition(sco.getCurrentPosition());
		record.setStudyComplete(sco.getStudyComplete());
		record.setLastModifyTime(new Date());
		dao.saveOrReplaceScoStudyRecord(record);
		// The course gets only this session's time, not the chapter's accumulated total.
		saveCourseRecord(sco, studyTime);
	}

	private void saveCourseRecord(ElsSco sco, long studyTime) {
		String courseId = sco.getCourseId();
		ElsCourseStudyRecord record = dao.getSingleCourseStudyRecord(courseId);
		// Without a course record, nothing is updated and no record is created.
		if (record == null) {
			// 未选课
			return;
		}
		record.setStudyTime((record.getStudyTime() == null ? 0 : record.getStudyTime()) + studyTime);
		record.setLastModifyTime(new Date());
		// 按本地保存的章节记录计算
		ElsCourseDao courseDao = new ElsCourseDao();
		List<ElsSco> scos = courseDao.getElsScoList(courseId);
		// The average covers every local chapter, with unstarted ones at 0; chapter rates of 100,
		// 50 and 0 give 50.0.
		if (!scos.isEmpty()) {
			ElsCourse info = courseDao.getElsCourse(courseId);
			ElsCourseStandard standard = info == null ? null : info.getCourseStandard();
			int rateSum = 0;
			for (ElsSco each : scos) {
				rateSum += each.getStudyRate(standard);
			}
			float studyRate = (float) rateSum / scos.size();
			// The stored rate only rises, so a lower average, such as after more chapters appear
			// locally, leaves it unchanged.
			if (record.getStudyRate() == null || studyRate > record.getStudyRate()) {
				record.setStudyRate(studyRate);
			}
		}
		dao.saveOrReplaceCourseStudyRecord(record);
		ElsCourse course = ElsDetailCtrl.course;
		// The in-memory detail course is kept in step, so its screen shows the new rate and time
		// without reloading.
		if (course != null && courseId.equals(course.getId())) {
			course.setStudyRate(record.getStudyRate());
			course.setStudyTime(record.getStudyTime());
		}
	}
}

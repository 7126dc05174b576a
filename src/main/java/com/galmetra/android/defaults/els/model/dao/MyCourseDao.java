/*
 * Keeps the local copies of the user's courses through MDL: course and chapter info, which are not
 * per user, and the per-user course and chapter study records. Sync code reads records and course
 * info to upload and writes back what the server returns. ElsSaveStudyRecord reads and replaces
 * single records. getPageMyCourses pages the user's courses, split by the COMPLETED condition. The
 * batch saves treat a null or empty list as success without touching the store.
 */
package com.galmetra.android.defaults.els.model.dao;

import com.galmetra.android.defaults.els.model.domain.ElsCourse;
import com.galmetra.android.defaults.els.model.domain.ElsCourseInfo;
import com.galmetra.android.defaults.els.model.domain.ElsCourseStudyRecord;
import com.galmetra.android.defaults.els.model.domain.ElsScoInfo;
import com.galmetra.android.defaults.els.model.domain.ElsScoStudyRecord;
import com.galmetra.android.defaults.els.model.enums.ElsStep;
import com.galmetra.android.defaults.mc.base.Page;
import com.galmetra.android.defaults.util.ApplicationContext;
import com.galmetra.android.mdl.core.MDL;

import java.util.List;

/**
 * 我的课程的本地数据：课程信息、课程学习记录、章节信息与章节学习记录
 */
public class MyCourseDao {

	/** 已完成：学习进度达到100 */
	private static final String COMPLETED = "ifnull(ecsr.study_rate, 0) >= 100";

	/**
	 * True when the current user has at least one course record.
	 */
	public boolean hasCourseRecord() {
		return MDL.getMDL().getCount("SELECT count(*) FROM els_course_study_record WHERE user_id = ?",
				new String[] { ApplicationContext.getUserId() }) > 0;
	}

	/**
	 * 当前用户的本地课程学习记录（用于上传同步）
	 */
	public List<ElsCourseStudyRecord> getClientRecords() {
		return MDL.getMDL().getEntities("SELECT * FROM els_course_study_record WHERE user_id = ?",
				new String[] { ApplicationContext.getUserId() }, ElsCourseStudyRecord.class);
	}

	public boolean saveOrReplaceCourseStudyRecords(List<ElsCourseStudyRecord> records) {
		// A null or empty list returns true without calling MDL; any other list returns the result
		// of the batch save.
		return records == null || records.isEmpty() || MDL.getMDL().saveOrReplace(records);
	}

	public void saveOrReplaceCourseStudyRecord(ElsCourseStudyRecord record) {
		if (record != null) {
			MDL.getMDL().saveOrReplace(record);
		}
	}

	public ElsCourseStudyRecord getSingleCourseStudyRecord(String courseId) {
		// Delegates to ElsCourseDao, so the lookup is for the current user.
		return new ElsCourseDao().getElsCourseStudyRecord(courseId);
	}

	/**
	 * 本地全部课程信息（发送给服务端同步）
	 */
	public List<ElsCourseInfo> getLocalCourses() {
		// No user filter, because the course info rows are not per user.
		return MDL.getMDL().getEntities("SELECT * FROM els_course_info", null, ElsCourseInfo.class);
	}

	public boolean insertCourses(List<ElsCourseInfo> courses) {
		return courses == null || courses.isEmpty() || MDL.getMDL().saveOrReplace(courses);
	}

	public boolean updateCourses(List<ElsCourseInfo> courses) {
		// Same as insertCourses, since saveOrReplace covers both new and existing rows.
		return insertCourses(courses);
	}

	/**
	 * 删除课程信息及其章节
	 */
	public void deleteCourses(List<ElsCourseInfo> courses) {
		// A null list does nothing; each course goes through deleteCourse.
		if (courses == null) {
			return;
		}
		for (ElsCourseInfo course : courses) {
			deleteCourse(course.getId());
		}
	}

	/**
	 * 删除当前用户的课程：学习记录、章节记录，以及课程信息与章节
	 */
	public void deleteCourse(String courseId) {
		// One array serves both record deletes, in the order course id, then user id.
		String[] user = new String[] { courseId, ApplicationContext.getUserId() };
		MDL.getMDL().execSql("DELETE FROM els_course_study_record WHERE course_id = ? AND user_id = ?", user);
		MDL.getMDL().execSql("DELETE FROM els_sco_study_record WHERE course_id = ? AND user_id = ?", user);
		// The course and chapter info are deleted for all users, while the records above are
		// deleted only for the current user.
		MDL.getMDL().execSql("DELETE FROM els_course_info WHERE id = ?", new String[] { courseId });
		MDL.getMDL().execSql("DELETE FROM els_sco_info WHERE course_id = ?", new String[] { courseId });
	}

	/**
	 * 以新的章节列表替换课程的本地章节
	 */
	public void saveOrUpdateScoInfoList(List<ElsScoInfo> scoInfos) {
		if (scoInfos == null || scoInfos.isEmpty()) {
			return;
		}
		// Only the first item's course has its old chapters deleted before the save, so every item
		// must belong to that course; chapters left off the new list disappear.
		MDL.getMDL().execSql("DELETE FROM els_sco_info WHERE course_id = ?", new String[] { scoInfos.get(0).getCourseId() });
		MDL.getMDL().saveOrReplace(scoInfos);
	}

	public void saveOrReplaceScoInfos(List<ElsScoInfo> scoInfos) {
		// Unlike saveOrUpdateScoInfoList, chapters not in the list are kept.
		MDL.getMDL().saveOrReplace(scoInfos);
	}

	public ElsScoStudyRecord getScoStudyRecord(String courseId, String scoId) {
		String sql = "SELECT * FROM els_sco_study_record WHERE user_id = ? AND course_id = ? AND sco_id = ?";
		return MDL.getMDL().getEntitie(sql, new String[] { ApplicationContext.getUserId(), courseId, scoId },
				ElsScoStudyRecord.class);
	}

	public void saveOrReplaceScoStudyRecord(ElsScoStudyRecord record) {
		MDL.getMDL().saveOrReplace(record);
	}

	public void updateLastModifyTime(String courseId) {
		// The time is written as text, in epoch milliseconds.
		MDL.getMDL().execSql("UPDATE els_course_study_record SET last_modify_time = ? WHERE course_id = ? AND user_id = ?",
				new String[] { String.valueOf(System.currentTimeMillis()), courseId, ApplicationContext.getUserId() });
	}

	/**
	 * 课程学完后进入评估步骤
	 */
	public void updateCurrentStep(String courseId) {
		// Sets the step to COURSE_EVALUATE on the current user's record; no row changes if the
		// user has no record.
		MDL.getMDL().execSql("UPDATE els_course_study_record SET current_step = ? WHERE course_id = ? AND user_id = ?",
				new String[] { ElsStep.COURSE_EVALUATE.name(), courseId, ApplicationContext.getUserId() });
	}

	public int countUnfinishedCourses() {
		// The INNER JOIN counts only courses that have both info and a record for this user. NOT
		// COMPLETED counts rates below 100, with a null rate as 0.
		String sql = "SELECT count(*) FROM els_course_info AS eci INNER JOIN els_course_study_record AS ecsr "
				+ "ON eci.id = ecsr.course_id WHERE ecsr.user_id = ? AND NOT (" + COMPLETED + ")";
		return MDL.getMDL().getCount(sql, new String[] { ApplicationContext.getUserId() });
	}

	/**
	 * 分页获取我的课程（学习中或已完成），最近学习的在前
	 */
	public Page<ElsCourse> getPageMyCourses(boolean completed, Page<ElsCourse> page) {
		// Rows are filtered by COMPLETED or by NOT COMPLETED. They are ordered by newest
		// last_modify_time first, with null as 0 and so last, and then by course id, which keeps
		// equal times in the same order from page to page.
		String sql = "SELECT * FROM els_course_info AS eci INNER JOIN els_course_study_record AS ecsr "
				+ "ON eci.id = ecsr.course_id WHERE ecsr.user_id = ? AND " + (completed ? "" : "NOT ") + "(" + COMPLETED + ") "
				+ "ORDER BY ifnull(ecsr.last_modify_time, 0) DESC, eci.id limit ? offset ?";
		// Asks for one row more than the page size, starting at (pageNo - 1) * pageSize; page 3
		// with size 10 fetches up to 11 rows from offset 20.
		String[] params = { ApplicationContext.getUserId(), String.valueOf(page.getPageSize() + 1),
				String.valueOf((page.getPageNo() - 1) * page.getPageSize()) };
		List<ElsCourse> rows = MDL.getMDL().getEntities(sql, params, ElsCourse.class);
		// 多取一条以判断是否还有下一页
		boolean hasNext = rows != null && rows.size() > page.getPageSize();
		// The extra row means another page exists and is cut off, so 11 rows return 10 with
		// hasNext true.
		if (hasNext) {
			rows = rows.subList(0, page.getPageSize());
		}
		page.setRows(rows);
		page.setHasNext(hasNext);
		return page;
	}
}

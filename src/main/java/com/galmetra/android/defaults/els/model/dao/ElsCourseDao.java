/*
 * Runs read queries over the local course, chapter, download and study-record tables through MDL,
 * limiting record data to the current user from ApplicationContext. The joins are LEFT JOINs, so
 * course and chapter info comes back even when the user has no record yet. The list queries turn a
 * null result into an empty list.
 */
package com.galmetra.android.defaults.els.model.dao;

import com.galmetra.android.defaults.els.model.domain.ElsCourse;
import com.galmetra.android.defaults.els.model.domain.ElsCourseStudyRecord;
import com.galmetra.android.defaults.els.model.domain.ElsSco;
import com.galmetra.android.defaults.els.model.domain.ElsScoDownload;
import com.galmetra.android.defaults.els.model.domain.ElsScoInfo;
import com.galmetra.android.defaults.util.ApplicationContext;
import com.galmetra.android.mdl.core.MDL;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地课程、章节与学习记录的查询dao
 */
public class ElsCourseDao {

	/**
	 * 本地课程（含当前用户的学习记录），本地没有该课程时为null
	 */
	public ElsCourse getElsCourse(String courseId) {
		// The user filter is in the ON clause, not in WHERE, so a course without this user's
		// record is still returned, with empty record columns, rather than dropped.
		String sql = "SELECT * FROM els_course_info AS eci LEFT JOIN els_course_study_record AS ecsr "
				+ "ON eci.id = ecsr.course_id AND ecsr.user_id = ? WHERE eci.id = ?";
		return MDL.getMDL().getEntitie(sql, new String[] { ApplicationContext.getUserId(), courseId }, ElsCourse.class);
	}

	/**
	 * 章节所属的课程id
	 */
	public String getCourseIdByScoId(String scoId) {
		ElsScoInfo info = MDL.getMDL().getEntitie("SELECT * FROM els_sco_info WHERE sco_id = ?",
				new String[] { scoId }, ElsScoInfo.class);
		return info == null ? null : info.getCourseId();
	}

	/**
	 * 课程的本地章节列表（含当前用户的章节学习记录），不会返回null
	 */
	public List<ElsSco> getElsScoList(String courseId) {
		// Only three record columns are joined in, and the rest come from the chapter table.
		// show_order is cast to REAL so that '10' sorts after '9' rather than before '2', and
		// rowid orders ties by insertion.
		String sql = "SELECT esi.*, essr.total_time, essr.current_position, essr.study_complete "
				+ "FROM els_sco_info AS esi LEFT JOIN els_sco_study_record AS essr "
				+ "ON esi.course_id = essr.course_id AND esi.sco_id = essr.sco_id AND essr.user_id = ? "
				+ "WHERE esi.course_id = ? ORDER BY CAST(esi.show_order AS REAL), esi.rowid";
		List<ElsSco> list = MDL.getMDL().getEntities(sql, new String[] { ApplicationContext.getUserId(), courseId }, ElsSco.class);
		return list == null ? new ArrayList<ElsSco>() : list;
	}

	/**
	 * 当前用户的课程学习记录，未选课时为null
	 */
	public ElsCourseStudyRecord getElsCourseStudyRecord(String courseId) {
		String sql = "SELECT * FROM els_course_study_record WHERE course_id = ? AND user_id = ?";
		return MDL.getMDL().getEntitie(sql, new String[] { courseId, ApplicationContext.getUserId() },
				ElsCourseStudyRecord.class);
	}

	/**
	 * 获取该课程所有已下载章节
	 */
	public List<ElsScoDownload> getDownloadedSco(String courseId) {
		// The literal 'DONE' is the same value that ElsScoDownloadDao gets from
		// DownloadState.DONE.name().
		String sql = "SELECT * FROM els_sco_download WHERE course_id = ? AND user_id = ? AND download_state = 'DONE'";
		List<ElsScoDownload> list = MDL.getMDL().getEntities(sql, new String[] { courseId, ApplicationContext.getUserId() },
				ElsScoDownload.class);
		return list == null ? new ArrayList<ElsScoDownload>() : list;
	}

	/**
	 * 课程的章节数
	 */
	public int getScoCount(String courseId) {
		// Counts all chapters of the course, whatever the user.
		return MDL.getMDL().getCount("SELECT count(*) FROM els_sco_info WHERE course_id = ?", new String[] { courseId });
	}

	public void replaceElsCourseStudyRecord(ElsCourseStudyRecord record) {
		// Inserts or replaces the record, like MyCourseDao.saveOrReplaceCourseStudyRecord but
		// without its null check.
		MDL.getMDL().saveOrReplace(record);
	}
}

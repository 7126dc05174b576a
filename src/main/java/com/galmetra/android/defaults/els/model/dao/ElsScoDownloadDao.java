/*
 * Reads and updates the current user's chapter download rows through MDL. One query lists finished
 * downloads with one row per course, and one statement saves a chapter's byte progress.
 */
package com.galmetra.android.defaults.els.model.dao;

import com.galmetra.android.defaults.els.model.domain.ElsScoDownload;
import com.galmetra.android.defaults.els.model.enums.DownloadState;
import com.galmetra.android.defaults.util.ApplicationContext;
import com.galmetra.android.mdl.core.MDL;

import java.util.List;

/**
 * 章节下载dao（当前用户）
 */
public class ElsScoDownloadDao {

	/**
	 * 当前用户有已下载章节的课程，每门课程一条，最近下载的在前
	 */
	public List<ElsScoDownload> getDownloadedCourseList() {
		// Grouping by course_id gives one row per course, and the groups sort by their newest
		// download_time. The query does not fix which finished chapter in a group supplies the
		// other columns.
		String sql = "select * from els_sco_download where user_id = ? and download_state = ? "
				+ "group by course_id order by max(download_time) desc";
		String[] parameter = {ApplicationContext.getUserId(), DownloadState.DONE.name()};
		return MDL.getMDL().getEntities(sql, parameter, ElsScoDownload.class);
	}

	/**
	 * 保存下载进度（已下载与总字节数）
	 */
	public void updateDownloadSize(ElsScoDownload download) {
		// Rows are matched by chapter and by the download's own user id, not by the current user
		// from ApplicationContext.
		String sql = "update els_sco_download set video_download_size = ?, video_size = ? where sco_id = ? and user_id = ?";
		Object[] parameter = {download.getVideoDownloadSize(), download.getVideoSize(), download.getScoId(), download.getUserId()};
		MDL.getMDL().execSql(sql, parameter);
	}
}

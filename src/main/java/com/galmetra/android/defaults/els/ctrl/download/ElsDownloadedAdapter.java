/*
 * Lists downloaded courses, one entry per course, showing each course's name and how many of its
 * chapters are downloaded. Deleting sends all selected course ids to ElsDownloadDao in one call.
 */
package com.galmetra.android.defaults.els.ctrl.download;

import com.galmetra.android.defaults.R;
import com.galmetra.android.defaults.els.model.dao.ElsCourseDao;
import com.galmetra.android.defaults.els.model.dao.ElsDownloadDao;
import com.galmetra.android.defaults.els.model.domain.ElsScoDownload;
import com.galmetra.android.defaults.els.view.download.ElsDownloadedActivity;
import com.galmetra.android.mc.util.ResourcesUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 已下载的课程列表（每门课程一条）
 */
public class ElsDownloadedAdapter extends ElsDownloadListAdapter {

	public ElsDownloadedAdapter(ElsDownloadedActivity activity, List<ElsScoDownload> downloadCourses) {
		super(activity, downloadCourses);
	}

	@Override
	protected String getName(ElsScoDownload item) {
		return item.getCourseName();
	}

	@Override
	protected String getInfo(ElsScoDownload item) {
		// The chapter count is queried from the database each time this row is drawn.
		int count = new ElsCourseDao().getDownloadedSco(item.getCourseId()).size();
		return ResourcesUtils.getString(R.string.els_download_course_sco_count, count);
	}

	@Override
	protected void delete(List<ElsScoDownload> selected) {
		List<String> courseIds = new ArrayList<String>();
		for (ElsScoDownload item : selected) {
			courseIds.add(item.getCourseId());
		}
		new ElsDownloadDao().deleteDownloadCourses(courseIds);
	}
}

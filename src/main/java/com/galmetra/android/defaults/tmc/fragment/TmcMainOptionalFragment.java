/*
 * Fills the course-list tab with courses the user may still select, hides the intro link, and
 * opens a tapped course's synopsis page, where the course is selected.
 */
package com.galmetra.android.defaults.tmc.fragment;

import com.galmetra.android.defaults.tmc.ctrl.TmcCourseListAdapter;
import com.galmetra.android.defaults.tmc.model.domain.TimeMicroCourse;
import com.galmetra.android.defaults.tmc.model.service.TmcService;

import java.util.List;

/**
 * 【可选课程】：尚未选的微课，点击进入简介页选课
 */
public class TmcMainOptionalFragment extends TmcCourseListFragment {

	public static TmcMainOptionalFragment newInstance() {
		return new TmcMainOptionalFragment();
	}

	@Override
	protected List<TimeMicroCourse> loadCourses(TmcService service) {
		return service.findOptionalMicroCourses();
	}

	@Override
	protected void openCourse(TimeMicroCourse course) {
		// Passes false, the same flag the search page passes, so both entry points open the
		// synopsis in the same way.
		TmcCourseListAdapter.openSynopsis(getActivity(), course, false);
	}

	@Override
	protected boolean showIntro() {
		return false;
	}
}

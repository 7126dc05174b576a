/*
 * Fills the course-list tab with the courses the user has already selected; tapping one fetches
 * its study info and opens its learning page through TmcGetCourseInfoUtil, and the intro link
 * stays shown.
 */
package com.galmetra.android.defaults.tmc.fragment;

import com.galmetra.android.defaults.tmc.model.domain.TimeMicroCourse;
import com.galmetra.android.defaults.tmc.model.service.TmcService;
import com.galmetra.android.defaults.tmc.util.TmcGetCourseInfoUtil;

import java.util.List;

/**
 * 【进入学习】：已选的微课，点击直接打开学习，【简介】查看简介
 */
public class TmcMainLearningFragment extends TmcCourseListFragment {

	public static TmcMainLearningFragment newInstance() {
		return new TmcMainLearningFragment();
	}

	@Override
	protected List<TimeMicroCourse> loadCourses(TmcService service) {
		return service.findLearningMicroCourses();
	}

	@Override
	protected void openCourse(TimeMicroCourse course) {
		// The callback ignores the outcome, because getCourseInfo itself either opens the page or
		// shows the failure message.
		TmcGetCourseInfoUtil.getCourseInfo(getActivity(), course.getId(), new TmcGetCourseInfoUtil.LoadEnd() {

			@Override
			public void isFinish(Boolean end) {
			}
		});
	}

	@Override
	protected boolean showIntro() {
		return true;
	}
}

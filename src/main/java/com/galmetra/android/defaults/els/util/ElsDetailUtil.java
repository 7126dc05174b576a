/*
 * Turns the step and study-type strings of a course into labels, badge text and visibility on
 * detail-screen TextViews. Matching is case-insensitive against enum names, and setStepToGetScore
 * treats an empty result from getStepName as the not-found signal.
 */
package com.galmetra.android.defaults.els.util;

import android.view.View;
import android.widget.TextView;

import com.galmetra.android.defaults.R;
import com.galmetra.android.defaults.els.model.enums.ElsStep;
import com.galmetra.android.defaults.els.model.enums.ElsStudyType;
import com.galmetra.android.defaults.home.util.HomeUtil;

/**
 * 课程详情的显示方法
 */
public class ElsDetailUtil {

	/**
	 * 步骤的名称，未知步骤为空串
	 */
	public static String getStepName(String step) {
		// equalsIgnoreCase returns false for a null argument, so a null step falls through every
		// branch to the empty string.
		if (ElsStep.COURSE_PRETEST.name().equalsIgnoreCase(step)) {
			return "课前测试";
		} else if (ElsStep.COURSE_COURSE_STUDY.name().equalsIgnoreCase(step)) {
			return "课程学习";
		} else if (ElsStep.COURSE_EVALUATE.name().equalsIgnoreCase(step)) {
			return "课程评估";
		} else if (ElsStep.COURSE_EXAM.name().equalsIgnoreCase(step)) {
			return "课后测试";
		}
		return "";
	}

	/**
	 * 显示获得学分的步骤（未设置时为学完课程）
	 */
	public static void setStepToGetScore(TextView tv, String stepToGetScore) {
		String name = getStepName(stepToGetScore);
		if (name.length() == 0) {
			// E.g. null or "foo" both end up with the label for COURSE_COURSE_STUDY.
			name = getStepName(ElsStep.COURSE_COURSE_STUDY.name());
		}
		tv.setText(tv.getResources().getString(R.string.els_step_to_get_score, name));
	}

	/**
	 * 必修、选修显示类型标记，自学及其它隐藏
	 */
	public static void setCourseType(TextView tv, String courseStudyType) {
		if (ElsStudyType.MUST.name().equalsIgnoreCase(courseStudyType)) {
			tv.setText(R.string.els_study_type_must);
			tv.setVisibility(View.VISIBLE);
		} else if (ElsStudyType.SELECTIVE.name().equalsIgnoreCase(courseStudyType)) {
			tv.setText(R.string.els_study_type_selective);
			tv.setVisibility(View.VISIBLE);
		} else {
			tv.setVisibility(View.GONE);
		}
		// Runs in every branch, so even a hidden badge gets the background HomeUtil picks for this
		// type string.
		tv.setBackgroundResource(HomeUtil.getCourseStudyType(courseStudyType));
	}
}

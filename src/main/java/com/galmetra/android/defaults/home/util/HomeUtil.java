/*
 * Maps a course study type to the badge drawable used on home course items.
 */
package com.galmetra.android.defaults.home.util;

import com.galmetra.android.defaults.R;
import com.galmetra.android.defaults.els.model.enums.ElsStudyType;

public class HomeUtil {

	/**
	 * 课程类型标记的背景：必修、选修；其他为 0（无背景）
	 */
	public static int getCourseStudyType(String studyType) {
		// equalsIgnoreCase lets "must" and "MUST" both match. A null type matches neither branch
		// and returns 0.
		if (ElsStudyType.MUST.name().equalsIgnoreCase(studyType)) {
			return R.drawable.home_course_type_must;
		} else if (ElsStudyType.SELECTIVE.name().equalsIgnoreCase(studyType)) {
			return R.drawable.home_course_type_selective;
		}
		return 0;
	}
}

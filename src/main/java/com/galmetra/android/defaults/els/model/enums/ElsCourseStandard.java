/*
 * Production standards; KUAIKE makes ElsSco.getStudyRate count only completion.
 */
package com.galmetra.android.defaults.els.model.enums;

/**
 * 课程制作标准：快课、两分屏、三分屏
 */
public enum ElsCourseStandard {
	KUAIKE, TWOSCREEN, THREESCREEN
}

/*
 * Application outcomes; ElsCourse.applyStatus stores one of these names as text.
 */
package com.galmetra.android.defaults.els.model.enums;

/**
 * 课程申请状态：通过、申请中、未通过
 */
public enum ElsCourseApplyStatus {
	PASSED, NOT_APPLIED, BE_REJECTED
}

/*
 * Course steps, whose names ElsDetailUtil.getStepName maps to display labels.
 */
package com.galmetra.android.defaults.els.model.enums;

/**
 * 课程学习步骤：课前测试、课程学习、课程评估、课后测试
 */
public enum ElsStep {
	COURSE_PRETEST, COURSE_COURSE_STUDY, COURSE_EVALUATE, COURSE_EXAM
}

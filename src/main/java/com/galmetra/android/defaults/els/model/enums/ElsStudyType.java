/*
 * Study types; ElsDetailUtil.setCourseType shows a badge only for MUST and SELECTIVE.
 */
package com.galmetra.android.defaults.els.model.enums;

/**
 * 课程学习类型：自学、必修、选修
 */
public enum ElsStudyType {
	SELF, MUST, SELECTIVE
}

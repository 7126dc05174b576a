package com.galmetra.android.defaults.ems.model.enums;

/**
 * 答卷的提交状态
 */
public enum ExamSubmitStatus {
	/** 已提交 */
	SUBMIT,
	/** 未提交 */
	UNSUBMIT
}

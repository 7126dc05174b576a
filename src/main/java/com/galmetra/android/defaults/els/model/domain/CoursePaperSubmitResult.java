/*
 * Carries the outcome of ElsQuestionService.submitEvaluate: a success flag plus the study record
 * the server sent back after the evaluation was stored.
 */
package com.galmetra.android.defaults.els.model.domain;

/**
 * 提交评估的结果
 */
public class CoursePaperSubmitResult {
	/** 是否提交成功 */
	private Boolean submitSuccess;
	/** 更新后的课程学习记录 */
	private ElsCourseStudyRecord updatedStudyRecord;

	/**
	 * Boxed Boolean, so it may be null; Boolean.TRUE.equals reads null as false.
	 */
	public Boolean getSubmitSuccess() {
		return submitSuccess;
	}

	public void setSubmitSuccess(Boolean submitSuccess) {
		this.submitSuccess = submitSuccess;
	}

	public ElsCourseStudyRecord getUpdatedStudyRecord() {
		return updatedStudyRecord;
	}

	public void setUpdatedStudyRecord(ElsCourseStudyRecord updatedStudyRecord) {
		this.updatedStudyRecord = updatedStudyRecord;
	}

}

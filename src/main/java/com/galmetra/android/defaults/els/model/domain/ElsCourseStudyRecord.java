/*
 * Holds one user's progress through one course, the local copy of the study record. ElsCourse
 * repeats these fields, CoursePaperSubmitResult carries an updated one after an evaluation, and
 * ElsUtils.addCourse stamps the current user id on one before saving it.
 */
package com.galmetra.android.defaults.els.model.domain;

import java.util.Date;

/**
 * 用户的课程学习记录（表 els_course_study_record）
 */
public class ElsCourseStudyRecord {
	/** 课程id */
	private String courseId;
	/** 用户id */
	private String userId;
	/** 当前步骤（ElsStep名称） */
	private String currentStep;
	/** 学习进度（0-100） */
	private Float studyRate;
	/** 学习时长（毫秒） */
	private Long studyTime;
	/** 最短学习时长 */
	private Float minStudyTime;
	/** 最后学习时间 */
	private Date lastModifyTime;
	/** 学习截止时间 */
	private Date endStudyTime;

	public String getCourseId() {
		return courseId;
	}

	public void setCourseId(String courseId) {
		this.courseId = courseId;
	}

	public String getUserId() {
		return userId;
	}

	/**
	 * ElsUtils.addCourse overwrites this with ApplicationContext.getUserId() before saving, so a
	 * value set earlier is lost on that path.
	 */
	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getCurrentStep() {
		return currentStep;
	}

	/**
	 * Holds an ElsStep name as plain text; nothing here checks that the name is valid.
	 */
	public void setCurrentStep(String currentStep) {
		this.currentStep = currentStep;
	}

	public Float getStudyRate() {
		return studyRate;
	}

	public void setStudyRate(Float studyRate) {
		this.studyRate = studyRate;
	}

	/**
	 * Milliseconds in a Long; an int would top out at 2147483647 ms, about 24.8 days.
	 */
	public Long getStudyTime() {
		return studyTime;
	}

	public void setStudyTime(Long studyTime) {
		this.studyTime = studyTime;
	}

	public Float getMinStudyTime() {
		return minStudyTime;
	}

	public void setMinStudyTime(Float minStudyTime) {
		this.minStudyTime = minStudyTime;
	}

	public Date getLastModifyTime() {
		return lastModifyTime;
	}

	public void setLastModifyTime(Date lastModifyTime) {
		this.lastModifyTime = lastModifyTime;
	}

	public Date getEndStudyTime() {
		return endStudyTime;
	}

	public void setEndStudyTime(Date endStudyTime) {
		this.endStudyTime = endStudyTime;
	}

}

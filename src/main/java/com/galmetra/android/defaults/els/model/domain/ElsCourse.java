/*
 * Merges a course's info, inherited from ElsCourseInfo, with the current user's study record,
 * whose fields repeat those of ElsCourseStudyRecord. The inherited id and the record's courseId
 * both name the course, and ElsUtils passes getId to ElsSyncCtrl.singleSync. chooseCourse and
 * scoList are transient, so Java serialization skips them; the detail flow reads chooseCourse to
 * decide whether leaving the course starts a background sync.
 */
package com.galmetra.android.defaults.els.model.domain;

import java.util.Date;
import java.util.List;

/**
 * 课程：课程信息（els_course_info）与当前用户学习记录（els_course_study_record）的联合
 */
public class ElsCourse extends ElsCourseInfo {
	/** 学习记录的课程id */
	private String courseId;
	/** 学习记录的用户id */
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
	/** 申请状态（ElsCourseApplyStatus名称，服务端给出） */
	private String applyStatus;
	/** 是否已选课（运行时） */
	private transient boolean chooseCourse;
	/** 章节列表（运行时） */
	private transient List<ElsSco> scoList;

	public String getCourseId() {
		return courseId;
	}

	public void setCourseId(String courseId) {
		this.courseId = courseId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getCurrentStep() {
		return currentStep;
	}

	public void setCurrentStep(String currentStep) {
		this.currentStep = currentStep;
	}

	public Float getStudyRate() {
		return studyRate;
	}

	public void setStudyRate(Float studyRate) {
		this.studyRate = studyRate;
	}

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

	public String getApplyStatus() {
		return applyStatus;
	}

	/**
	 * Plain text; nothing here checks it against the ElsCourseApplyStatus names.
	 */
	public void setApplyStatus(String applyStatus) {
		this.applyStatus = applyStatus;
	}

	public boolean isChooseCourse() {
		return chooseCourse;
	}

	public void setChooseCourse(boolean chooseCourse) {
		this.chooseCourse = chooseCourse;
	}

	/**
	 * Null until setScoList is called; none of the inherited fields fill it.
	 */
	public List<ElsSco> getScoList() {
		return scoList;
	}

	public void setScoList(List<ElsSco> scoList) {
		this.scoList = scoList;
	}

}

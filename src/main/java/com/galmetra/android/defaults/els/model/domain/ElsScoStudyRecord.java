/*
 * Holds one user's saved progress on one chapter: playback position and total length in
 * milliseconds, time spent, completion flag and last change. ElsSco carries the same position,
 * total and completion fields, and its getStudyRate turns them into a percentage.
 */
package com.galmetra.android.defaults.els.model.domain;

import java.util.Date;

/**
 * 用户的章节学习记录（表 els_sco_study_record）
 */
public class ElsScoStudyRecord {
	/** 用户id */
	private String userId;
	/** 课程id */
	private String courseId;
	/** 章节id */
	private String scoId;
	/** 视频总时长（毫秒） */
	private Integer totalTime;
	/** 播放位置（毫秒） */
	private Integer currentPosition;
	/** 学习时长（毫秒） */
	private Long studyTime;
	/** 是否学完 */
	private Boolean studyComplete;
	/** 最后学习时间 */
	private Date lastModifyTime;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getCourseId() {
		return courseId;
	}

	public void setCourseId(String courseId) {
		this.courseId = courseId;
	}

	public String getScoId() {
		return scoId;
	}

	public void setScoId(String scoId) {
		this.scoId = scoId;
	}

	public Integer getTotalTime() {
		return totalTime;
	}

	public void setTotalTime(Integer totalTime) {
		this.totalTime = totalTime;
	}

	public Integer getCurrentPosition() {
		return currentPosition;
	}

	public void setCurrentPosition(Integer currentPosition) {
		this.currentPosition = currentPosition;
	}

	public Long getStudyTime() {
		return studyTime;
	}

	public void setStudyTime(Long studyTime) {
		this.studyTime = studyTime;
	}

	/**
	 * Unlike ElsSco.getStudyComplete this returns the raw value, so null is possible and unboxing
	 * it would throw.
	 */
	public Boolean getStudyComplete() {
		return studyComplete;
	}

	public void setStudyComplete(Boolean studyComplete) {
		this.studyComplete = studyComplete;
	}

	public Date getLastModifyTime() {
		return lastModifyTime;
	}

	public void setLastModifyTime(Date lastModifyTime) {
		this.lastModifyTime = lastModifyTime;
	}

}

/*
 * Per-user exam record with plain getters and setters. status holds one of unjoined,
 * join_unsubmit, unpassed or passed; EmsExamActivity.canTake reads it together with autoRejoin and
 * remainJoinCount to decide whether the exam can be taken. exitExamTime is local only and is set
 * when the user leaves an unfinished attempt.
 */
package com.galmetra.android.defaults.ems.model.domian;

/**
 * 考试（表 ems_exam，按用户保存）
 */
public class EmsExam {
	/** 考试id */
	private String examId;
	/** 用户id */
	private String userId;
	/** 考试名称 */
	private String examName;
	/** 开始时间（毫秒） */
	private Long startTime;
	/** 结束时间（毫秒） */
	private Long endTime;
	/** 状态：unjoined / join_unsubmit / unpassed / passed */
	private String status;
	/** 是否允许重复参加 */
	private Boolean autoRejoin;
	/** 剩余参加次数 */
	private Integer remainJoinCount;
	/** 及格分 */
	private Double passScore;
	/** 最近一次得分 */
	private Double userScore;
	/** 已参加未提交时退出考试的时间（仅本地） */
	private Long exitExamTime;

	public String getExamId() {
		return examId;
	}

	public void setExamId(String examId) {
		this.examId = examId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getExamName() {
		return examName;
	}

	public void setExamName(String examName) {
		this.examName = examName;
	}

	public Long getStartTime() {
		return startTime;
	}

	public void setStartTime(Long startTime) {
		this.startTime = startTime;
	}

	public Long getEndTime() {
		return endTime;
	}

	public void setEndTime(Long endTime) {
		this.endTime = endTime;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	/**
	 * Retakes are enabled in canTake only by Boolean.TRUE; null counts as false.
	 */
	public Boolean getAutoRejoin() {
		return autoRejoin;
	}

	public void setAutoRejoin(Boolean autoRejoin) {
		this.autoRejoin = autoRejoin;
	}

	/**
	 * May be null, and canTake treats null the same as no attempts left.
	 */
	public Integer getRemainJoinCount() {
		return remainJoinCount;
	}

	public void setRemainJoinCount(Integer remainJoinCount) {
		this.remainJoinCount = remainJoinCount;
	}

	public void setPassScore(Double passScore) {
		this.passScore = passScore;
	}

	public Double getUserScore() {
		return userScore;
	}

	public void setUserScore(Double userScore) {
		this.userScore = userScore;
	}

	public Long getExitExamTime() {
		return exitExamTime;
	}

	public void setExitExamTime(Long exitExamTime) {
		this.exitExamTime = exitExamTime;
	}
}

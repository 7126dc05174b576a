/*
 * Locally stored answer to one question, carrying copies of the question's type, order, score and
 * correct answer. The exam screen reads it for each question to restore a selection and writes it
 * back on every change. userAnswer keeps the keys in button order, while localAnswer holds the
 * normalized form.
 */
package com.galmetra.android.defaults.ems.model.domian;

/**
 * 用户在本地保存的一题答案（表 ems_user_answer）
 */
public class EmsUserAnswer {
	/** 答卷id */
	private String examResultId;
	/** 题目id */
	private String questionId;
	/** 试卷id */
	private String paperId;
	/** 用户id */
	private String userId;
	/** 题型 */
	private String type;
	/** 顺序 */
	private Integer showOrder;
	/** 分值 */
	private Double score;
	/** 得分 */
	private Double userScore;
	/** 正确答案 */
	private String answer;
	/** 用户答案 */
	private String userAnswer;
	/** 本地答案（EmsUtil.getLocalAnswer） */
	private String localAnswer;
	/** 是否答对 */
	private Boolean passed;

	public void setExamResultId(String examResultId) {
		this.examResultId = examResultId;
	}

	public String getQuestionId() {
		return questionId;
	}

	public void setQuestionId(String questionId) {
		this.questionId = questionId;
	}

	public void setPaperId(String paperId) {
		this.paperId = paperId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setShowOrder(Integer showOrder) {
		this.showOrder = showOrder;
	}

	public void setScore(Double score) {
		this.score = score;
	}

	public void setUserScore(Double userScore) {
		this.userScore = userScore;
	}

	public void setAnswer(String answer) {
		this.answer = answer;
	}

	/**
	 * Read into EmsQuestion when the exam screen loads, so reopening an attempt shows the earlier
	 * picks.
	 */
	public String getUserAnswer() {
		return userAnswer;
	}

	public void setUserAnswer(String userAnswer) {
		this.userAnswer = userAnswer;
	}

	public String getLocalAnswer() {
		return localAnswer;
	}

	/**
	 * Set from EmsUtil.getLocalAnswer, so "C,A" is stored as "A,C".
	 */
	public void setLocalAnswer(String localAnswer) {
		this.localAnswer = localAnswer;
	}

	public void setPassed(Boolean passed) {
		this.passed = passed;
	}
}

/*
 * A paper or answer sheet: ids, submit state and scores, plus its question list. EmsExamActivity
 * builds one to submit, setting submitState from ExamSubmitStatus.SUBMIT.name() and taking the
 * questions from the local store.
 */
package com.galmetra.android.defaults.ems.model.domian;

import java.util.List;

/**
 * 试卷/答卷（表 ems_paper），连同题目深度保存
 */
public class EmsPaper {
	/** 答卷id */
	private String examResultId;
	/** 试卷id */
	private String paperId;
	/** 考试id */
	private String examId;
	/** 试卷名称 */
	private String paperName;
	/** 提交状态（ExamSubmitStatus） */
	private String submitState;
	/** 总分 */
	private Double totalScore;
	/** 得分 */
	private Double userScore;
	/** 题目 */
	private List<EmsQuestion> questions;

	public String getExamResultId() {
		return examResultId;
	}

	public void setExamResultId(String examResultId) {
		this.examResultId = examResultId;
	}

	public String getPaperId() {
		return paperId;
	}

	public void setPaperId(String paperId) {
		this.paperId = paperId;
	}

	public String getExamId() {
		return examId;
	}

	public void setExamId(String examId) {
		this.examId = examId;
	}

	/**
	 * Holds an ExamSubmitStatus name as a string, for example "SUBMIT".
	 */
	public String getSubmitState() {
		return submitState;
	}

	public void setSubmitState(String submitState) {
		this.submitState = submitState;
	}

	/**
	 * Null when the paper is unscored; the read-only exam view shows a total only when this is
	 * set.
	 */
	public Double getUserScore() {
		return userScore;
	}

	public void setUserScore(Double userScore) {
		this.userScore = userScore;
	}

	public List<EmsQuestion> getQuestions() {
		return questions;
	}

	public void setQuestions(List<EmsQuestion> questions) {
		this.questions = questions;
	}
}

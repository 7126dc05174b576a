/*
 * One question of a paper, keyed by answer sheet and question id. It holds the stem, type and
 * score, and both the correct answer and the user's answer as comma-separated option keys. The
 * identity fields are read-only here, while the answer fields are mutable because the exam screen
 * rewrites userAnswer on every selection.
 */
package com.galmetra.android.defaults.ems.model.domian;

import java.util.List;

/**
 * 试卷中的一道题（表 ems_question）
 */
public class EmsQuestion {
	/** 答卷id */
	private String examResultId;
	/** 题目id */
	private String questionId;
	/** 试卷id */
	private String paperId;
	/** 题型：SINGLE 单选 / MULTIPLE 多选 */
	private String type;
	/** 题干 */
	private String content;
	/** 顺序 */
	private Integer showOrder;
	/** 分值 */
	private Double score;
	/** 得分 */
	private Double userScore;
	/** 正确答案（选项key，逗号分隔） */
	private String answer;
	/** 用户答案（选项key，逗号分隔） */
	private String userAnswer;
	/** 是否答对 */
	private Boolean passed;
	/** 选项 */
	private List<EmsQuestionItem> items;

	public String getExamResultId() {
		return examResultId;
	}

	public void setExamResultId(String examResultId) {
		this.examResultId = examResultId;
	}

	public String getQuestionId() {
		return questionId;
	}

	public String getPaperId() {
		return paperId;
	}

	/**
	 * The exam screen uses checkboxes for "MULTIPLE"; any other value, including null, is rendered
	 * as single choice.
	 */
	public String getType() {
		return type;
	}

	public String getContent() {
		return content;
	}

	public Integer getShowOrder() {
		return showOrder;
	}

	public Double getScore() {
		return score;
	}

	public Double getUserScore() {
		return userScore;
	}

	public void setUserScore(Double userScore) {
		this.userScore = userScore;
	}

	public String getAnswer() {
		return answer;
	}

	public void setAnswer(String answer) {
		this.answer = answer;
	}

	/**
	 * Raw comma-joined keys; EmsUtil.getLocalAnswer normalizes them, for example "B,A" to "A,B".
	 */
	public String getUserAnswer() {
		return userAnswer;
	}

	public void setUserAnswer(String userAnswer) {
		this.userAnswer = userAnswer;
	}

	public Boolean getPassed() {
		return passed;
	}

	public void setPassed(Boolean passed) {
		this.passed = passed;
	}
}

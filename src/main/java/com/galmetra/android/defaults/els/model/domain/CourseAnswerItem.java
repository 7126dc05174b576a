/*
 * Holds one answer to one evaluation question; ElsEvaluateAdapter.putAnswers stores a
 * multiple-choice answer as several items that share the question id.
 */
package com.galmetra.android.defaults.els.model.domain;

/**
 * 评估答案项：一道题的一个答案（多选题每个选项一项）
 */
public class CourseAnswerItem {
	/** 试题id */
	private String questionId;
	/** 答案：选项序号或问答内容 */
	private String answer;

	public String getQuestionId() {
		return questionId;
	}

	public void setQuestionId(String questionId) {
		this.questionId = questionId;
	}

	public String getAnswer() {
		return answer;
	}

	public void setAnswer(String answer) {
		this.answer = answer;
	}

}

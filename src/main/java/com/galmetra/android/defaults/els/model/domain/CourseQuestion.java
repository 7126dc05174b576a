/*
 * Describes one question of a CoursePaper, where the type string is compared against the three
 * constants declared here. Answers refer to options by letter position, so an answer "B" names the
 * second entry of options.
 */
package com.galmetra.android.defaults.els.model.domain;

import java.util.List;

/**
 * 课程评估试题
 */
public class CourseQuestion {
	/** 单选 */
	public static final String SINGLE = "SINGLE";
	/** 多选 */
	public static final String MULTIPLE = "MULTIPLE";
	/** 问答 */
	public static final String TEXT = "TEXT";

	/** 试题id */
	private String questionId;
	/** 题型：SINGLE、MULTIPLE、TEXT */
	private String type;
	/** 题干 */
	private String content;
	/** 选项（答案为选项序号A、B、C…） */
	private List<String> options;
	/** 已作答时用户的答案 */
	private List<String> userAnswers;

	public String getQuestionId() {
		return questionId;
	}

	public void setQuestionId(String questionId) {
		this.questionId = questionId;
	}

	/**
	 * Plain text with no check; a value other than SINGLE, MULTIPLE or TEXT matches none of the
	 * constants.
	 */
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public List<String> getOptions() {
		return options;
	}

	public void setOptions(List<String> options) {
		this.options = options;
	}

	/**
	 * A list so that a MULTIPLE question can hold several letters, while a SINGLE one holds one.
	 */
	public List<String> getUserAnswers() {
		return userAnswers;
	}

	public void setUserAnswers(List<String> userAnswers) {
		this.userAnswers = userAnswers;
	}

}

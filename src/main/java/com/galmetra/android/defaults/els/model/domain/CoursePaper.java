/*
 * Holds one course's evaluation paper as ElsQuestionService.loadEvaluatePaper returns it, with the
 * questions nested as CourseQuestion objects that each carry their options and any answers already
 * given.
 */
package com.galmetra.android.defaults.els.model.domain;

import java.util.List;

/**
 * 课程评估试卷
 */
public class CoursePaper {
	/** 课程id */
	private String courseId;
	/** 已评估时的评分 */
	private Float score;
	/** 是否已作答（已作答时只读） */
	private Boolean hasAnswers;
	/** 试题 */
	private List<CourseQuestion> questions;

	public String getCourseId() {
		return courseId;
	}

	public void setCourseId(String courseId) {
		this.courseId = courseId;
	}

	public Float getScore() {
		return score;
	}

	public void setScore(Float score) {
		this.score = score;
	}

	/**
	 * Boxed, so it is null until set; unboxing a null value throws a NullPointerException.
	 */
	public Boolean getHasAnswers() {
		return hasAnswers;
	}

	public void setHasAnswers(Boolean hasAnswers) {
		this.hasAnswers = hasAnswers;
	}

	public List<CourseQuestion> getQuestions() {
		return questions;
	}

	public void setQuestions(List<CourseQuestion> questions) {
		this.questions = questions;
	}

}

/*
 * One option of a question; the exam screen uses itemKey as the button tag and as the value
 * written into answers.
 */
package com.galmetra.android.defaults.ems.model.domian;

/**
 * 题目的选项（表 ems_question_item）
 */
public class EmsQuestionItem {
	/** 选项id */
	private String itemId;
	/** 题目id */
	private String questionId;
	/** 选项key（A、B、C…） */
	private String itemKey;
	/** 选项内容 */
	private String content;
	/** 顺序 */
	private Integer showOrder;

	public String getItemKey() {
		return itemKey;
	}

	public String getContent() {
		return content;
	}
}

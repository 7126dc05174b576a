/*
 * Resets the shared course-evaluation state by emptying the static answer map and clearing the
 * read-only flag.
 */
package com.galmetra.android.defaults.els.util.test;

/**
 * 课程评估工具
 */
public class ElsTestUtil {

	/**
	 * 退出评估时清空答案缓存与状态
	 */
	public static void clearElsEvaluateCache() {
		ElsTestConstants.evaluateAnswers.clear();
		ElsTestVariable.evaluateHasAnswers = false;
	}
}

package com.galmetra.android.defaults.els.util.test;

/**
 * 课程评估的状态
 */
public class ElsTestVariable {
	/** 试卷已作答（只读查看） */
	public static boolean evaluateHasAnswers = false;
}

package com.galmetra.android.defaults.els.util.test;

import com.galmetra.android.defaults.els.model.domain.CourseAnswerItem;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 课程评估的答案缓存
 */
public class ElsTestConstants {
	/** 试题id -> 该题的答案 */
	public static Map<String, List<CourseAnswerItem>> evaluateAnswers = new LinkedHashMap<String, List<CourseAnswerItem>>();
}

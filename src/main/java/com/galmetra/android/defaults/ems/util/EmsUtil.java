/*
 * Exam helpers: one opens the exam screen with the exam id in the Intent, and the other normalizes
 * a question's answer keys.
 */
package com.galmetra.android.defaults.ems.util;

import android.app.Activity;
import android.content.Intent;

import com.galmetra.android.defaults.ems.model.domian.EmsQuestion;
import com.galmetra.android.defaults.ems.view.EmsExamActivity;

import java.util.Set;
import java.util.TreeSet;

/**
 * 考试工具
 */
public class EmsUtil {

	/**
	 * 打开考试页面
	 * @param activity 当前页面
	 * @param examId 考试id
	 */
	public void openExamPrepareById(Activity activity, String examId) {
		// The exam screen reads the id back from the EXAM_ID extra.
		Intent intent = new Intent(activity, EmsExamActivity.class);
		intent.putExtra(EmsExamActivity.EXAM_ID, examId);
		activity.startActivity(intent);
	}

	/**
	 * 题目用户答案的本地形式：去掉空白和重复的选项key，按字母排序，以逗号连接；未作答为空串。
	 * 例如 " C,a ,A" 为 "A,C"
	 */
	public static String getLocalAnswer(EmsQuestion question) {
		String userAnswer = question.getUserAnswer();
		if (userAnswer == null) {
			return "";
		}
		// TreeSet both drops duplicates and sorts in natural string order, so "b,A,a" becomes
		// "A,B". Multi-letter keys sort by character, so "AA" comes before "B".
		Set<String> keys = new TreeSet<String>();
		for (String key : userAnswer.split(",")) {
			// Empty pieces from stray commas, as in "A,,B", are skipped.
			if (key.trim().length() > 0) {
				keys.add(key.trim().toUpperCase());
			}
		}
		StringBuilder sb = new StringBuilder();
		for (String key : keys) {
			if (sb.length() > 0) {
				sb.append(",");
			}
			sb.append(key);
		}
		return sb.toString();
	}
}

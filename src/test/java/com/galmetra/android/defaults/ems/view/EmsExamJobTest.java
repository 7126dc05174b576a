/*
 * Drives the exam screens end to end as student1: the list of my exams, taking e1, answers stored
 * locally as options are clicked, submitting with the score shown, and the message for an unknown
 * exam id. Loading and submitting run in the background, so each step polls with waitFor, which
 * other test classes also import.
 */
package com.galmetra.android.defaults.ems.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.galmetra.android.defaults.R;
import com.galmetra.android.defaults.ServerTestSupport;
import com.galmetra.android.defaults.ems.model.dao.EmsDao;
import com.galmetra.android.defaults.home.util.AppCode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

/**
 * 我的考试 -> 考试页面，作答（本地保存）、提交、成绩；未知考试的提示
 */
@RunWith(RobolectricTestRunner.class)
public class EmsExamJobTest {

	@Test
	public void myExamsTakeAndSubmitExam() throws Exception {
		ServerTestSupport.loginAs("student1");
		EmsMyExamActivity list = Robolectric.buildActivity(EmsMyExamActivity.class).setup().get();
		ListView listView = (ListView) list.findViewById(R.id.ems_my_exam_list);
		// The list fills asynchronously; two rows means both exams have arrived.
		waitFor(() -> listView.getAdapter().getCount() == 2);
		// e2 在前：已考50分未通过；e1 未参加，是唯一可考的
		TextView status = (TextView) listView.getAdapter().getView(0, null, listView).findViewById(R.id.ems_my_exam_item_status);
		assertEquals("未通过  得分：50", status.getText().toString());
		// The stored reminder for my exams is 1, matching the one exam that can still be taken.
		assertEquals(1, ServerTestSupport.storedReminder(AppCode.ems_my_exam));

		// Row 1 is e1; the click only records an intent, which is then used to build the exam
		// page.
		shadowOf(listView).performItemClick(1);
		EmsExamActivity exam = Robolectric.buildActivity(EmsExamActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
		// The submit button becomes visible only once the paper has loaded.
		waitFor(() -> exam.findViewById(R.id.ems_exam_submit_btn).getVisibility() == View.VISIBLE);
		ViewGroup questions = (ViewGroup) exam.findViewById(R.id.ems_exam_questions);
		// 第1题选 B（119），第2题选 C、A
		((ViewGroup) questions.getChildAt(1)).getChildAt(1).performClick();
		((ViewGroup) questions.getChildAt(3)).getChildAt(2).performClick();
		((ViewGroup) questions.getChildAt(3)).getChildAt(0).performClick();
		EmsDao dao = new EmsDao();
		// Clicking C then A is stored at once as "A,C", the normalized local answer.
		assertEquals("A,C", dao.getUserAnswer(dao.getPaper("e1").getExamResultId(), "p1q2").getLocalAnswer());

		exam.findViewById(R.id.ems_exam_submit_btn).performClick();
		TextView result = (TextView) exam.findViewById(R.id.ems_exam_result);
		waitFor(() -> result.getText().length() > 0);
		assertEquals("提交成功，得分：100，已通过", result.getText().toString());
		assertEquals("passed", dao.getExam("e1").getStatus());

		// e9 is not among the synced exams, so the page shows its not-found message.
		EmsExamActivity unknown = Robolectric.buildActivity(EmsExamActivity.class, new Intent().putExtra(EmsExamActivity.EXAM_ID, "e9")).setup().get();
		TextView message = (TextView) unknown.findViewById(R.id.ems_exam_message);
		waitFor(() -> "没有找到该考试".equals(message.getText().toString()));
	}

	/** 让后台任务和主线程消息运行，直到条件成立（最多10秒） */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		shadowOf(Looper.getMainLooper()).idle();
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}

package com.galmetra.android.defaults.ems.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.galmetra.android.defaults.R;
import com.galmetra.android.defaults.ServerTestSupport;
import com.galmetra.android.defaults.ems.model.dao.EmsDao;
import com.galmetra.android.defaults.home.model.dao.AppDao;
import com.galmetra.android.defaults.home.util.AppCode;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

/**
 * J18：我的考试 -> 考试页面，作答、本地保存、提交、成绩
 */
@RunWith(RobolectricTestRunner.class)
public class EmsExamJobTest {

	@Before
	public void setUp() {
		ServerTestSupport.loginAs("student1");
	}

	@Test
	public void myExamsTakeAndSubmitExam() throws Exception {
		EmsMyExamActivity list = Robolectric.buildActivity(EmsMyExamActivity.class).setup().get();
		final ListView listView = (ListView) list.findViewById(R.id.ems_my_exam_list);
		waitFor(() -> listView.getAdapter().getCount() == 2);
		// 开始时间晚的e2在前：已提交过一次，50分未通过，不能再考
		assertTrue(rowText(listView, 0).contains("产品知识考试"));
		assertTrue(rowText(listView, 0).contains("未通过"));
		assertTrue(rowText(listView, 1).contains("未参加"));
		assertEquals(1, new AppDao().getAppReminder(AppCode.ems_my_exam.name()));

		shadowOf(listView).performItemClick(1);
		Intent next = shadowOf(list).getNextStartedActivity();
		assertEquals("e1", next.getStringExtra(EmsExamActivity.EXAM_ID));
		final EmsExamActivity exam = Robolectric.buildActivity(EmsExamActivity.class, next).setup().get();
		waitFor(() -> exam.findViewById(R.id.ems_exam_submit_btn).getVisibility() == View.VISIBLE);
		ViewGroup questions = (ViewGroup) exam.findViewById(R.id.ems_exam_questions);
		option(questions, "A. 110").performClick();
		option(questions, "B. 119").performClick();
		option(questions, "C. 二氧化碳灭火器").performClick();
		option(questions, "A. 干粉灭火器").performClick();
		EmsDao dao = new EmsDao();
		String resultId = dao.getPaper("e1").getExamResultId();
		assertEquals("B", dao.getUserAnswer(resultId, "p1q1").getLocalAnswer());
		assertEquals("A,C", dao.getUserAnswer(resultId, "p1q2").getLocalAnswer());

		exam.findViewById(R.id.ems_exam_submit_btn).performClick();
		final TextView result = (TextView) exam.findViewById(R.id.ems_exam_result);
		waitFor(() -> result.getText().length() > 0);
		assertEquals("提交成功，得分：100，已通过", result.getText().toString());
		assertEquals("passed", dao.getExam("e1").getStatus());
		assertEquals(0, dao.countRemainExams());
	}

	@Test
	public void unknownExamShowsMessage() throws Exception {
		final EmsExamActivity exam = Robolectric.buildActivity(EmsExamActivity.class,
				new Intent().putExtra(EmsExamActivity.EXAM_ID, "e9")).setup().get();
		final TextView message = (TextView) exam.findViewById(R.id.ems_exam_message);
		waitFor(() -> "没有找到该考试".equals(message.getText().toString()));
		assertEquals(0, ((ViewGroup) exam.findViewById(R.id.ems_exam_questions)).getChildCount());
	}

	private static String rowText(ListView listView, int position) {
		ViewGroup row = (ViewGroup) listView.getAdapter().getView(position, null, listView);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < row.getChildCount(); i++) {
			sb.append(((TextView) row.getChildAt(i)).getText()).append('\n');
		}
		return sb.toString();
	}

	private static CompoundButton option(ViewGroup questions, String text) {
		for (int i = 0; i < questions.getChildCount(); i++) {
			View child = questions.getChildAt(i);
			if (child instanceof ViewGroup) {
				for (int j = 0; j < ((ViewGroup) child).getChildCount(); j++) {
					CompoundButton button = (CompoundButton) ((ViewGroup) child).getChildAt(j);
					if (text.equals(button.getText().toString())) {
						return button;
					}
				}
			}
		}
		throw new AssertionError("no option " + text);
	}

	/** 让后台任务和主线程消息运行，直到条件成立（最多10秒） */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(50);
		}
	}
}

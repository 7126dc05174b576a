package com.galmetra.android.defaults.ems.ctrl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.galmetra.android.defaults.ServerTestSupport;
import com.galmetra.android.defaults.ems.model.dao.EmsDao;
import com.galmetra.android.defaults.ems.model.domian.EmsExam;
import com.galmetra.android.defaults.ems.model.domian.EmsExamSubmitResult;
import com.galmetra.android.defaults.ems.model.domian.EmsPaper;
import com.galmetra.android.defaults.ems.model.domian.EmsQuestion;
import com.galmetra.android.defaults.ems.model.domian.EmsUserAnswer;
import com.galmetra.android.defaults.ems.util.EmsUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;

/**
 * 考试同步、试卷保存、本地答案、剩余考试数、提交失败
 */
@RunWith(RobolectricTestRunner.class)
public class EmsOnlineCtrlTest {
	private EmsOnlineCtrl ctrl = new EmsOnlineCtrl();
	private EmsDao dao = new EmsDao();

	@Before
	public void setUp() {
		ServerTestSupport.loginAs("student1");
		assertTrue(ctrl.syncExams());
	}

	@Test
	public void exitTimeOfJoinedUnsubmittedExamKeptAcrossSync() {
		assertEquals("", ctrl.loadPaper(dao.getExam("e1")).first);
		EmsExam e1 = dao.getExam("e1");
		e1.setStatus("join_unsubmit");
		e1.setExitExamTime(1234L);
		dao.saveOrReplaceExam(e1);
		assertTrue(ctrl.syncExams());
		assertEquals("join_unsubmit", dao.getExam("e1").getStatus());
		assertEquals(Long.valueOf(1234L), dao.getExam("e1").getExitExamTime());
		assertNull(dao.getExam("e2").getExitExamTime());
	}

	@Test
	public void paperSavedDeepKeepsLocalAnswersUntilSubmitted() {
		String resultId = ctrl.loadPaper(dao.getExam("e1")).second.getExamResultId();
		assertEquals(2, dao.getQuestions(resultId, "p1").size());
		assertEquals(3, dao.getQuestionItems("p1q2").size());
		EmsUserAnswer answer = dao.getUserAnswer(resultId, "p1q1");
		answer.setUserAnswer("B");
		dao.saveOrReplaceUserAnswer(answer);
		// 同一份未提交的答卷再次加载：保留本地答案
		assertEquals(resultId, ctrl.loadPaper(dao.getExam("e1")).second.getExamResultId());
		assertEquals("B", dao.getUserAnswer(resultId, "p1q1").getUserAnswer());
		// 已提交的答卷：答案和得分取服务器的
		String lastId = ctrl.loadLastPaper(dao.getExam("e2")).second.getExamResultId();
		List<EmsQuestion> questions = dao.getQuestions(lastId, "p2");
		assertEquals("A,B,D", questions.get(1).getAnswer());
		assertEquals(Double.valueOf(0), questions.get(1).getUserScore());
		assertEquals("A,B", dao.getUserAnswer(lastId, "p2q2").getLocalAnswer());
	}

	@Test
	public void localAnswerIsSortedKeys() {
		EmsQuestion question = new EmsQuestion();
		question.setUserAnswer(" c,a ,A,");
		assertEquals("A,C", EmsUtil.getLocalAnswer(question));
		question.setUserAnswer(null);
		assertEquals("", EmsUtil.getLocalAnswer(question));
	}

	@Test
	public void remainCountsOpenExamsStillToTake() {
		// e1 未参加；e2 未通过且不能重复参加
		assertEquals(1, dao.countRemainExams());
		EmsExam e2 = dao.getExam("e2");
		e2.setAutoRejoin(true);
		e2.setRemainJoinCount(1);
		dao.saveOrReplaceExam(e2);
		assertEquals(2, dao.countRemainExams());
		EmsExam e1 = dao.getExam("e1");
		e1.setEndTime(System.currentTimeMillis() - 1000);
		dao.saveOrReplaceExam(e1);
		assertEquals(1, dao.countRemainExams());
	}

	@Test
	public void submitTheServerRefusesGivesErrorResult() {
		EmsPaper paper = ctrl.loadPaper(dao.getExam("e1")).second;
		paper.setQuestions(dao.getQuestions(paper.getExamResultId()));
		List<EmsPaper> papers = Collections.singletonList(paper);
		assertEquals("success", ctrl.submitPapers(papers).get(0).getResultCode());
		List<EmsExamSubmitResult> again = ctrl.submitPapers(papers);
		assertEquals(1, again.size());
		assertEquals("error", again.get(0).getResultCode());
		assertEquals(paper.getExamResultId(), again.get(0).getExamResultId());
	}
}

/*
 * Checks exam rules as student1: what a loaded paper stores locally, what a later sync keeps, how
 * a submitted paper is read back, that a paper can be submitted only once, how a local answer is
 * normalized and how remaining exams are counted. Every test starts from a fresh sync, and the
 * asserts rely on the served exams e1 and e2 with papers p1 and p2.
 */
package com.galmetra.android.defaults.ems.ctrl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.galmetra.android.defaults.ServerTestSupport;
import com.galmetra.android.defaults.ems.model.dao.EmsDao;
import com.galmetra.android.defaults.ems.model.domian.EmsExam;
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
 * 考试的规则：同步保留退出时间、试卷深度保存与本地答案、本地答案形式、剩余考试数、提交失败
 */
@RunWith(RobolectricTestRunner.class)
public class EmsOnlineCtrlTest {
	/**
	 * JUnit makes a new instance for each test, so each test gets its own controller and DAO and
	 * shares state with the others only through the local database and the login.
	 */
	private EmsOnlineCtrl ctrl = new EmsOnlineCtrl();
	private EmsDao dao = new EmsDao();

	@Before
	public void setUp() {
		// Login comes before the sync; the assert stops a test whose sync failed before any data
		// check runs.
		ServerTestSupport.loginAs("student1");
		assertTrue(ctrl.syncExams());
	}

	@Test
	public void paperSavedDeepKeepsLocalAnswersAndExitTime() {
		// loadPaper returns a pair whose second part is the paper; the next asserts show that
		// loading stores the two questions of p1 and the three items of question p1q2 locally.
		EmsPaper paper = ctrl.loadPaper(dao.getExam("e1")).second;
		String resultId = paper.getExamResultId();
		assertEquals(2, dao.getQuestions(resultId, "p1").size());
		assertEquals(3, dao.getQuestionItems("p1q2").size());
		EmsUserAnswer answer = dao.getUserAnswer(resultId, "p1q1");
		answer.setUserAnswer("B");
		dao.saveOrReplaceUserAnswer(answer);
		EmsExam e1 = dao.getExam("e1");
		e1.setStatus("join_unsubmit");
		e1.setExitExamTime(1234L);
		dao.saveOrReplaceExam(e1);
		// 本地另有一场服务器已不再给出的考试，排在最前
		EmsExam gone = dao.getExam("e2");
		gone.setExamId("e9");
		gone.setStartTime(System.currentTimeMillis());
		gone.setStatus("join_unsubmit");
		gone.setExitExamTime(99L);
		dao.saveOrReplaceExam(gone);
		// 同步后已参加未提交的考试按考试id保留退出时间；再次加载同一答卷保留本地答案
		assertTrue(ctrl.syncExams());
		assertEquals("join_unsubmit", dao.getExam("e1").getStatus());
		assertEquals(Long.valueOf(1234L), dao.getExam("e1").getExitExamTime());
		// e2 had no exit time, and none is taken over from e9.
		assertNull(dao.getExam("e2").getExitExamTime());
		assertEquals(resultId, ctrl.loadPaper(dao.getExam("e1")).second.getExamResultId());
		assertEquals("B", dao.getUserAnswer(resultId, "p1q1").getUserAnswer());
		// 已提交的答卷：答案、得分取服务器评分的结果
		List<EmsQuestion> last = dao.getQuestions(ctrl.loadLastPaper(dao.getExam("e2")).second.getExamResultId(), "p2");
		assertEquals("A,B,D", last.get(1).getAnswer());
		assertEquals(Double.valueOf(0), last.get(1).getUserScore());
		// 同一答卷只能提交一次，服务器拒绝时得到一条 error 结果
		paper.setQuestions(dao.getQuestions(resultId));
		List<EmsPaper> papers = Collections.singletonList(paper);
		assertEquals("success", ctrl.submitPapers(papers).get(0).getResultCode());
		assertEquals("error", ctrl.submitPapers(papers).get(0).getResultCode());
	}

	@Test
	public void localAnswerAndRemainCount() {
		EmsQuestion question = new EmsQuestion();
		// Case, spaces, a duplicate and a trailing comma collapse to sorted upper-case letters, so
		// " c,a ,A," gives "A,C", and null gives an empty string.
		question.setUserAnswer(" c,a ,A,");
		assertEquals("A,C", EmsUtil.getLocalAnswer(question));
		question.setUserAnswer(null);
		assertEquals("", EmsUtil.getLocalAnswer(question));
		// e1 未参加；e2 未通过，允许重复参加且有剩余次数时才算；已结束的不算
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
}

/*
 * Keeps the exam module's local tables (exams, papers, questions, options, user answers,
 * attachments) in step with data fetched by the controller. Reads are parameterised SQL built in a
 * StringBuffer and mapped to domain classes by MDL. Exam lists and whole papers are saved through
 * MDLDeep, single rows through MDL. Exam and user-answer queries are limited to
 * ApplicationContext.getUserId(), while paper, question, option and attachment queries are not.
 * saveOrReplacePaperAndAnswer is the one multi-step write: it rebuilds a paper's question and
 * answer rows and decides whether locally entered answers survive.
 */
package com.galmetra.android.defaults.ems.model.dao;

import com.galmetra.android.defaults.ems.model.domian.EmsAttachment;
import com.galmetra.android.defaults.ems.model.domian.EmsExam;
import com.galmetra.android.defaults.ems.model.domian.EmsPaper;
import com.galmetra.android.defaults.ems.model.domian.EmsQuestion;
import com.galmetra.android.defaults.ems.model.domian.EmsQuestionItem;
import com.galmetra.android.defaults.ems.model.domian.EmsUserAnswer;
import com.galmetra.android.defaults.ems.model.enums.ExamSubmitStatus;
import com.galmetra.android.defaults.ems.util.EmsUtil;
import com.galmetra.android.defaults.util.ApplicationContext;
import com.galmetra.android.defaults.util.ListUtil;
import com.galmetra.android.mdl.core.MDL;
import com.galmetra.android.mdl.core.MDLDeep;

import java.util.ArrayList;
import java.util.List;

public class EmsDao {

	/**
	 * 保存考试列表
	 * 
	 * @param exams
	 *            考试列表信息
	 * @return boolean 是否保存成功
	 */
	public boolean saveOrReplaceExams(List<EmsExam> exams) {
		// Saves through MDLDeep, the same store used for whole papers in
		// saveOrReplacePaperAndAnswer.
		return MDLDeep.getMDLDeep().saveOrReplace(exams);
	}

	/**
	 * 返回考试列表
	 *
	 * @return List<EmsExam> 考试列表信息
	 */
	public List<EmsExam> getExams() {
		// Only the current user's exams are returned, newest start_time first.
		StringBuffer sbSql = new StringBuffer();
		sbSql.append("SELECT * ");
		sbSql.append("FROM ems_exam ");
		sbSql.append("WHERE user_id = ? ");
		sbSql.append("ORDER BY start_time DESC ");
		String sql = sbSql.toString();
		String[] params = new String[] { ApplicationContext.getUserId() };
		return MDL.getMDL().getEntities(sql, params,
				EmsExam.class);
	}

	/**
	 * 根据考试id获取考试信息
	 *
	 * @return EmsExam 考试信息
	 */
	public EmsExam getExam(String examId) {
		// Both examId and the current user must match, so another user's exam with the same id is
		// not returned.
		StringBuffer sbSql = new StringBuffer();
		sbSql.append("SELECT * ");
		sbSql.append("FROM ems_exam ");
		sbSql.append("WHERE exam_id= ? ");
		sbSql.append("AND user_id= ? ");
		String sql = sbSql.toString();
		String[] params = new String[] { examId, ApplicationContext.getUserId() };
		return MDL.getMDL().getEntitie(sql, params,
				EmsExam.class);
	}

	/**
	 * 保存一条考试信息
	 */
	public void saveOrReplaceExam(EmsExam emsExam) {
		MDL.getMDL().saveOrReplace(emsExam);
	}

	/**
	 * 返回考试的数量
	 *
	 * @return int 考试的总条数
	 */
	public int getExamCount() {
		return MDL.getMDL().getEntityCount(EmsExam.class);
	}

	/**
	 * 如果以前没有获取过或者试卷已提交则初始化本地的答卷，否则保留本地已作答的答案
	 * 保存新获取的试卷及其题目、选项、答案本地答案
	 *
	 * @param emsPaper
	 *            试卷信息
	 * @return 试卷和答案是否都保存成功
	 */
	public boolean saveOrReplacePaperAndAnswer(EmsPaper emsPaper) {
		// isInitUserAnswer becomes true only when the paper has questions and no answer rows are
		// stored for its examResultId. Together with a SUBMIT state, it chooses a fresh start over
		// keeping local answers.
		boolean isInitUserAnswer = false;
		List<EmsUserAnswer> userAnswers = null;
		boolean savePaperResule = false;
		boolean saveAnswerResule = false;
		// A null paper saves nothing and yields false, because both result flags keep their
		// initial false.
		if (emsPaper != null) {
			userAnswers = new ArrayList<EmsUserAnswer>();
			//初始化本地答卷
			// 获取本地数据库中的答案
			List<EmsQuestion> emsQuestions = emsPaper.getQuestions();
			List<EmsUserAnswer> emsUserAnswers = new ArrayList<EmsUserAnswer>();
			if (!ListUtil.isEmptyList(emsQuestions)) {
				//获取答卷
				emsUserAnswers = getUserAnswers(emsPaper.getExamResultId());
				isInitUserAnswer = ListUtil.isEmptyList(emsUserAnswers);
				for(EmsQuestion emsQuestion:emsQuestions){
					// The examResultId must be set before initUserAnswer copies it onto the row.
					// Each question yields one answer row, carrying the answer value that came
					// with the fetched question.
					emsQuestion.setExamResultId(emsPaper.getExamResultId());
					EmsUserAnswer emsUserAnswer = initUserAnswer(emsQuestion);
					userAnswers.add(emsUserAnswer);
				}
			}
			// Removes every option row in ems_question_item, not only this paper's, and this
			// paper's questions for this examResultId, before anything is saved again.
			deleteQuestionItem();
			deleteQuestions(emsPaper.getPaperId(),emsPaper.getExamResultId());

			// Fresh start means no stored answers, or the fetched paper is already submitted. In
			// that case the newly built rows, holding the fetched answers, replace all answer rows
			// of the paper.
			if (isInitUserAnswer||emsPaper.getSubmitState().equals(ExamSubmitStatus.SUBMIT.name())) {
				//第一次进入考试，若为多次考试则清空上次保存的用户答卷信息
				deleteAnswers(emsPaper.getPaperId());
				saveAnswerResule = MDL.getMDL().saveOrReplace(userAnswers);
			} else {
				// Otherwise the stored answer text is carried over: every new row whose questionId
				// matches a stored row takes that row's userAnswer. Example: stored Q1=A, fetched
				// Q1=B and Q2 blank gives saved Q1=A and Q2 blank. A stored row whose question is
				// no longer in the paper is dropped.
				for (int k = 0; k < emsUserAnswers.size(); k++) {
					EmsUserAnswer emsUserAnswer = emsUserAnswers.get(k);
					for (int l = 0; l < userAnswers.size(); l++) {
						EmsUserAnswer userAnswer = userAnswers.get(l);
						if(emsUserAnswer.getQuestionId().equals(userAnswer.getQuestionId())){
							userAnswer.setUserAnswer(emsUserAnswer.getUserAnswer());
						}
					}
				}

				// Clears the paper's questions under every examResultId and all its answer rows,
				// so only the merged rows remain after the save.
				deleteQuestions(emsPaper.getPaperId());
				deleteAnswers(emsPaper.getPaperId());
				saveAnswerResule = MDL.getMDL().saveOrReplace(userAnswers);
			}

			// The paper is saved after the answers. The method reports true only if both the
			// answer save and this save succeed.
			savePaperResule = MDLDeep.getMDLDeep().saveOrReplace(emsPaper);
		}

		return savePaperResule && saveAnswerResule;
	}

	/**
	 * save或替换试卷的信息
	 * 
	 * @param emsPaper
	 */
	public void saveOrReplacePaper(EmsPaper emsPaper) {
		MDL.getMDL().saveOrReplace(emsPaper);
	}

	/**
	 * save或替换试卷的信息
	 * 
	 * @param emsPapers
	 */
	public void saveOrReplacePapers(List<EmsPaper> emsPapers) {
		// An empty list skips the MDL call.
		if (!ListUtil.isEmptyList(emsPapers)) {
			MDL.getMDL().saveOrReplace(emsPapers);
		}
	}

	/**
	 *
	 * 根据考试id获取草稿试卷。
	 *
	 * @param examId
	 *            考试ID
	 * @return EmsPaper 试卷信息
	 */
	public EmsPaper getPaper(String examId) {
		// Matches the literal UNSUBMIT state with no user filter. getLastPaper is the same query
		// using ExamSubmitStatus.SUBMIT.
		StringBuffer sbSql = new StringBuffer();
		sbSql.append("SELECT * ");
		sbSql.append("FROM ems_paper ");
		sbSql.append("WHERE exam_id= ? ");
		sbSql.append("AND submit_state= ? ");
		String sql = sbSql.toString();
		String[] params = new String[] { examId,
				"UNSUBMIT" };
		return MDL.getMDL()
				.getEntitie(sql, params, EmsPaper.class);
	}

	/**
	 * 
	 * 根据考试id获取已提交的试卷。
	 *
	 * @param examId
	 *            考试ID
	 * @return EmsPaper 已提交的试卷信息
	 */
	public EmsPaper getLastPaper(String examId) {
		StringBuffer sbSql = new StringBuffer();
		sbSql.append("SELECT * ");
		sbSql.append("FROM ems_paper ");
		sbSql.append("WHERE exam_id= ? ");
		sbSql.append("AND submit_state= ? ");
		String sql = sbSql.toString();
		String[] params = new String[] { examId, ExamSubmitStatus.SUBMIT.name() };
		return MDL.getMDL()
				.getEntitie(sql, params, EmsPaper.class);
	}

	/**
	 *
	 * 根据提交状态获取考试的试卷。
	 *
	 * @param examId
	 *            考试ID
	 * @param submitState
	 *            提交状态
	 * @return List<EmsPaper> 试卷列表
	 */
	public List<EmsPaper> getPapersBySubmitState(String examId,
			String submitState) {
		// General form of getPaper and getLastPaper, returning every matching paper instead of
		// one.
		StringBuffer sbSql = new StringBuffer();
		sbSql.append("SELECT * ");
		sbSql.append("FROM ems_paper ");
		sbSql.append("WHERE exam_id= ? ");
		sbSql.append("AND submit_state= ? ");
		String sql = sbSql.toString();
		String[] params = new String[] { examId, submitState };
		return MDL.getMDL().getEntities(sql, params, EmsPaper.class);
	}

	/**
	 * 根据答卷id获取题目信息
	 *
	 * @param paperId
	 *            试卷ID
	 * @return List<EmsQuestion> 问题列表
	 */
	public List<EmsQuestion> getQuestions(String examResultId, String paperId) {
		StringBuffer sbSql = new StringBuffer();
		sbSql.append("SELECT * ");
		sbSql.append("FROM ems_question ");
		sbSql.append("WHERE exam_result_id= ? ");
		sbSql.append("AND paper_id= ? ");
		sbSql.append("ORDER BY show_order ASC");
		String sql = sbSql.toString();
		String[] params = new String[] { examResultId, paperId };
		return MDL.getMDL().getEntities(sql, params, EmsQuestion.class);
	}

	/**
	 * 根据答卷id从用户答案中获取题目信息
	 *
	 * @param examResultId
	 *            答卷id
	 * @return List<EmsQuestion> 问题列表
	 */
	public List<EmsQuestion> getQuestions(String examResultId) {
		// Only seven columns are read from ems_user_answer and mapped onto EmsQuestion, so the
		// returned questions carry the current user's answer data and no other question fields
		// from this query.
		StringBuffer sbSql = new StringBuffer();
		sbSql.append("SELECT eua.paper_id,");//eua=ems_user_answer
		sbSql.append("eua.question_id,");
		sbSql.append("eua.type,");
		sbSql.append("eua.passed,");
		sbSql.append("eua.score,");
		sbSql.append("eua.user_score,");
		sbSql.append("eua.user_answer ");
		sbSql.append("FROM ems_user_answer as eua ");
		sbSql.append("WHERE exam_result_id= ? ");
		sbSql.append("AND user_id= ?");
		String sql = sbSql.toString();
		String[] params = new String[] { examResultId,
				ApplicationContext.getUserId() };
		return MDL.getMDL().getEntities(sql, params, EmsQuestion.class);
	}

	/**
	 * 根据题目id获取题目下的选项
	 *
	 * @param questionId
	 *            题目ID
	 * @return List<EmsQuestionItem> 选项列表
	 */
	public List<EmsQuestionItem> getQuestionItems(String questionId) {
		StringBuffer sbSql = new StringBuffer();
		sbSql.append("SELECT * ");
		sbSql.append("FROM ems_question_item ");
		sbSql.append("WHERE question_id= ? ");
		sbSql.append("ORDER BY show_order ASC");
		String sql = sbSql.toString();
		String[] params = new String[] { questionId };

		return MDL.getMDL().getEntities(sql, params, EmsQuestionItem.class);
	}

	/**
	 * 获取附件信息
	 *
	 * @param objectId
	 *            附件所属对象id
	 * @param objectType
	 *            附件所属对象类型
	 * @return List<EmsAttachment>
	 */
	public List<EmsAttachment> getAttachments(String objectId, String objectType) {
		// Both owner id and owner type must match, so the same id under another type is not
		// returned.
		StringBuffer sbSql = new StringBuffer();
		sbSql.append("SELECT * ");
		sbSql.append("FROM ems_attachment ");
		sbSql.append("WHERE object_id= ? ");
		sbSql.append("AND object_type = ?");
		String sql = sbSql.toString();
		String[] params = new String[] { objectId, objectType };
		return MDL.getMDL().getEntities(sql, params, EmsAttachment.class);
	}

	/**
	 * 根据答卷id获取用户答案
	 * 
	 * @param examResultId
	 */
	public List<EmsUserAnswer> getUserAnswers(String examResultId) {
		// Returns the current user's rows for one answer sheet, in show_order order. An empty
		// result here makes saveOrReplacePaperAndAnswer start fresh.
		StringBuffer sbSql = new StringBuffer();
		sbSql.append("SELECT * ");
		sbSql.append("FROM ems_user_answer ");
		sbSql.append("WHERE exam_result_id = ? ");
		sbSql.append("AND user_id= ? ");
		sbSql.append("ORDER BY show_order ASC");
		String sql = sbSql.toString();
		String[] params = new String[] { examResultId,
				ApplicationContext.getUserId() };

		return MDL.getMDL().getEntities(sql, params, EmsUserAnswer.class);
	}

	/**
	 * 
	 * 根据答卷id、问题id获取用户答案
	 *
	 * @param examResultId 答卷id
	 * @param questionId 问题id
	 * @return EmsUserAnswer
	 */
	public EmsUserAnswer getUserAnswer(String examResultId, String questionId) {
		StringBuffer sbSql = new StringBuffer();
		sbSql.append("SELECT * ");
		sbSql.append("FROM ems_user_answer ");
		sbSql.append("WHERE exam_result_id= ? ");
		sbSql.append("AND question_id= ? ");
		sbSql.append("AND user_id= ?");
		String sql = sbSql.toString();
		String[] params = new String[] { examResultId, questionId,
				ApplicationContext.getUserId() };
		EmsUserAnswer emsUserAnswer = MDL.getMDL().getEntitie(sql, params,
				EmsUserAnswer.class);
		// Never returns null: with no stored row, the caller gets a new empty EmsUserAnswer.
		if (emsUserAnswer == null) {
			emsUserAnswer = new EmsUserAnswer();
		}
		return emsUserAnswer;
	}

	/**
	 * 根据题目初始化本地答案
	 * 
	 * @param question
	 */
	private EmsUserAnswer initUserAnswer(EmsQuestion question) {
		// Copies the question's fields into a new row for the current user. localAnswer is derived
		// by EmsUtil.getLocalAnswer from the whole question.
		EmsUserAnswer userAnswer = new EmsUserAnswer();
		userAnswer.setExamResultId(question.getExamResultId());
		userAnswer.setPaperId(question.getPaperId());
		userAnswer.setQuestionId(question.getQuestionId());
		userAnswer.setType(question.getType());
		userAnswer.setUserAnswer(question.getUserAnswer());
		userAnswer.setUserId(ApplicationContext.getUserId());
		userAnswer.setShowOrder(question.getShowOrder());
		userAnswer.setScore(question.getScore());
		userAnswer.setUserScore(question.getUserScore());
		userAnswer.setAnswer(question.getAnswer());
		userAnswer.setLocalAnswer(EmsUtil.getLocalAnswer(question));
		userAnswer.setPassed(question.getPassed());
		return userAnswer;
	}

	public void saveOrReplaceUserAnswer(EmsUserAnswer emsUserAnswer) {
		MDL.getMDL().saveOrReplace(emsUserAnswer);
	}

	/**
	 * 获取本地剩余可以参加的考试个数
	 */
	public int countRemainExams() {
		// Current time in milliseconds, passed as a string and cast to long in the SQL, so
		// end_time and start_time are compared as numbers.
		long nowLong = System.currentTimeMillis();
		String nowStr = Long.toString(nowLong);
		StringBuffer sbSql = new StringBuffer();
		sbSql.append("SELECT count(*) ");
		sbSql.append("FROM ems_exam ");
		sbSql.append("WHERE user_id= ? ");
		// 当前时间<考试结束时间
		sbSql.append("AND end_time > CAST( ? as long) ");
		// 当前时间>考试开始时间
		sbSql.append("AND start_time < CAST( ? as long) ");
		// Counts an exam when now lies strictly between start_time and end_time, and it is either
		// unjoined, or unpassed or join_unsubmit with auto_rejoin 1 and remain_join_count above
		// zero. Example: an unpassed exam with remain_join_count 0 is not counted.
		sbSql.append("AND (status= ? ");
		sbSql.append("OR ((status = ? OR status= ? ) ");
		// 考试允许重复参加，且剩余参加几次不为0
		sbSql.append("AND auto_rejoin = 1 ");
		sbSql.append("AND remain_join_count > 0))");

		String sql = sbSql.toString();
		String[] params = new String[] { ApplicationContext.getUserId(),
				nowStr, nowStr, "unjoined",
				"unpassed", "join_unsubmit" };
		return MDL.getMDL().getCount(sql, params);
	}

	/**
	 * 删除当前用户的所有考试信息
	 * 
	 * @return 是否删除成功
	 */
	public boolean deleteExams() {
		// Only the current user's exams are removed. This is the only delete here whose execSql
		// result is returned.
		String sqlExam = "DELETE FROM ems_exam WHERE user_id= ? ";
		String[] exam = new String[] { ApplicationContext.getUserId() };
		return MDL.getMDL().execSql(sqlExam, exam);
	}

	/**
	 * 删除试卷下的答案信息
	 *
	 */
	public void deleteAnswers(String paperId) {
		// Deletes the paper's answer rows under every examResultId and every user.
		String sqlAnswer = "DELETE FROM ems_user_answer WHERE paper_id = ?";
		String[] answer = new String[] { paperId };
		MDL.getMDL().execSql(sqlAnswer, answer);
	}

	/**
	 * 删除试卷下指定答卷的答案信息
	 *
	 */
	public void deleteAnswers(String paperId, String examResultId) {
		String sqlAnswer = "DELETE FROM ems_user_answer WHERE paper_id = ? AND exam_result_id = ?";
		String[] answer = new String[] { paperId, examResultId };
		MDL.getMDL().execSql(sqlAnswer, answer);
	}

	/**
	 * 删除试卷下指定答卷的题目信息
	 *
	 */
	public void deleteQuestions(String paperId, String examResultId) {
		String sqlQuestion = "DELETE FROM ems_question WHERE paper_id = ? AND exam_result_id = ?";
		String[] question = new String[] { paperId, examResultId };
		MDL.getMDL().execSql(sqlQuestion, question);
	}

	/**
	 * 删除试卷下的题目信息
	 *
	 */
	public void deleteQuestions(String paperId) {
		// Deletes the paper's questions under every examResultId, unlike the two-argument form.
		String sqlQuestion = "DELETE FROM ems_question WHERE paper_id = ?";
		String[] question = new String[] { paperId };
		MDL.getMDL().execSql(sqlQuestion, question);
	}

	/**
	 * 删除所有的选项信息
	 *
	 */
	public void deleteQuestionItem() {
		// Has no WHERE clause, so every option row of every paper is removed.
		String sqlItem = "DELETE FROM ems_question_item";
		MDL.getMDL().execSql(sqlItem);
	}

}

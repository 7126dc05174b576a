// Stand-in for the exam server (EmsService): the user's exams, papers with questions and items, the last submitted paper, scoring of submitted answers.
package stubserver.impl;

import com.galmetra.android.defaults.ems.model.domian.EmsExam;
import com.galmetra.android.defaults.ems.model.domian.EmsExamSubmitResult;
import com.galmetra.android.defaults.ems.model.domian.EmsPaper;
import com.galmetra.android.defaults.ems.model.domian.EmsQuestion;
import com.galmetra.android.defaults.ems.model.domian.OpenSyncResult;
import com.galmetra.android.defaults.ems.model.service.EmsService;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import stubserver.Store;

public class EmsServiceImpl implements EmsService {

	/** 考试定义（种子） */
	static class ExamDef {
		String examId, examName, paperId;
		long startTime, endTime;
		boolean autoRejoin;
		int maxJoinCount;
		double passScore;
	}

	/** 一份答卷：用户对某考试的一次作答 */
	static class Sheet {
		String examResultId, examId, userId;
		Map<String, String> answers;
		boolean submitted;
		double userScore;
	}

	private final Map<String, ExamDef> exams = new LinkedHashMap<String, ExamDef>();
	private final Map<String, EmsPaper> papers = new HashMap<String, EmsPaper>();
	private final Map<String, List<String>> userExams;
	private final List<Sheet> sheets = new ArrayList<Sheet>();

	public EmsServiceImpl() {
		JsonElement seed = Store.seed("ems");
		for (ExamDef def : Store.GSON.<List<ExamDef>>fromJson(seed.getAsJsonObject().get("exams"),
				new TypeToken<List<ExamDef>>() {}.getType())) {
			exams.put(def.examId, def);
		}
		for (EmsPaper paper : Store.GSON.<List<EmsPaper>>fromJson(seed.getAsJsonObject().get("papers"),
				new TypeToken<List<EmsPaper>>() {}.getType())) {
			papers.put(paper.getPaperId(), paper);
		}
		userExams = Store.GSON.fromJson(seed.getAsJsonObject().get("userExams"),
				new TypeToken<Map<String, List<String>>>() {}.getType());
		for (Sheet sheet : Store.GSON.<List<Sheet>>fromJson(seed.getAsJsonObject().get("sheets"),
				new TypeToken<List<Sheet>>() {}.getType())) {
			sheets.add(sheet);
			score(sheet);
		}
	}

	private List<Sheet> sheetsOf(String userId, String examId) {
		List<Sheet> list = new ArrayList<Sheet>();
		for (Sheet s : sheets) {
			if (s.userId.equals(userId) && s.examId.equals(examId)) {
				list.add(s);
			}
		}
		return list;
	}

	/** 用户的考试，状态由其答卷算出 */
	private EmsExam exam(String userId, ExamDef def) {
		EmsExam exam = new EmsExam();
		exam.setExamId(def.examId);
		exam.setUserId(userId);
		exam.setExamName(def.examName);
		exam.setStartTime(def.startTime);
		exam.setEndTime(def.endTime);
		exam.setAutoRejoin(def.autoRejoin);
		exam.setPassScore(def.passScore);
		List<Sheet> list = sheetsOf(userId, def.examId);
		exam.setRemainJoinCount(Math.max(0, def.maxJoinCount - list.size()));
		String status = "unjoined";
		for (Sheet s : list) {
			if (!s.submitted) {
				status = "join_unsubmit";
			} else {
				status = s.userScore >= def.passScore ? "passed" : "unpassed";
				exam.setUserScore(s.userScore);
			}
		}
		exam.setStatus(status);
		return exam;
	}

	private ExamDef def(String userId, String examId) {
		List<String> ids = userExams.get(userId);
		if (ids == null || !ids.contains(examId)) {
			throw Store.refuse("exam not found");
		}
		return exams.get(examId);
	}

	@Override
	public OpenSyncResult<EmsExam> loadExamsAfter(long time) {
		String userId = Store.userId();
		List<EmsExam> list = new ArrayList<EmsExam>();
		List<String> ids = userExams.get(userId);
		for (ExamDef def : exams.values()) {
			if (ids != null && ids.contains(def.examId) && def.startTime > time) {
				list.add(exam(userId, def));
			}
		}
		// 与本地一致：开始时间晚的在前
		java.util.Collections.sort(list, (a, b) -> Long.compare(b.getStartTime(), a.getStartTime()));
		OpenSyncResult<EmsExam> result = new OpenSyncResult<EmsExam>();
		result.setResults(list);
		return result;
	}

	@Override
	public List<EmsPaper> loadPapers(String examId) {
		String userId = Store.userId();
		ExamDef def = def(userId, examId);
		Sheet open = null;
		for (Sheet s : sheetsOf(userId, examId)) {
			if (!s.submitted) {
				open = s;
			}
		}
		if (open == null) {
			EmsExam exam = exam(userId, def);
			long now = System.currentTimeMillis();
			if (now < def.startTime || now > def.endTime) {
				throw Store.refuse("exam not open");
			}
			if (!"unjoined".equals(exam.getStatus())
					&& !(def.autoRejoin && exam.getRemainJoinCount() > 0 && !"passed".equals(exam.getStatus()))) {
				throw Store.refuse("exam cannot be taken again");
			}
			open = new Sheet();
			open.examResultId = "r-" + examId + "-" + userId + "-" + (sheetsOf(userId, examId).size() + 1);
			open.examId = examId;
			open.userId = userId;
			open.answers = new HashMap<String, String>();
			sheets.add(open);
		}
		List<EmsPaper> list = new ArrayList<EmsPaper>();
		list.add(paper(open, def));
		return list;
	}

	/** 答卷的试卷副本：未提交时不含正确答案，已提交时含答案和每题得分 */
	private EmsPaper paper(Sheet sheet, ExamDef def) {
		EmsPaper paper = Store.GSON.fromJson(Store.GSON.toJsonTree(papers.get(def.paperId)), EmsPaper.class);
		paper.setExamId(def.examId);
		paper.setExamResultId(sheet.examResultId);
		paper.setSubmitState(sheet.submitted ? "SUBMIT" : "UNSUBMIT");
		for (EmsQuestion q : paper.getQuestions()) {
			String given = sheet.answers == null ? null : sheet.answers.get(q.getQuestionId());
			q.setExamResultId(sheet.examResultId);
			if (sheet.submitted) {
				boolean right = keys(q.getAnswer()).equals(keys(given));
				q.setUserAnswer(given);
				q.setPassed(right);
				q.setUserScore(right ? q.getScore() : 0d);
			} else {
				q.setAnswer(null);
			}
		}
		if (sheet.submitted) {
			paper.setUserScore(sheet.userScore);
		}
		return paper;
	}

	private static TreeSet<String> keys(String answer) {
		TreeSet<String> set = new TreeSet<String>();
		for (String k : (answer == null ? "" : answer).split(",")) {
			if (!k.trim().isEmpty()) {
				set.add(k.trim().toUpperCase());
			}
		}
		return set;
	}

	/** 按试卷的正确答案给答卷评分并标为已提交 */
	private void score(Sheet sheet) {
		double total = 0;
		for (EmsQuestion q : papers.get(exams.get(sheet.examId).paperId).getQuestions()) {
			if (keys(q.getAnswer()).equals(keys(sheet.answers.get(q.getQuestionId())))) {
				total += q.getScore();
			}
		}
		sheet.userScore = total;
		sheet.submitted = true;
	}

	@Override
	public EmsPaper getLastPaper(String examId) {
		String userId = Store.userId();
		ExamDef def = def(userId, examId);
		Sheet last = null;
		for (Sheet s : sheetsOf(userId, examId)) {
			if (s.submitted) {
				last = s;
			}
		}
		return last == null ? null : paper(last, def);
	}

	@Override
	public List<EmsExamSubmitResult> batchSubmit(List<EmsPaper> papersToSubmit) {
		String userId = Store.userId();
		List<Sheet> found = new ArrayList<Sheet>();
		for (EmsPaper paper : papersToSubmit) {
			Sheet sheet = null;
			for (Sheet s : sheets) {
				if (s.examResultId.equals(paper.getExamResultId()) && s.userId.equals(userId)) {
					sheet = s;
				}
			}
			if (sheet == null) {
				throw Store.refuse("paper not found");
			}
			if (sheet.submitted) {
				throw Store.refuse("paper already submitted");
			}
			found.add(sheet);
		}
		List<EmsExamSubmitResult> results = new ArrayList<EmsExamSubmitResult>();
		for (int i = 0; i < found.size(); i++) {
			Sheet sheet = found.get(i);
			Map<String, String> answers = new HashMap<String, String>();
			List<EmsQuestion> questions = papersToSubmit.get(i).getQuestions();
			for (EmsQuestion q : questions == null ? new ArrayList<EmsQuestion>() : questions) {
				answers.put(q.getQuestionId(), q.getUserAnswer());
			}
			sheet.answers = answers;
			score(sheet);
			EmsExamSubmitResult result = new EmsExamSubmitResult();
			result.setExamResultId(sheet.examResultId);
			result.setExamId(sheet.examId);
			result.setResultCode("success");
			result.setUserScore(sheet.userScore);
			result.setPassed(sheet.userScore >= exams.get(sheet.examId).passScore);
			results.add(result);
		}
		return results;
	}
}

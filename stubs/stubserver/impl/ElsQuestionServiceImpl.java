// Stand-in for the course evaluation server (ElsQuestionService): one paper for every course from the "els_study" seed; submit checks and keeps the answers and moves the course record to its next step.
package stubserver.impl;

import com.galmetra.android.defaults.els.model.domain.CourseAnswerItem;
import com.galmetra.android.defaults.els.model.domain.CoursePaper;
import com.galmetra.android.defaults.els.model.domain.CoursePaperSubmitResult;
import com.galmetra.android.defaults.els.model.domain.CourseQuestion;
import com.galmetra.android.defaults.els.model.domain.ElsCourseInfo;
import com.galmetra.android.defaults.els.model.domain.ElsCourseStudyRecord;
import com.galmetra.android.defaults.els.model.enums.ElsStep;
import com.galmetra.android.defaults.els.model.service.ElsQuestionService;
import com.galmetra.android.defaults.els.model.service.ElsService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubserver.Store;

public class ElsQuestionServiceImpl implements ElsQuestionService {
	/** 各课程共用的评估试卷 */
	private final CoursePaper paper;
	/** 用户id/课程id -> 已提交的试卷（含答案与评分） */
	private final Map<String, CoursePaper> submitted = new HashMap<String, CoursePaper>();

	public ElsQuestionServiceImpl() {
		paper = Store.GSON.fromJson(Store.seed("els_study").getAsJsonObject().get("paper"), CoursePaper.class);
	}

	private CoursePaper paper(String courseId) {
		// 种子中没有的课程被拒绝
		Store.service(ElsService.class).getCourseById(courseId);
		paper.setCourseId(courseId);
		paper.setHasAnswers(false);
		return paper;
	}

	/** 已提交过的返回用户的答案与评分（只读），否则返回空白试卷 */
	@Override
	public synchronized CoursePaper loadEvaluatePaper(String courseId) {
		CoursePaper done = submitted.get(Store.userId() + "/" + courseId);
		return done != null ? done : paper(courseId);
	}

	/** 选择题必答；保存答案与评分，学习记录进入评估的下一步骤 */
	@Override
	public synchronized CoursePaperSubmitResult submitEvaluate(String courseId, Float score, List<CourseAnswerItem> answers) {
		String userId = Store.userId();
		CoursePaper paper = ElsSeed.copy(paper(courseId), CoursePaper.class);
		for (int i = 0; i < paper.getQuestions().size(); i++) {
			CourseQuestion question = paper.getQuestions().get(i);
			List<String> mine = new ArrayList<String>();
			for (CourseAnswerItem answer : answers == null ? new ArrayList<CourseAnswerItem>() : answers) {
				if (question.getQuestionId().equals(answer.getQuestionId()) && answer.getAnswer() != null
						&& answer.getAnswer().trim().length() > 0) {
					mine.add(answer.getAnswer());
				}
			}
			if (mine.isEmpty() && !CourseQuestion.TEXT.equals(question.getType())) {
				throw Store.refuse("question " + (i + 1) + " is not answered");
			}
			question.setUserAnswers(mine);
		}
		ElsService els = Store.service(ElsService.class);
		ElsCourseStudyRecord record = null;
		for (ElsCourseStudyRecord r : els.syncV2(new ArrayList<ElsCourseStudyRecord>(), null)) {
			if (courseId.equals(r.getCourseId())) {
				record = ElsSeed.copy(r, ElsCourseStudyRecord.class);
			}
		}
		if (record == null) {
			throw Store.refuse("course not chosen");
		}
		record.setCurrentStep(nextStep(els.getCourseById(courseId)));
		paper.setScore(score);
		paper.setHasAnswers(true);
		submitted.put(userId + "/" + courseId, paper);
		CoursePaperSubmitResult result = new CoursePaperSubmitResult();
		result.setSubmitSuccess(true);
		// 步骤前进的记录在合并时胜出
		result.setUpdatedStudyRecord(els.singleSyncV2(record, null));
		return result;
	}

	/** 评估之后的步骤：stepToNextMap 中配置的，否则 allSteps 中评估的下一个，没有时仍为评估 */
	static String nextStep(ElsCourseInfo course) {
		String evaluate = ElsStep.COURSE_EVALUATE.name();
		if (course.getStepToNextMap() != null && course.getStepToNextMap().get(evaluate) != null) {
			return course.getStepToNextMap().get(evaluate);
		}
		List<String> steps = Arrays.asList(course.getAllSteps() == null ? new String[0] : course.getAllSteps().split(","));
		int index = steps.indexOf(evaluate);
		return index >= 0 && index + 1 < steps.size() ? steps.get(index + 1) : evaluate;
	}
}

/*
 * Shows a course evaluation questionnaire, one question per ViewPager page, plus a rating bar, and
 * submits both for the course held in ElsDetailCtrl.course. Init only starts a background load of
 * the paper. The views are wired up after that load finishes, because the pager setup fills
 * questions, totalQuestion and ElsTestVariable.evaluateHasAnswers, which the buttons and rating
 * bar read. Answers live in the static map ElsTestConstants.evaluateAnswers, keyed by question id.
 * Submission runs in a background task and saves the returned study record locally. Every exit
 * path goes through closeThisActivity, which clears the evaluate cache.
 */
package com.galmetra.android.defaults.els.view.evaluate;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.galmetra.android.defaults.R;
import com.galmetra.android.defaults.els.ctrl.ElsSyncCtrl;
import com.galmetra.android.defaults.els.ctrl.detail.ElsDetailCtrl;
import com.galmetra.android.defaults.els.ctrl.evaluate.ElsEvaluateAdapter;
import com.galmetra.android.defaults.els.model.dao.ElsCourseDao;
import com.galmetra.android.defaults.els.model.domain.CourseAnswerItem;
import com.galmetra.android.defaults.els.model.domain.CoursePaper;
import com.galmetra.android.defaults.els.model.domain.CoursePaperSubmitResult;
import com.galmetra.android.defaults.els.model.domain.CourseQuestion;
import com.galmetra.android.defaults.els.model.domain.ElsCourseStudyRecord;
import com.galmetra.android.defaults.els.model.enums.ElsStep;
import com.galmetra.android.defaults.els.model.service.ElsQuestionService;
import com.galmetra.android.defaults.els.util.ElsDetailUtil;
import com.galmetra.android.defaults.els.util.test.ElsTestConstants;
import com.galmetra.android.defaults.els.util.test.ElsTestUtil;
import com.galmetra.android.defaults.els.util.test.ElsTestVariable;
import com.galmetra.android.defaults.mc.activity.ActivityUtils;
import com.galmetra.android.defaults.mc.activity.BaseActivity;
import com.galmetra.android.defaults.mc.async.ProgressAsyncTask;
import com.galmetra.android.defaults.mc.file.ImageCache;
import com.galmetra.android.defaults.util.DialogUtils;
import com.galmetra.android.mc.character.StringUtils;
import com.galmetra.android.mc.comp.button.TbcButton;
import com.galmetra.android.mc.comp.textview.TbcDrawableTextView;
import com.galmetra.android.mc.log.LoggerUtils;
import com.galmetra.android.mc.util.ResourcesUtils;
import com.galmetra.paas.sdk.core.ServiceManager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 课程评价界面Activity
 *
 */
public class ElsEvaluateActivity extends BaseActivity {
	
	/**
	 * Assigned only when the submit dialog is confirmed, just before the submit task starts;
	 * submitEvaluate reads its rating and finds null if the field was never set.
	 */
	public RatingBar bar;
	
	CoursePaper questionPaper;
	
	/**
	 * Set in initViewPager and never null afterwards; it is an empty list when the paper failed to
	 * load or had no questions.
	 */
	List<CourseQuestion> questions;
	
	private ViewPager viewPager;
	
	/**
	 * Zero-based index of the visible page, updated in onPageSelected; the previous, next and
	 * submit rules all compare against it.
	 */
	private int currentPosition = 0;
	
	/**
	 * Equals questions.size(). With zero questions the last index is -1, so position 0 never
	 * matches it and the next button keeps its next-question label.
	 */
	int totalQuestion = 0;
	
	/**
	 * Defaults to 5 and is replaced by the paper's score when present; it is shown only for an
	 * already answered evaluation.
	 */
	float ratingScore = 5;

	private Context mContext = this;

	private String mPageName = getClass().getName();
	
	@Override
	public void init() {
		super.init();
		setContentView(R.layout.els_evaluate);
		// Components are not built here; the load task's onPostExecute calls initComponent.
		initData();
	}
	
	private void initData() {
		String courseId = ElsDetailCtrl.course.getId();
		LoadEvaluatePaper loadPaper = new LoadEvaluatePaper(this);
		loadPaper.execute(courseId);
		
	}
	
	/**
	 * initViewPager must run before initRatingBar and initBottomBtn, since it sets
	 * evaluateHasAnswers and totalQuestion, which both of them read.
	 */
	private void initComponent() {
		initFinishBtn();
		initElsCourseInfo();
		initViewPager();
		initRatingBar();
		initBottomBtn();
	}

	private void initRatingBar() {
		// An answered evaluation shows the stored score and becomes read-only; otherwise the bar
		// keeps its layout default and stays editable.
		if (ElsTestVariable.evaluateHasAnswers) {
			RatingBar bar = (RatingBar) findViewById(R.id.els_evaluate_ratingbar);
			bar.setRating(ratingScore);
			bar.setIsIndicator(true);
		}
	}

	public void initFinishBtn() {
		TbcDrawableTextView returnBtn = (TbcDrawableTextView) findViewById(R.id.return_btn);
		returnBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// An unanswered evaluation asks for confirmation before leaving; onBackPressed
				// applies the same rule.
				if(!ElsTestVariable.evaluateHasAnswers){
					showExitDialog();
				}else {
					closeThisActivity();
				}
			}

		});
	}
	
	/**
	 * Sets the button state for the first page; later page changes repeat this logic in
	 * onPageSelected.
	 */
	private void initBottomBtn() {
		TbcButton preBtn = (TbcButton) findViewById(R.id.els_evaluate_pre_btn);
		TbcButton nextBtn = (TbcButton) findViewById(R.id.els_evaluate_next_btn);
		nextBtn.setVisibility(View.VISIBLE);
		
		if (currentPosition == 0) {
			preBtn.setVisibility(View.GONE);
		} else {
			preBtn.setVisibility(View.VISIBLE);
		}
		
		// For example, with 3 questions, position 2 turns next into the submit button; if the
		// paper was already answered it is hidden, leaving no submit control.
		if (currentPosition == totalQuestion - 1) {
			nextBtn.setText("提交");
			if (ElsTestVariable.evaluateHasAnswers) {
				nextBtn.setVisibility(View.GONE);
			}
		} else {
			nextBtn.setVisibility(View.VISIBLE);
			nextBtn.setText(ResourcesUtils.getString(R.string.ems_exam_next_question));
		}
		

		preBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The button is hidden at position 0, so it is only clickable from position 1
				// onward.
				viewPager.setCurrentItem(currentPosition - 1, true);
			}

		});

		nextBtn.setFocusableInTouchMode(true);
		nextBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				v.setFocusable(true);
				v.requestFocus();
				// 最后一题时提交评估，否则翻到下一题
				if (currentPosition == totalQuestion - 1) {
					DialogUtils.showConfirmDialog(ElsEvaluateActivity.this, new DialogUtils.Operation() {
						
						@Override
						public void positive() {
							// Captured on the UI thread so the background submitEvaluate can read
							// its rating.
							bar = (RatingBar) findViewById(R.id.els_evaluate_ratingbar);
							submitEvaluateSync submitEvaluate = new submitEvaluateSync(ElsEvaluateActivity.this);
							submitEvaluate.execute();
						}
						
						@Override
						public void negative() {
						}
					}, "提示", "确定提交对该课程的评估？");
				} else {
					// The page move triggers onPageSelected, which updates currentPosition and the
					// buttons.
					viewPager.setCurrentItem(currentPosition + 1, true);
				}
			}
		});

	}
	
	/**
	 * 提交评估
	 * @return 提示信息
	 */
	public String submitEvaluate() {
		// At a study rate of 100 the course is synced first, synchronously, on the submit task's
		// thread.
		if (ElsDetailCtrl.course.getStudyRate() == 100) {
			new ElsSyncCtrl().singleSync(ElsDetailCtrl.course.getId());
		}
		String msg = "";
		String courseId = ElsDetailCtrl.course.getId();
		
		// 未作答的题目补充空答案
		for (int i = 0; i < questions.size(); i++) {
			if (!ElsTestConstants.evaluateAnswers.containsKey(questions.get(i).getQuestionId())) {
				List<CourseAnswerItem> list = new ArrayList<CourseAnswerItem>();
				CourseAnswerItem answerItem = new CourseAnswerItem();
				answerItem.setQuestionId(questions.get(i).getQuestionId());
				answerItem.setAnswer("");
				list.add(answerItem);
				ElsTestConstants.evaluateAnswers.put(questions.get(i).getQuestionId(), list);
			}
		}
		
		List<CourseAnswerItem> newList = new ArrayList<CourseAnswerItem>();
		// Flattens every map entry into one list in the map's iteration order; entries for any
		// other keys already in the map are sent too.
		Iterator<Map.Entry<String, List<CourseAnswerItem>>> entries = ElsTestConstants.evaluateAnswers.entrySet().iterator();
		while (entries.hasNext()) {
			Map.Entry<String, List<CourseAnswerItem>> entry = entries.next();
			List<CourseAnswerItem> list = entry.getValue();
			newList.addAll(list);
		}
		
		// 提交评估，并更新学习记录
		CoursePaperSubmitResult result = null;
		try {
			ElsQuestionService service = ServiceManager.getService(ElsQuestionService.class);
			// Any exception from lookup or call is logged and leaves result null, which falls into
			// the failure branch.
			result = service.submitEvaluate(courseId, bar.getRating(), newList);
		} catch(Exception e) {
			LoggerUtils.error(e);
		}

		// A null result, a null flag or a false flag all give the failure message, and the screen
		// stays open for another try.
		if (result == null || result.getSubmitSuccess() == null || !result.getSubmitSuccess()) {
			msg = "提交失败";
		} else {
			ElsCourseDao dao = new ElsCourseDao();
			ElsCourseStudyRecord courseRecord = result.getUpdatedStudyRecord();
			// allSteps is comma-separated and matched exactly: "A,COURSE_EXAM" splits to
			// ["A","COURSE_EXAM"] and sets the step, while "A, COURSE_EXAM" yields " COURSE_EXAM"
			// and does not. A null value gives an empty list.
			String steps = ElsDetailCtrl.course.getAllSteps();
			String stringSteps[] = new String[0];
			if (steps != null) {
				stringSteps = steps.split(",");
			}
			List<String> stepList = Arrays.asList(stringSteps);
			if (stepList.contains(ElsStep.COURSE_EXAM.name())) {
				courseRecord.setCurrentStep(ElsStep.COURSE_EXAM.name());
			}
			// The record is stored locally and the in-memory course takes its step, so both agree.
			dao.replaceElsCourseStudyRecord(courseRecord);
			ElsDetailCtrl.course.setCurrentStep(courseRecord.getCurrentStep());
			msg = "提交成功";
			// The cache is cleared and the screen finished before the message returns; the toast
			// appears afterwards in onPostExecute.
			closeThisActivity();
		}
		return msg;		
	}
	
	/**
	 * Runs submitEvaluate off the UI thread and shows its result message as a short toast.
	 */
	public class submitEvaluateSync extends ProgressAsyncTask<Void, Void, String> {
		public submitEvaluateSync(Activity ac) {
			super(ac);
		}

		@Override
		protected String doInBackground(Void... voids) {
			return submitEvaluate();
		}
		
		@Override
		protected void onPostExecute(String msg) {
			ActivityUtils.showShortMessage(msg);
			super.onPostExecute(msg);
		}
	}
	
	/**
	 * Loads the paper for the course id in params[0]; a failure is logged and yields null.
	 */
	private class LoadEvaluatePaper extends ProgressAsyncTask<String, Void, CoursePaper>{
		public LoadEvaluatePaper(Activity ac) {
			super(ac);
		}

		@Override
		protected CoursePaper doInBackground(String... params) {
			CoursePaper coursePaper = null;
			try {
				ElsQuestionService service = ServiceManager.getService(ElsQuestionService.class);
				coursePaper = service.loadEvaluatePaper(params[0]);
			} catch (Exception e) {
				LoggerUtils.error("获取课程评估试题信息失败，接口为loadEvaluatePaper：", e);
			}
			return coursePaper;
		}
		
		@Override
		protected void onPostExecute(CoursePaper coursePaper) {
			super.onPostExecute(coursePaper);
			// On null, questionPaper and ratingScore keep their current values.
			if (coursePaper != null) {
				questionPaper = coursePaper;
				if (questionPaper.getScore() != null) {
					ratingScore = questionPaper.getScore();
				}
			}
			// Runs even when loading failed, giving an empty pager.
			initComponent();
		}
	}

	private void initViewPager() {
		viewPager = (ViewPager) findViewById(R.id.els_evaluate_question_container);
		if (questionPaper != null) {
			questions = questionPaper.getQuestions();
			// A null hasAnswers leaves the static flag at whatever value it already had.
			if (questionPaper.getHasAnswers() != null) {
				ElsTestVariable.evaluateHasAnswers = questionPaper.getHasAnswers();
			} 
		}
		if (questions == null) {
			questions = new ArrayList<CourseQuestion>();
		}
		totalQuestion = questions.size();
		ElsEvaluateAdapter adapter = new ElsEvaluateAdapter(this, questions);
		viewPager.setAdapter(adapter);
		// The listener keeps currentPosition and the button states in step with swipes and button
		// moves.
		viewPager.setOnPageChangeListener(new ViewPagerChangeListener());
	}

	class ViewPagerChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		/**
		 * Stores the new position, moves focus to the next button, then applies the same
		 * visibility and label rules as initBottomBtn.
		 */
		@Override
		public void onPageSelected(int position) {
			TbcButton preBtn = (TbcButton) findViewById(R.id.els_evaluate_pre_btn);
			TbcButton nextBtn = (TbcButton) findViewById(R.id.els_evaluate_next_btn);
			nextBtn.setFocusableInTouchMode(true);
			nextBtn.setFocusable(true);
			nextBtn.requestFocus();
			currentPosition = position;
			viewPager.setCurrentItem(position);
			
			nextBtn.setVisibility(View.VISIBLE);
			
			if (currentPosition == 0) {
				preBtn.setVisibility(View.GONE);
			} else {
				preBtn.setVisibility(View.VISIBLE);
			}

			if (currentPosition == totalQuestion - 1) {
				nextBtn.setText("提交");
				if (ElsTestVariable.evaluateHasAnswers) {
					nextBtn.setVisibility(View.GONE);
				}
			} else {
				nextBtn.setVisibility(View.VISIBLE);
				nextBtn.setText(ResourcesUtils.getString(R.string.ems_exam_next_question));
			}
			
		}
	}

	/**
	 * Fills the course header from ElsDetailCtrl.course. Values are passed as arguments to string
	 * templates; a blank teacher becomes an empty argument.
	 */
	private void initElsCourseInfo() {
		ImageView coverImageView = (ImageView) findViewById(R.id.els_course_cover);
		TextView nametTextView = (TextView) findViewById(R.id.els_course_name);
		TextView categraytTextView = (TextView) findViewById(R.id.els_course_categray);
		TextView teacherTextView = (TextView) findViewById(R.id.els_course_teacher);
		TextView periodTextView = (TextView) findViewById(R.id.els_course_study_period);
		TextView scoreTextView = (TextView) findViewById(R.id.els_course_study_score);
		TextView progressTextView = (TextView) findViewById(R.id.els_course_progress);
		TextView typeTextView = (TextView) findViewById(R.id.els_course_type);

		String courseImgUrl = ElsDetailCtrl.course.getCoverPath();
		Resources resources = getResources();
		int height = resources.getDimensionPixelSize(R.dimen.els_course_cover_hight);
		int width = resources.getDimensionPixelSize(R.dimen.els_course_cover_width);
		// The cover is requested at the pixel size of the dimension resources.
		ImageCache.loadImg(courseImgUrl, coverImageView, width, height);

		String courseName = ElsDetailCtrl.course.getCourseTitle();
		nametTextView.setText(courseName);

		String teacher = ElsDetailCtrl.course.getTeacher();
		if (StringUtils.isBlank(teacher)) {
			teacher = "";
		}
		String resource_teacher = resources.getString(R.string.els_course_teacher, teacher);
		teacherTextView.setText(resource_teacher);

		String categoryName = ElsDetailCtrl.course.getCategoryName();
		String resource_categray = resources.getString(R.string.els_course_type, categoryName);
		categraytTextView.setText(resource_categray);

		Double coursePeriod = ElsDetailCtrl.course.getCoursePeriod();
		Double score = ElsDetailCtrl.course.getScore();
		String periodText = resources.getString(R.string.els_course_item_period, coursePeriod);
		String scoreText = resources.getString(R.string.els_course_item_credit, score);

		periodTextView.setText(periodText);
		scoreTextView.setText(scoreText);

		String stepToGetScore = ElsDetailCtrl.course.getStepToGetScore();
		ElsDetailUtil.setStepToGetScore(progressTextView, stepToGetScore);
		
		String type = ElsDetailCtrl.course.getCourseStudyType();
		ElsDetailUtil.setCourseType(typeTextView, type);
	}

	
	public void showExitDialog(){
		DialogUtils.showConfirmDialog(this, new DialogUtils.Operation() {
			
			@Override
			public void positive() {
				closeThisActivity();
			}
			
			@Override
			public void negative() { }
		}, "提示", "确定退出课程评估吗？");
	}

	@Override
	public void onBackPressed() {
		if(!ElsTestVariable.evaluateHasAnswers){
			showExitDialog();
		}else {
			closeThisActivity();
		}
	}

	/**
	 * Clearing the evaluate cache before finishing keeps the static answer state from carrying
	 * into the next evaluation screen.
	 */
	private void closeThisActivity() {
		ElsTestUtil.clearElsEvaluateCache();
		finish();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The page start here pairs with the page end in onPause, under the class name.
		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(mContext); // 标记此 Activity
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(mContext); // 标记此 Activity
	}
}

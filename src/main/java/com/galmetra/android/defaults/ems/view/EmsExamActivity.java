/*
 * Runs one exam from loading to scoring. LoadTask finds the exam locally, syncing from the server
 * if it is absent, and uses canTake to choose between a paper to answer and the last submitted
 * paper. It then reads the questions, options and saved answers from EmsDao, and onPostExecute
 * builds a view for each question. Every change of choice calls saveAnswer, which writes to the
 * local store at once. SubmitTask sends an answer sheet built from the stored questions, resyncs
 * the exam on success, and locks the views. exam, paper, questions and takeMode are written by the
 * background tasks and read later on the UI thread.
 */
package com.galmetra.android.defaults.ems.view;

import android.os.AsyncTask;
import android.util.Pair;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.galmetra.android.defaults.R;
import com.galmetra.android.defaults.ems.ctrl.EmsOnlineCtrl;
import com.galmetra.android.defaults.ems.model.dao.EmsDao;
import com.galmetra.android.defaults.ems.model.domian.EmsExam;
import com.galmetra.android.defaults.ems.model.domian.EmsExamSubmitResult;
import com.galmetra.android.defaults.ems.model.domian.EmsPaper;
import com.galmetra.android.defaults.ems.model.domian.EmsQuestion;
import com.galmetra.android.defaults.ems.model.domian.EmsQuestionItem;
import com.galmetra.android.defaults.ems.model.domian.EmsUserAnswer;
import com.galmetra.android.defaults.ems.model.enums.ExamSubmitStatus;
import com.galmetra.android.defaults.ems.util.EmsUtil;
import com.galmetra.android.defaults.mc.activity.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 考试页面：考试信息、加载试卷、逐题作答（每次选择即保存到本地）、提交并显示成绩。
 * 可参加的考试加载作答的试卷，其它的加载上次提交的答卷（只读）。
 */
public class EmsExamActivity extends BaseActivity {
	/** Intent参数：考试id */
	public static final String EXAM_ID = "examId";

	private EmsDao emsDao = new EmsDao();
	private EmsOnlineCtrl onlineCtrl = new EmsOnlineCtrl();
	private String examId;
	private EmsExam exam;
	private EmsPaper paper;
	private List<EmsQuestion> questions = new ArrayList<EmsQuestion>();
	/**
	 * Options per question id, filled in the background by LoadTask and read on the UI thread by
	 * addQuestionView.
	 */
	private Map<String, List<EmsQuestionItem>> items = new HashMap<String, List<EmsQuestionItem>>();
	/** 是否作答（否则为查看上次提交的答卷） */
	private boolean takeMode;
	/**
	 * Set only after a successful submit; onDestroy uses it to skip recording an exit time.
	 */
	private boolean submitted;

	private TextView infoView;
	private TextView messageView;
	private TextView resultView;
	private LinearLayout questionsLayout;
	private Button submitBtn;

	@Override
	public void init() {
		setContentView(R.layout.ems_exam);
		initFinishBtn(R.id.ems_exam_back);
		examId = getIntent().getStringExtra(EXAM_ID);
		infoView = (TextView) findViewById(R.id.ems_exam_info);
		messageView = (TextView) findViewById(R.id.ems_exam_message);
		resultView = (TextView) findViewById(R.id.ems_exam_result);
		questionsLayout = (LinearLayout) findViewById(R.id.ems_exam_questions);
		submitBtn = (Button) findViewById(R.id.ems_exam_submit_btn);
		submitBtn.setVisibility(View.GONE);
		submitBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button stays disabled until SubmitTask finishes and is re-enabled only on
				// failure, which keeps one submit in flight.
				submitBtn.setEnabled(false);
				new SubmitTask().execute();
			}
		});
		messageView.setText(R.string.ems_exam_loading);
		new LoadTask().execute();
	}

	/**
	 * 未参加、已参加未提交，或未通过且允许重复参加并有剩余次数的考试可以作答
	 */
	static boolean canTake(EmsExam exam) {
		String status = exam.getStatus();
		return "unjoined".equals(status) || "join_unsubmit".equals(status)
				|| ("unpassed".equals(status) && Boolean.TRUE.equals(exam.getAutoRejoin())
						&& exam.getRemainJoinCount() != null && exam.getRemainJoinCount() > 0);
	}

	/** 加载考试和试卷，返回错误信息（成功为null） */
	private class LoadTask extends AsyncTask<Object, Object, String> {
		@Override
		protected String doInBackground(Object... params) {
			// A null examId skips both the lookup and the sync and ends with the not-found
			// message.
			exam = examId == null ? null : emsDao.getExam(examId);
			if (exam == null && examId != null) {
				// 本地没有时（如首页推广的考试）先同步
				onlineCtrl.syncExams();
				exam = emsDao.getExam(examId);
			}
			if (exam == null) {
				return getString(R.string.ems_exam_not_found);
			}
			takeMode = canTake(exam);
			// Pair.first carries the error text that is used when second, the paper, is null.
			Pair<String, EmsPaper> result = takeMode ? onlineCtrl.loadPaper(exam) : onlineCtrl.loadLastPaper(exam);
			paper = result.second;
			if (paper == null) {
				return getString(R.string.ems_paper_load_failed, result.first);
			}
			if (takeMode) {
				// Starting an attempt marks the exam join_unsubmit locally before any answer is
				// given, so canTake still allows it if the screen is reopened.
				exam.setStatus("join_unsubmit");
				emsDao.saveOrReplaceExam(exam);
			}
			// The order returned here sets the displayed numbering 1, 2, 3 and so on.
			questions = emsDao.getQuestions(paper.getExamResultId(), paper.getPaperId());
			for (EmsQuestion question : questions) {
				// getUserAnswer must return a record for each question, because its value is read
				// directly to restore earlier picks.
				items.put(question.getQuestionId(), emsDao.getQuestionItems(question.getQuestionId()));
				// 本地保存的答案
				question.setUserAnswer(emsDao.getUserAnswer(paper.getExamResultId(), question.getQuestionId()).getUserAnswer());
			}
			return null;
		}

		@Override
		protected void onPostExecute(String error) {
			// Runs before the error check, so the title and status show even when the paper failed
			// to load.
			showExamInfo();
			if (error != null) {
				messageView.setText(error);
				return;
			}
			messageView.setText("");
			for (int i = 0; i < questions.size(); i++) {
				addQuestionView(i + 1, questions.get(i));
			}
			if (takeMode) {
				submitBtn.setVisibility(View.VISIBLE);
			} else if (paper.getUserScore() != null) {
				resultView.setText(getString(R.string.ems_exam_score, EmsMyExamActivity.formatScore(paper.getUserScore())));
			}
		}
	}

	private void showExamInfo() {
		if (exam == null) {
			return;
		}
		((TextView) findViewById(R.id.ems_exam_title)).setText(exam.getExamName());
		infoView.setText(EmsMyExamActivity.getTimeText(this, exam) + "\n" + EmsMyExamActivity.getStatusText(this, exam));
	}

	/**
	 * 一道题：题干，单选为单选框组，多选为复选框；查看答卷时只读并显示得分
	 */
	private void addQuestionView(int number, final EmsQuestion question) {
		// Any type other than MULTIPLE is laid out as single choice.
		boolean multiple = "MULTIPLE".equals(question.getType());
		TextView title = new TextView(this);
		String text = getString(R.string.ems_question_title, number, question.getContent(),
				getString(multiple ? R.string.ems_question_multiple : R.string.ems_question_single),
				EmsMyExamActivity.formatScore(question.getScore()));
		// The per-question score is appended only when viewing a submitted paper.
		if (!takeMode) {
			text += "  " + getString(R.string.ems_exam_score, EmsMyExamActivity.formatScore(question.getUserScore()));
		}
		title.setText(text);
		questionsLayout.addView(title);
		// Wrapping the answer in commas makes the contains test below match whole keys. For the
		// answer "AB,C" the string is ",AB,C,", so AB and C are checked but A is not.
		String picked = "," + EmsUtil.getLocalAnswer(question) + ",";
		final List<CompoundButton> buttons = new ArrayList<CompoundButton>();
		// RadioGroup extends LinearLayout, so one variable holds either; the RadioGroup keeps
		// single-choice buttons exclusive.
		final LinearLayout group = multiple ? new LinearLayout(this) : new RadioGroup(this);
		group.setOrientation(LinearLayout.VERTICAL);
		List<EmsQuestionItem> questionItems = items.get(question.getQuestionId());
		for (EmsQuestionItem item : questionItems) {
			CompoundButton button = multiple ? new CheckBox(this) : new RadioButton(this);
			button.setText(item.getItemKey() + ". " + item.getContent());
			button.setTag(item.getItemKey());
			// A RadioGroup needs distinct ids on its buttons to keep only one checked;
			// View.generateViewId requires API 17.
			button.setId(View.generateViewId());
			group.addView(button);
			// The buttons are checked before the listener is attached below, so restoring a saved
			// answer does not trigger a save.
			button.setChecked(picked.contains("," + item.getItemKey() + ","));
			button.setEnabled(takeMode);
			buttons.add(button);
		}
		// Each call rebuilds the answer from all buttons in option order, so B and D checked gives
		// "B,D". Whatever order the change callbacks fire in, the last save matches the checked
		// buttons.
		CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				StringBuilder keys = new StringBuilder();
				for (CompoundButton b : buttons) {
					if (b.isChecked()) {
						keys.append(keys.length() > 0 ? "," : "").append(b.getTag());
					}
				}
				saveAnswer(question, keys.toString());
			}
		};
		for (CompoundButton button : buttons) {
			button.setOnCheckedChangeListener(listener);
		}
		questionsLayout.addView(group);
	}

	/**
	 * 保存用户选择的答案到本地
	 */
	private void saveAnswer(EmsQuestion question, String keys) {
		// The in-memory question is updated first because getLocalAnswer reads from it.
		question.setUserAnswer(keys);
		// The stored record is fetched and updated in place, keeping its other fields; this store
		// access runs on the UI thread.
		EmsUserAnswer answer = emsDao.getUserAnswer(paper.getExamResultId(), question.getQuestionId());
		answer.setUserAnswer(keys);
		answer.setLocalAnswer(EmsUtil.getLocalAnswer(question));
		emsDao.saveOrReplaceUserAnswer(answer);
	}

	/** 提交答卷，成功后同步考试以取得新的状态 */
	private class SubmitTask extends AsyncTask<Object, Object, EmsExamSubmitResult> {
		@Override
		protected EmsExamSubmitResult doInBackground(Object... params) {
			// A fresh EmsPaper carries only the ids, the SUBMIT state and the questions read from
			// the store, not the in-memory list.
			EmsPaper answerSheet = new EmsPaper();
			answerSheet.setExamResultId(paper.getExamResultId());
			answerSheet.setPaperId(paper.getPaperId());
			answerSheet.setExamId(paper.getExamId());
			answerSheet.setSubmitState(ExamSubmitStatus.SUBMIT.name());
			answerSheet.setQuestions(emsDao.getQuestions(paper.getExamResultId()));
			List<EmsPaper> papers = new ArrayList<EmsPaper>();
			papers.add(answerSheet);
			List<EmsExamSubmitResult> results = onlineCtrl.submitPapers(papers);
			// One paper is sent, so only the first result is used; a null or empty list counts as
			// failure.
			EmsExamSubmitResult result = results == null || results.isEmpty() ? null : results.get(0);
			if (result != null && "success".equals(result.getResultCode())) {
				onlineCtrl.syncExams();
				// If the exam is not found after syncing, the previous object is kept so
				// showExamInfo still has data.
				EmsExam synced = emsDao.getExam(examId);
				if (synced != null) {
					exam = synced;
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(EmsExamSubmitResult result) {
			if (result == null || !"success".equals(result.getResultCode())) {
				resultView.setText(R.string.ems_exam_submit_failed);
				submitBtn.setEnabled(true);
				return;
			}
			submitted = true;
			submitBtn.setVisibility(View.GONE);
			// Disables the option buttons inside each group; the title TextViews are not
			// LinearLayouts and are skipped.
			for (int i = 0; i < questionsLayout.getChildCount(); i++) {
				View group = questionsLayout.getChildAt(i);
				if (group instanceof LinearLayout) {
					for (int j = 0; j < ((LinearLayout) group).getChildCount(); j++) {
						((LinearLayout) group).getChildAt(j).setEnabled(false);
					}
				}
			}
			resultView.setText(getString(R.string.ems_exam_result, EmsMyExamActivity.formatScore(result.getUserScore()),
					getString(Boolean.TRUE.equals(result.getPassed()) ? R.string.ems_status_passed : R.string.ems_status_unpassed)));
			// Shows the exam state as refreshed by the resync in the background.
			showExamInfo();
		}
	}

	/**
	 * The exit time is recorded only for an unfinished attempt whose paper loaded, which implies
	 * the exam was loaded too; read-only and submitted visits leave the exam unchanged.
	 */
	@Override
	protected void onDestroy() {
		// 已参加未提交时记下退出考试的时间
		if (takeMode && !submitted && paper != null) {
			exam.setExitExamTime(System.currentTimeMillis());
			emsDao.saveOrReplaceExam(exam);
		}
		super.onDestroy();
	}
}

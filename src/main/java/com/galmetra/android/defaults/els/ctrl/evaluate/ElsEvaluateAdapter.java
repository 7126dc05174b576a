/*
 * Builds one pager page per evaluation question and keeps the user's answers in the shared map
 * ElsTestConstants.evaluateAnswers, keyed by question id. instantiateItem first takes any answers
 * already in that map and otherwise the question's submitted user answers. It then renders a text
 * box for text questions, or a list of radio buttons or check boxes for all other types. Each edit
 * or click rebuilds the whole answer list for that question and hands it to putAnswers, which
 * replaces the map entry or removes it when the list is empty. When
 * ElsTestVariable.evaluateHasAnswers is set, every control is disabled, so the page only shows
 * answers.
 */
package com.galmetra.android.defaults.els.ctrl.evaluate;

import android.support.v4.view.PagerAdapter;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.galmetra.android.defaults.R;
import com.galmetra.android.defaults.els.model.domain.CourseAnswerItem;
import com.galmetra.android.defaults.els.model.domain.CourseQuestion;
import com.galmetra.android.defaults.els.util.test.ElsTestConstants;
import com.galmetra.android.defaults.els.util.test.ElsTestVariable;
import com.galmetra.android.defaults.els.view.evaluate.ElsEvaluateActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 课程评估：每页一道题。作答记入 ElsTestConstants.evaluateAnswers（试题id -> 答案），
 * 选择题的答案为选项序号A、B、C…；已作答的试卷只读显示用户的答案。
 */
public class ElsEvaluateAdapter extends PagerAdapter {

	private ElsEvaluateActivity activity;
	private List<CourseQuestion> questions;

	public ElsEvaluateAdapter(ElsEvaluateActivity activity, List<CourseQuestion> questions) {
		this.activity = activity;
		this.questions = questions;
	}

	@Override
	public int getCount() {
		return questions.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		final CourseQuestion question = questions.get(position);
		View page = activity.getLayoutInflater().inflate(R.layout.els_evaluate_question_item, container, false);
		((TextView) page.findViewById(R.id.els_evaluate_question_content)).setText((position + 1) + ". " + question.getContent());
		LinearLayout optionsLayout = (LinearLayout) page.findViewById(R.id.els_evaluate_question_options);
		List<String> answers = getAnswers(question);
		// The flag is read when the page is built, so a page that already exists keeps the enabled
		// state it was built with.
		boolean editable = !ElsTestVariable.evaluateHasAnswers;
		// Any type other than TEXT gets the choice layout, including types that are neither TEXT
		// nor SINGLE; only SINGLE gets radio buttons.
		if (CourseQuestion.TEXT.equals(question.getType())) {
			EditText edit = new EditText(activity);
			edit.setText(answers.isEmpty() ? "" : answers.get(0));
			edit.setEnabled(editable);
			edit.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					List<String> text = new ArrayList<String>();
					// Whitespace-only input counts as no answer, so clearing the box passes an
					// empty list and putAnswers drops the question from the map.
					if (s.toString().trim().length() > 0) {
						text.add(s.toString().trim());
					}
					putAnswers(question, text);
				}
			});
			optionsLayout.addView(edit);
		} else {
			// The choice buttons go into a plain LinearLayout rather than a RadioGroup, so the
			// click listener below clears the other radio buttons itself.
			final boolean single = CourseQuestion.SINGLE.equals(question.getType());
			final List<CompoundButton> buttons = new ArrayList<CompoundButton>();
			// One listener serves every button on the page and gathers the tags of all checked
			// buttons in option order, so checking the first and third options stores [A, C].
			View.OnClickListener listener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					List<String> keys = new ArrayList<String>();
					for (CompoundButton button : buttons) {
						if (single && button != v) {
							button.setChecked(false);
						}
						if (button.isChecked()) {
							keys.add((String) button.getTag());
						}
					}
					putAnswers(question, keys);
				}
			};
			for (int i = 0; i < question.getOptions().size(); i++) {
				// Option keys are letters counted from 'A' by index: index 0 gives A and index 2
				// gives C. The key is the button tag, the stored answer and the value matched
				// against saved answers.
				String key = String.valueOf((char) ('A' + i));
				CompoundButton button = single ? new RadioButton(activity) : new CheckBox(activity);
				button.setText(key + ". " + question.getOptions().get(i));
				button.setTag(key);
				button.setChecked(answers.contains(key));
				button.setEnabled(editable);
				button.setOnClickListener(listener);
				buttons.add(button);
				optionsLayout.addView(button);
			}
		}
		// The page itself is added and returned, because isViewFromObject compares by identity and
		// destroyItem removes that same object.
		container.addView(page);
		return page;
	}

	/**
	 * 本次已作的答案，否则为已提交的答案
	 */
	private List<String> getAnswers(CourseQuestion question) {
		// A map entry from the current session hides the submitted answers completely, even if it
		// holds only one answer; when there is neither, the list is empty.
		List<String> answers = new ArrayList<String>();
		List<CourseAnswerItem> items = ElsTestConstants.evaluateAnswers.get(question.getQuestionId());
		if (items != null) {
			for (CourseAnswerItem item : items) {
				answers.add(item.getAnswer());
			}
		} else if (question.getUserAnswers() != null) {
			answers.addAll(question.getUserAnswers());
		}
		return answers;
	}

	/**
	 * An empty list removes the entry instead of storing it, so the map holds only answered
	 * questions; any other list replaces the entry whole, with one CourseAnswerItem per answer.
	 */
	private void putAnswers(CourseQuestion question, List<String> answers) {
		if (answers.isEmpty()) {
			ElsTestConstants.evaluateAnswers.remove(question.getQuestionId());
			return;
		}
		List<CourseAnswerItem> items = new ArrayList<CourseAnswerItem>();
		for (String answer : answers) {
			CourseAnswerItem item = new CourseAnswerItem();
			item.setQuestionId(question.getQuestionId());
			item.setAnswer(answer);
			items.add(item);
		}
		ElsTestConstants.evaluateAnswers.put(question.getQuestionId(), items);
	}
}

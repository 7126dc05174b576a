/*
 * Lists the exams stored locally with their name, date range and status, and opens an exam's
 * preparation page on tap. init shows the local list at once, then syncs exams in the background
 * and reloads from EmsDao when the sync ends; onRestart reloads again when the user comes back.
 * Each reload goes through showExams, which replaces the exams list that the adapter reads. It
 * also writes the remaining-exam count as the home reminder for ems_my_exam. The static text
 * helpers build each row's time and status lines.
 */
package com.galmetra.android.defaults.ems.view;

import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galmetra.android.defaults.R;
import com.galmetra.android.defaults.ems.ctrl.EmsOnlineCtrl;
import com.galmetra.android.defaults.ems.model.dao.EmsDao;
import com.galmetra.android.defaults.ems.model.domian.EmsExam;
import com.galmetra.android.defaults.ems.util.EmsUtil;
import com.galmetra.android.defaults.home.model.dao.AppDao;
import com.galmetra.android.defaults.home.util.AppCode;
import com.galmetra.android.defaults.mc.activity.BaseActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 我的考试：同步考试后列出本地考试及其状态，点击进入考试页面
 */
public class EmsMyExamActivity extends BaseActivity {

	private EmsDao emsDao = new EmsDao();
	/**
	 * showExams replaces this list rather than changing it. The adapter and the click listener
	 * both read the field, so they always see the latest list.
	 */
	private List<EmsExam> exams = new ArrayList<EmsExam>();
	private BaseAdapter adapter;
	private TextView emptyView;

	@Override
	public void init() {
		setContentView(R.layout.ems_my_exam);
		initFinishBtn(R.id.ems_my_exam_back);
		ListView listView = (ListView) findViewById(R.id.ems_my_exam_list);
		emptyView = (TextView) findViewById(R.id.ems_my_exam_empty);
		// The empty view also carries the sync-failure text that is set after a failed sync.
		listView.setEmptyView(emptyView);
		adapter = new ExamAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes the current exams list, which matches the rows because both
				// read the same field.
				new EmsUtil().openExamPrepareById(EmsMyExamActivity.this, exams.get(position).getExamId());
			}
		});
		// Local data is shown first so the list is not blank while the network sync runs.
		showExams();
		// 先显示本地考试，同步完成后刷新
		new AsyncTask<Object, Object, Boolean>() {
			@Override
			protected Boolean doInBackground(Object... params) {
				return new EmsOnlineCtrl().syncExams();
			}

			@Override
			protected void onPostExecute(Boolean result) {
				// A failed sync still reloads the local exams. The failure text only appears when
				// the list is empty, since it lives in the empty view.
				if (!result) {
					emptyView.setText(R.string.ems_sync_failed);
				}
				showExams();
			}
		}.execute();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		showExams();
	}

	/**
	 * 显示本地考试并更新首页的考试提醒数
	 */
	private void showExams() {
		exams = emsDao.getExams();
		adapter.notifyDataSetChanged();
		// Stores the count as a string under the enum name, the same key that AppDao.getMobileApps
		// joins onto the home tiles.
		AppDao.updateAppReminder(AppCode.ems_my_exam.name(), String.valueOf(emsDao.countRemainExams()));
	}

	/**
	 * 考试状态文字（含得分、上次退出时间）
	 */
	static String getStatusText(Context context, EmsExam exam) {
		// Known status codes map to localized labels, and any other value is appended as is, so a
		// null status appends "null". The score is added for every status except join_unsubmit.
		// The exit time is added only for join_unsubmit, so join_unsubmit with an exit time shows
		// the label plus a "yyyy-MM-dd HH:mm" time.
		String status = exam.getStatus();
		StringBuilder sb = new StringBuilder();
		if ("unjoined".equals(status)) {
			sb.append(context.getString(R.string.ems_status_unjoined));
		} else if ("join_unsubmit".equals(status)) {
			sb.append(context.getString(R.string.ems_status_join_unsubmit));
		} else if ("unpassed".equals(status)) {
			sb.append(context.getString(R.string.ems_status_unpassed));
		} else if ("passed".equals(status)) {
			sb.append(context.getString(R.string.ems_status_passed));
		} else {
			sb.append(status);
		}
		if (exam.getUserScore() != null && !"join_unsubmit".equals(status)) {
			sb.append("  ").append(context.getString(R.string.ems_exam_score, formatScore(exam.getUserScore())));
		}
		if ("join_unsubmit".equals(status) && exam.getExitExamTime() != null) {
			sb.append("  ").append(context.getString(R.string.ems_exam_exit_time,
					new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(exam.getExitExamTime()))));
		}
		return sb.toString();
	}

	/**
	 * Drops the fraction for whole scores: 85.0 gives "85", 85.5 gives "85.5", and null gives "0".
	 */
	static String formatScore(Double score) {
		return score == null ? "0" : score % 1 == 0 ? String.valueOf(score.intValue()) : String.valueOf(score);
	}

	/**
	 * 考试时间文字
	 */
	static String getTimeText(Context context, EmsExam exam) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		// A missing start or end time is passed as an empty string, so the template still formats.
		return context.getString(R.string.ems_exam_time,
				exam.getStartTime() == null ? "" : format.format(new Date(exam.getStartTime())),
				exam.getEndTime() == null ? "" : format.format(new Date(exam.getEndTime())));
	}

	private class ExamAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return exams.size();
		}

		@Override
		public Object getItem(int position) {
			return exams.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are just positions, because rows have no stable id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses the recycled row view when one is given and inflates a new one otherwise.
			// Every field is set each time, so text left from a recycled row is overwritten.
			View view = convertView != null ? convertView
					: LayoutInflater.from(EmsMyExamActivity.this).inflate(R.layout.ems_my_exam_item, parent, false);
			EmsExam exam = exams.get(position);
			((TextView) view.findViewById(R.id.ems_my_exam_item_name)).setText(exam.getExamName());
			((TextView) view.findViewById(R.id.ems_my_exam_item_time)).setText(getTimeText(EmsMyExamActivity.this, exam));
			((TextView) view.findViewById(R.id.ems_my_exam_item_status)).setText(getStatusText(EmsMyExamActivity.this, exam));
			return view;
		}
	}
}

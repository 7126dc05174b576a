/*
 * Searches micro courses by keyword and lists the matches; tapping one opens its synopsis page.
 * Each tap of the search button starts a background call to TmcService.searchMicroCourses with the
 * trimmed keyword. The result then updates the shared adapter and the empty-state text on the main
 * thread.
 */
package com.galmetra.android.defaults.tmc.view;

import android.os.AsyncTask;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galmetra.android.defaults.R;
import com.galmetra.android.defaults.mc.activity.BaseActivity;
import com.galmetra.android.defaults.tmc.ctrl.TmcCourseListAdapter;
import com.galmetra.android.defaults.tmc.model.domain.TimeMicroCourse;
import com.galmetra.android.defaults.tmc.model.service.TmcService;
import com.galmetra.android.mc.log.LoggerUtils;
import com.galmetra.paas.sdk.core.ServiceManager;

import java.util.List;

/**
 * 选课中心搜索：按关键字找微课，点击进入简介页
 */
public class TmcCourseSearchActivity extends BaseActivity {

	private TmcCourseListAdapter adapter;
	/**
	 * Shared by both outcomes: shows either the connection-failure text or the no-results text.
	 */
	private TextView emptyView;

	@Override
	public void init() {
		super.init();
		setContentView(R.layout.tmc_course_search);
		initFinishBtn(R.id.return_btn);
		final EditText keyEt = (EditText) findViewById(R.id.tmc_search_key);
		ListView listView = (ListView) findViewById(R.id.tmc_search_list);
		emptyView = (TextView) findViewById(R.id.tmc_search_empty);
		adapter = new TmcCourseListAdapter(this, false);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				TmcCourseListAdapter.openSynopsis(TmcCourseSearchActivity.this, adapter.getItem(position), false);
			}
		});
		findViewById(R.id.tmc_search_btn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// An empty keyword is still sent; the service decides what it matches.
				search(keyEt.getText().toString().trim());
			}
		});
	}

	private void search(final String key) {
		new AsyncTask<Void, Void, List<TimeMicroCourse>>() {

			@Override
			protected List<TimeMicroCourse> doInBackground(Void... params) {
				try {
					// Overlapping searches run independently, so whichever finishes last sets the
					// list.
					return ServiceManager.getService(TmcService.class).searchMicroCourses(key);
				}
				catch (Exception e) {
					LoggerUtils.error("接口为：searchMicroCourses", e);
					return null;
				}
			}

			@Override
			protected void onPostExecute(List<TimeMicroCourse> courses) {
				// On failure the previous results stay in the adapter, and only the failure text
				// is shown.
				if (courses == null) {
					emptyView.setText(R.string.link_failed);
					emptyView.setVisibility(View.VISIBLE);
					return;
				}
				adapter.setCourses(courses);
				emptyView.setText(R.string.tmc_search_none);
				// A non-null but empty result, as for an unmatched keyword, shows the no-results
				// text; any match hides it.
				emptyView.setVisibility(courses.isEmpty() ? View.VISIBLE : View.GONE);
			}
		}.execute();
	}
}

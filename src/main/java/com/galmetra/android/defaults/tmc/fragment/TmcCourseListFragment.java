/*
 * Base class for the course-list tabs. Subclasses supply the loading call, the click action and
 * whether rows show an intro button. onCreateView builds the list, the empty view and the adapter.
 * Each onResume starts a background load: a result replaces the adapter's courses, and a failure
 * turns the empty view's text into a link-failure message.
 */
package com.galmetra.android.defaults.tmc.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.galmetra.android.defaults.R;
import com.galmetra.android.defaults.tmc.ctrl.TmcCourseListAdapter;
import com.galmetra.android.defaults.tmc.model.domain.TimeMicroCourse;
import com.galmetra.android.defaults.tmc.model.service.TmcService;
import com.galmetra.android.mc.log.LoggerUtils;
import com.galmetra.paas.sdk.core.ServiceManager;

import java.util.List;

/**
 * 选课中心两个 tab 共用的微课列表：每次显示时从服务端重新加载。
 */
public abstract class TmcCourseListFragment extends Fragment {

	protected TmcCourseListAdapter adapter;
	private TextView emptyView;

	/** 从服务端取本 tab 的微课 */
	protected abstract List<TimeMicroCourse> loadCourses(TmcService service);

	/** 点击一门微课 */
	protected abstract void openCourse(TimeMicroCourse course);

	/** 行上是否显示【简介】按钮 */
	protected abstract boolean showIntro();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.tmc_course_list, container, false);
		ListView listView = (ListView) view.findViewById(R.id.tmc_course_list);
		emptyView = (TextView) view.findViewById(R.id.tmc_course_list_empty);
		// The ListView shows this TextView while the adapter has no rows, so its failure or
		// no-course text is seen only then.
		listView.setEmptyView(emptyView);
		// showIntro is read once here and stays fixed for the life of this view.
		adapter = new TmcCourseListAdapter(getActivity(), showIntro());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// No header views are added to the list, so the clicked position indexes the
				// adapter directly.
				openCourse(adapter.getItem(position));
			}
		});
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so coming back from a course screen reloads the list.
		new AsyncTask<Void, Void, List<TimeMicroCourse>>() {

			@Override
			protected List<TimeMicroCourse> doInBackground(Void... params) {
				try {
					return loadCourses(ServiceManager.getService(TmcService.class));
				}
				catch (Exception e) {
					LoggerUtils.error("加载微课列表失败", e);
					return null;
				}
			}

			@Override
			protected void onPostExecute(List<TimeMicroCourse> courses) {
				// Skips all updates if the fragment was detached while the load was running.
				if (!isAdded()) {
					return;
				}
				// On failure the old list stays and only the empty text changes, so the message is
				// seen only when that list is empty.
				if (courses == null) {
					emptyView.setText(R.string.link_failed);
				}
				else {
					// The text is set before the courses, so an empty result shows the no-courses
					// message.
					emptyView.setText(R.string.tmc_course_list_empty);
					adapter.setCourses(courses);
				}
			}
		}.execute();
	}
}

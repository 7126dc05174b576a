/*
 * Lists the courses of one topic. The Intent supplies the topic name for the title and the topic
 * id for loading. An AsyncTask fetches the courses from HomeService and appends them to the
 * courses list that TopicCourseAdapter reads. Tapping a row hands the course id to
 * ElsCourseTopicJsInterface, which loads the course and opens its detail screen.
 */
package com.galmetra.android.defaults.els.view.topic;

import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galmetra.android.defaults.R;
import com.galmetra.android.defaults.els.model.domain.ElsCourse;
import com.galmetra.android.defaults.els.util.topic.ElsCourseTopicJsInterface;
import com.galmetra.android.defaults.home.model.service.HomeService;
import com.galmetra.android.defaults.mc.activity.BaseActivity;
import com.galmetra.android.defaults.mc.file.ImageCache;
import com.galmetra.android.mc.log.LoggerUtils;
import com.galmetra.paas.sdk.core.ServiceManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 课程专题：专题（elscoursetopicid）的课程列表，点击打开课程详情
 */
public class ElsCourseTopicPopularizeActivity extends BaseActivity {

	/**
	 * Backs the adapter; it changes only in onPostExecute on the UI thread, followed by
	 * notifyDataSetChanged.
	 */
	List<ElsCourse> courses = new ArrayList<ElsCourse>();
	ListView listView;

	@Override
	public void init() {
		setContentView(R.layout.home_topic);
		initFinishBtn(R.id.home_topic_back_btn);
		((TextView) findViewById(R.id.home_topic_title)).setText(getIntent().getStringExtra("elscoursetopicname"));
		listView = (ListView) findViewById(R.id.home_topic_list);
		// The empty view shows while the list is empty, including during loading, and later
		// carries the failure text.
		listView.setEmptyView(findViewById(R.id.home_topic_empty));
		final BaseAdapter adapter = new TopicCourseAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes courses directly because the adapter maps rows to it one to
				// one.
				new ElsCourseTopicJsInterface(ElsCourseTopicPopularizeActivity.this).goToElsDetailPage(courses.get(position).getId());
			}
		});
		final String topicId = getIntent().getStringExtra("elscoursetopicid");
		new AsyncTask<Void, Void, List<ElsCourse>>() {
			@Override
			protected List<ElsCourse> doInBackground(Void... params) {
				try {
					return ServiceManager.getService(HomeService.class).loadTopicCourses(topicId);
				} catch (Exception e) {
					LoggerUtils.error("获取专题课程失败,接口为:loadTopicCourses", e);
					return null;
				}
			}

			@Override
			protected void onPostExecute(List<ElsCourse> result) {
				// On failure the empty view's text becomes the link-failed message and the list
				// stays empty.
				if (result == null) {
					((TextView) findViewById(R.id.home_topic_empty)).setText(R.string.link_failed);
				} else {
					courses.addAll(result);
				}
				adapter.notifyDataSetChanged();
			}
		}.execute();
	}

	class TopicCourseAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return courses.size();
		}

		@Override
		public Object getItem(int position) {
			return courses.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the id; the ids are not stable across data changes.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Rows are recycled, and both the title and the cover are set on every call so a
				// reused row shows the current course.
				convertView = getLayoutInflater().inflate(R.layout.home_topic_item, parent, false);
			}
			ElsCourse course = courses.get(position);
			((TextView) convertView.findViewById(R.id.home_topic_item_title)).setText(course.getCourseTitle());
			ImageCache.loadImg(course.getCoverPath(), (ImageView) convertView.findViewById(R.id.home_topic_item_cover), R.drawable.els_cover_default_img);
			return convertView;
		}
	}
}

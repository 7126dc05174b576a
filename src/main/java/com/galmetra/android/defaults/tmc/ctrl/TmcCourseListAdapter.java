/*
 * Backs a micro-course list with one row per course, showing its title. When showIntro was set at
 * construction, each row also has an intro button. setCourses swaps in a new list and refreshes
 * the view. openSynopsis starts the synopsis screen with the course and a summary flag; the intro
 * button uses it and other callers can too.
 */
package com.galmetra.android.defaults.tmc.ctrl;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galmetra.android.defaults.R;
import com.galmetra.android.defaults.tmc.model.domain.TimeMicroCourse;
import com.galmetra.android.defaults.tmc.util.TmcConstants;
import com.galmetra.android.defaults.tmc.view.TmcCourseSynopsisActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 微课列表（可选课程、进入学习、搜索结果）；showIntro 时每行有【简介】按钮。
 */
public class TmcCourseListAdapter extends BaseAdapter {

	private Activity activity;
	private boolean showIntro;
	/**
	 * Starts empty, so getCount is 0 before the first setCourses. setCourses keeps the list it is
	 * given rather than copying it, and that list must be non-null.
	 */
	private List<TimeMicroCourse> courses = new ArrayList<TimeMicroCourse>();

	public TmcCourseListAdapter(Activity activity, boolean showIntro) {
		this.activity = activity;
		this.showIntro = showIntro;
	}

	public void setCourses(List<TimeMicroCourse> courses) {
		this.courses = courses;
		notifyDataSetChanged();
	}

	/**
	 * 打开微课简介页；summary 为 true 时隐藏【选课并进入】
	 */
	public static void openSynopsis(Activity activity, TimeMicroCourse course, boolean summary) {
		Intent intent = new Intent(activity, TmcCourseSynopsisActivity.class);
		// The course travels as an Intent extra, so TimeMicroCourse is Serializable or Parcelable.
		intent.putExtra("TimeMicroCourse", course);
		intent.putExtra(TmcConstants.COURSE_SUMMARY, summary);
		activity.startActivity(intent);
	}

	@Override
	public int getCount() {
		return courses.size();
	}

	@Override
	public TimeMicroCourse getItem(int position) {
		return courses.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused when one is given. The title, visibility and listener are all
		// set again below, so a reused row shows only the current course.
		View view = convertView != null ? convertView : activity.getLayoutInflater().inflate(R.layout.tmc_course_item, parent, false);
		final TimeMicroCourse course = courses.get(position);
		((TextView) view.findViewById(R.id.tmc_course_item_title)).setText(course.getCourseTitle());
		View intro = view.findViewById(R.id.tmc_course_item_intro);
		intro.setVisibility(showIntro ? View.VISIBLE : View.GONE);
		// The listener captures this row's course and replaces any listener left on a reused view.
		intro.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opened from the list, the synopsis is always in summary mode.
				openSynopsis(activity, course, true);
			}
		});
		return view;
	}
}

/*
 * Two-level browser in one screen: a category list and a course list share the layout, and one is
 * hidden while the other shows. init wires the click handlers and loads categories in an
 * AsyncTask. Tapping a category hides the category list and fills the course list through an
 * AllCoursesAdapter for that category id. Tapping a course checks it and opens the detail screen.
 * Back steps from courses to categories before finishing. The categories field must stay aligned
 * with the names shown, because clicks look it up by position.
 */
package com.galmetra.android.defaults.els.view.category;

import android.os.AsyncTask;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galmetra.android.defaults.R;
import com.galmetra.android.defaults.els.ctrl.ElsSyncCtrl;
import com.galmetra.android.defaults.els.ctrl.detail.ElsDetailCtrl;
import com.galmetra.android.defaults.els.ctrl.index.AllCoursesAdapter;
import com.galmetra.android.defaults.els.model.domain.ElsCourse;
import com.galmetra.android.defaults.els.model.domain.ElsCourseCategory;
import com.galmetra.android.defaults.els.model.domain.ElsScoInfo;
import com.galmetra.android.defaults.els.model.service.AllCoursesService;
import com.galmetra.android.defaults.els.util.ElsUtils;
import com.galmetra.android.defaults.els.view.detail.ElsDetailActivity;
import com.galmetra.android.defaults.mc.activity.ActivityUtils;
import com.galmetra.android.defaults.mc.comp.listview.TbcListView;
import com.galmetra.android.defaults.util.AbsListViewBaseActivity;
import com.galmetra.android.defaults.util.Utils;
import com.galmetra.android.mc.comp.dialog.TbcProgressBar;
import com.galmetra.android.mc.log.LoggerUtils;
import com.galmetra.paas.sdk.core.ServiceManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 课程分类：先列出服务端的分类，点击分类后列出该分类的课程，点击课程打开课程详情
 */
public class ElsCategoryPreActivity extends AbsListViewBaseActivity {
	private ListView categoryList;
	private AllCoursesAdapter coursesAdapter;
	/**
	 * Holds the loaded categories in the same order as the rows of the name adapter, so a click
	 * position indexes it directly; it stays empty until loading succeeds.
	 */
	private List<ElsCourseCategory> categories = new ArrayList<ElsCourseCategory>();

	@Override
	public void init() {
		setContentView(R.layout.els_category_pre);
		categoryList = (ListView) findViewById(R.id.els_category_list);
		// listView is an inherited field that serves here as the course list.
		listView = (TbcListView) findViewById(R.id.els_category_course_list);
		findViewById(R.id.els_category_return_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		categoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				showCourses(categories.get(position));
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The item is taken from the parent view and type-checked, so any row that is not
				// an ElsCourse is ignored.
				Object item = parent.getItemAtPosition(position);
				if (item instanceof ElsCourse) {
					openCourse((ElsCourse) item);
				}
			}
		});
		// The progress bar appears only when the launching Intent sets showProgressBar; without
		// that extra it defaults to false.
		loadCategories(getIntent().getBooleanExtra("showProgressBar", false));
	}

	private void loadCategories(boolean showProgressBar) {
		// This is null when no bar is requested, which is why onPostExecute null-checks it before
		// dismissing.
		final TbcProgressBar progressBar = showProgressBar ? Utils.getProgressBar(this) : null;
		new AsyncTask<Void, Void, List<ElsCourseCategory>>() {
			@Override
			protected List<ElsCourseCategory> doInBackground(Void... params) {
				try {
					return ServiceManager.getService(AllCoursesService.class).loadCategories();
				} catch (Exception e) {
					LoggerUtils.error("获取课程分类出错：接口为loadCategories", e);
					// null marks a failure; an empty list counts as success and shows an empty
					// category list.
					return null;
				}
			}

			@Override
			protected void onPostExecute(List<ElsCourseCategory> result) {
				if (progressBar != null) {
					progressBar.dismiss();
				}
				if (result == null) {
					ActivityUtils.showShortMessage(R.string.els_category_load_failed);
					return;
				}
				// categories is replaced on the UI thread before the new adapter is set, so
				// positions keep matching the rows.
				categories = result;
				List<String> names = new ArrayList<String>();
				for (ElsCourseCategory category : result) {
					names.add(category.getName());
				}
				categoryList.setAdapter(new ArrayAdapter<String>(ElsCategoryPreActivity.this,
						android.R.layout.simple_list_item_1, names));
			}
		}.execute();
	}

	private void showCourses(ElsCourseCategory category) {
		((TextView) findViewById(R.id.els_category_title)).setText(category.getName());
		categoryList.setVisibility(View.GONE);
		listView.setVisibility(View.VISIBLE);
		// Each category tap creates a fresh adapter bound to that category id, and
		// updateData(true) triggers its load.
		coursesAdapter = new AllCoursesAdapter(listView, imageLoader, category.getId());
		listView.setAdapter(coursesAdapter);
		coursesAdapter.updateData(true);
	}

	/**
	 * 与全部课程相同：无章节的课程受限，已选课程从本地重新载入
	 */
	private void openCourse(ElsCourse course) {
		// A course whose SCO list is null or empty is reported as restricted and is not opened;
		// this check runs before the type-support check.
		List<ElsScoInfo> scos = new ElsSyncCtrl().getFinalScoList(course);
		if (scos == null || scos.isEmpty()) {
			ActivityUtils.showShortMessage("该课程受限");
			return;
		}
		if (!ElsUtils.isSupportCourse(course)) {
			ActivityUtils.showShortMessage("暂不支持该类型的课程");
			return;
		}
		// The tapped course goes into the static field first; for a chosen course initCourse is
		// then called on the UI thread to reload it locally.
		ElsDetailCtrl.course = course;
		if (new ElsDetailCtrl().checkCourseChoiced(course.getId())) {
			new ElsDetailCtrl().initCourse(course.getId());
		}
		startActivity(ElsDetailActivity.class);
	}

	/**
	 * Which level is showing is known only from the course list's visibility. Going back from
	 * courses restores the category list and the default title without reloading.
	 */
	@Override
	public void onBackPressed() {
		// 在课程列表时返回分类列表
		if (listView.getVisibility() == View.VISIBLE) {
			listView.setVisibility(View.GONE);
			categoryList.setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.els_category_title)).setText(R.string.els_category_title);
		} else {
			finish();
		}
	}
}

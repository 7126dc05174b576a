package com.galmetra.android.defaults.els.view.index;

import static com.galmetra.android.defaults.els.ElsTestSupport.clickItem;
import static com.galmetra.android.defaults.els.ElsTestSupport.items;
import static com.galmetra.android.defaults.els.ElsTestSupport.started;
import static com.galmetra.android.defaults.els.ElsTestSupport.waitFor;
import static com.galmetra.android.defaults.els.ElsTestSupport.waitForItems;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.galmetra.android.defaults.IndexActivity;
import com.galmetra.android.defaults.R;
import com.galmetra.android.defaults.ServerTestSupport;
import com.galmetra.android.defaults.els.ctrl.ElsSyncCtrl;
import com.galmetra.android.defaults.els.ctrl.detail.ElsDetailCtrl;
import com.galmetra.android.defaults.els.model.domain.ElsCourse;
import com.galmetra.android.defaults.els.model.domain.ElsCourseSearchKey;
import com.galmetra.android.defaults.els.view.category.ElsCategoryPreActivity;
import com.galmetra.android.defaults.els.view.detail.ElsDetailActivity;
import com.galmetra.android.defaults.mc.comp.listview.TbcListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * J7 课程首页、J8 全部课程与分类、J9 我的课程、J10 搜索我的课程
 */
@RunWith(RobolectricTestRunner.class)
public class ElsIndexJobTest {

	@Before
	public void setUp() {
		ServerTestSupport.loginAs("student1");
	}

	@Test
	public void coursesTileOpensIndexOnMyCoursesAndRadiosSwitchTabs() throws Exception {
		IndexActivity home = Robolectric.buildActivity(IndexActivity.class).setup().get();
		final GridView grid = (GridView) home.findViewById(R.id.home_app_gv);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return grid.getAdapter() != null && grid.getAdapter().getCount() > 0;
			}
		});
		grid.performItemClick(null, 0, 0);
		Intent intent = started(home, ElsIndexActivity.class);
		ElsIndexActivity index = Robolectric.buildActivity(ElsIndexActivity.class, intent).setup().get();
		assertEquals("tab_tag_my", index.getTabHost().getCurrentTabTag());
		index.findViewById(R.id.radio_button1).performClick();
		assertEquals("tab_tag_all", index.getTabHost().getCurrentTabTag());
		index.findViewById(R.id.radio_button3).performClick();
		assertEquals("tab_tag_more", index.getTabHost().getCurrentTabTag());
		index.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(index.isFinishing());
	}

	@Test
	public void allCoursesPageReloadRestrictedDetailAndCategory() throws Exception {
		AllCoursesActivity all = Robolectric.buildActivity(AllCoursesActivity.class).setup().get();
		TbcListView list = (TbcListView) all.findViewById(R.id.all_courses_list);
		waitForItems(list, 10);
		// 底部"加载更多"取下一页，最后一页后去掉底部
		list.footerView.performClick();
		waitForItems(list, 12);
		assertEquals(0, list.getFooterViewsCount());
		// 下拉刷新从第1页重新加载
		list.getOnStateChangeListener().stateChanged(list, TbcListView.State.LOADING);
		waitForItems(list, 10);
		// c5 没有章节：受限
		clickItem(list, 4);
		assertEquals("该课程受限", ShadowToast.getTextOfLatestToast());
		clickItem(list, 0);
		started(all, ElsDetailActivity.class);
		assertEquals("c1", ElsDetailCtrl.course.getId());

		all.findViewById(R.id.all_courses_category_btn).performClick();
		Intent intent = started(all, ElsCategoryPreActivity.class);
		ElsCategoryPreActivity category = Robolectric.buildActivity(ElsCategoryPreActivity.class, intent).setup().get();
		ListView categories = (ListView) category.findViewById(R.id.els_category_list);
		waitForItems(categories, 3);
		clickItem(categories, 1);
		TbcListView courses = (TbcListView) category.findViewById(R.id.els_category_course_list);
		waitForItems(courses, 9);
		clickItem(courses, 0);
		started(category, ElsDetailActivity.class);
		assertEquals("c2", ElsDetailCtrl.course.getId());
	}

	@Test
	public void myCoursesSyncThenFilterByStateAndOpenDetail() throws Exception {
		MyCoursesActivity my = Robolectric.buildActivity(MyCoursesActivity.class).setup().get();
		TbcListView list = (TbcListView) my.findViewById(R.id.my_courses_list);
		waitForItems(list, 1);
		assertEquals("c1", ((ElsCourse) items(list).get(0)).getId());
		my.findViewById(R.id.els_my_course_completed).performClick();
		waitFor(titleIs(list, "项目管理实务"));
		clickItem(list, 0);
		started(my, ElsDetailActivity.class);
		assertEquals("c3", ElsDetailCtrl.course.getId());
	}

	@Test
	public void searchMyCoursesKeepsHistoryForReuseDeleteAndClear() throws Exception {
		new ElsSyncCtrl().syncCourseAndRecord();
		CourseSearchActivity search = Robolectric.buildActivity(CourseSearchActivity.class).setup().get();
		View empty = search.findViewById(R.id.course_search_history_key_empty);
		assertEquals(View.VISIBLE, empty.getVisibility());
		search.findViewById(R.id.course_search_right_scope).performClick();
		for (String key : new String[] { "项目", "Java" }) {
			((TextView) search.findViewById(R.id.search_edit)).setText(key);
			search.findViewById(R.id.course_search_btn).performClick();
		}
		TbcListView result = (TbcListView) search.findViewById(R.id.courses_search_result_list);
		waitFor(titleIs(result, "Java编程入门"));
		// 回到搜索记录：最近的在前，点击记录再次搜索
		search.findViewById(R.id.course_search_right_scope).performClick();
		ListView history = (ListView) search.findViewById(R.id.courses_search_list);
		List<Object> keys = items(history);
		assertEquals(2, keys.size());
		assertEquals("Java", ((ElsCourseSearchKey) keys.get(0)).getName());
		clickItem(history, 1);
		waitFor(titleIs(result, "项目管理实务"));
		// 删除一条，再清空
		search.findViewById(R.id.course_search_right_scope).performClick();
		history.getAdapter().getView(history.getHeaderViewsCount(), null, history)
				.findViewById(R.id.course_search_history_key_delete).performClick();
		assertEquals(1, items(history).size());
		history.getAdapter().getView(history.getHeaderViewsCount() + 1, null, history)
				.findViewById(R.id.course_search_history_key_clear).performClick();
		assertEquals(View.VISIBLE, empty.getVisibility());
	}

	private static Callable<Boolean> titleIs(final ListView list, final String title) {
		return new Callable<Boolean>() {
			public Boolean call() {
				List<Object> items = items(list);
				return items.size() == 1 && title.equals(((ElsCourse) items.get(0)).getCourseTitle());
			}
		};
	}
}

/*
 * Tests the course index, reached from the home grid's first tile. setUp and openIndex log in,
 * open the index and wait until my courses have synced. Each test then moves through the radio
 * buttons into all courses with paging, refresh and categories, my courses with the studying and
 * completed filters, and search with its history. The index field always holds the page from the
 * latest openIndex, and a repeat call replaces it after a new login.
 */
package com.galmetra.android.defaults.els.view.index;

import static com.galmetra.android.defaults.els.ElsTestSupport.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.galmetra.android.defaults.IndexActivity;
import com.galmetra.android.defaults.R;
import com.galmetra.android.defaults.ServerTestSupport;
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

/**
 * 课程首页（首页的课程图标打开，我的课程在前）、全部课程与分类、我的课程、搜索：经课程首页的单选按钮进入
 */
@RunWith(RobolectricTestRunner.class)
public class ElsIndexJobTest {
	/**
	 * Set by openIndex and replaced on each call.
	 */
	ElsIndexActivity index;

	@Before
	public void setUp() throws Exception {
		openIndex("student1");
	}

	/** 登录后从首页的课程图标打开课程首页 */
	private void openIndex(String loginName) throws Exception {
		ServerTestSupport.loginAs(loginName);
		IndexActivity home = Robolectric.buildActivity(IndexActivity.class).setup().get();
		GridView tiles = (GridView) home.findViewById(R.id.home_app_gv);
		// Polls until the tiles from the async app load are present, so tile 0 exists before it is
		// clicked.
		waitFor(() -> tiles.getCount() > 0);
		// Tile 0 is the course center tile, with a null view and id 0.
		tiles.performItemClick(null, 0, 0);
		index = open(home, ElsIndexActivity.class);
		// 我的课程先与服务端同步
		waitFor(() -> items(list(tab(index, 0), R.id.my_courses_list)).size() > 0);
	}

	/** 列表中的课程名称或搜索记录 */
	private static String names(ListView list) {
		StringBuilder names = new StringBuilder();
		for (Object item : items(list)) {
			names.append(item instanceof ElsCourse ? ((ElsCourse) item).getCourseTitle() : ((ElsCourseSearchKey) item).getName()).append(';');
		}
		return names.toString();
	}

	@Test
	public void indexOpensOnMyCoursesRadiosSwitchTabsBackCloses() {
		assertTrue(tab(index, 0) instanceof MyCoursesActivity);
		assertTrue(tab(index, R.id.radio_button1) instanceof AllCoursesActivity);
		assertTrue(tab(index, R.id.radio_button3) instanceof CourseSearchActivity);
		// Only ACTION_DOWN is sent; the index closes on it.
		index.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(index.isFinishing());
	}

	@Test
	public void allCoursesPagesReloadsOpensDetailAndCategory() throws Exception {
		Activity all = tab(index, R.id.radio_button1);
		TbcListView list = list(all, R.id.all_courses_list);
		waitForItems(list, 10);
		// 底部"加载更多"取下一页，最后一页后去掉底部；下拉刷新从第1页重新加载
		list.footerView.performClick();
		waitForItems(list, 12);
		assertEquals(0, list.getFooterViewsCount());
		// Signalling the LOADING state reloads from page 1, so the list drops back to 10.
		list.getOnStateChangeListener().stateChanged(list, TbcListView.State.LOADING);
		waitForItems(list, 10);
		// c5 没有章节：受限
		clickItem(list, 4);
		assertEquals("该课程受限", ShadowToast.getTextOfLatestToast());
		clickItem(list, 0);
		started(all, ElsDetailActivity.class);
		assertEquals("c1", ElsDetailCtrl.course.getId());

		all.findViewById(R.id.all_courses_category_btn).performClick();
		ElsCategoryPreActivity category = open(all, ElsCategoryPreActivity.class);
		ListView categories = (ListView) category.findViewById(R.id.els_category_list);
		waitForItems(categories, 3);
		// The second category lists 8 courses, and its first course is c2.
		clickItem(categories, 1);
		TbcListView courses = list(category, R.id.els_category_course_list);
		waitForItems(courses, 8);
		clickItem(courses, 0);
		started(category, ElsDetailActivity.class);
		assertEquals("c2", ElsDetailCtrl.course.getId());
	}

	@Test
	public void myCoursesFilterByStateAndOpenDetail() throws Exception {
		Activity my = tab(index, 0);
		TbcListView list = list(my, R.id.my_courses_list);
		// Studying is the default filter after the sync.
		assertEquals("Java编程入门;", names(list));
		my.findViewById(R.id.els_my_course_completed).performClick();
		waitFor(() -> names(list).equals("项目管理实务;"));
		clickItem(list, 0);
		started(my, ElsDetailActivity.class);
		assertEquals("c3", ElsDetailCtrl.course.getId());
		// student2 没有已完成的课程：从空的已完成切回学习中
		openIndex("student2");
		Activity other = tab(index, 0);
		TbcListView studying = list(other, R.id.my_courses_list);
		other.findViewById(R.id.els_my_course_completed).performClick();
		// student2 has no completed courses, so the completed filter shows an empty list.
		waitFor(() -> items(studying).isEmpty());
		other.findViewById(R.id.els_my_course_studying).performClick();
		waitFor(() -> names(studying).equals("安全生产规范;"));
	}

	@Test
	public void searchMyCoursesKeepsHistoryForReuseDeleteAndClear() throws Exception {
		Activity search = tab(index, R.id.radio_button3);
		View empty = search.findViewById(R.id.course_search_history_key_empty);
		assertEquals(View.VISIBLE, empty.getVisibility());
		// The scope control is clicked before searching and again before the history is read,
		// moving between the result and history views.
		search.findViewById(R.id.course_search_right_scope).performClick();
		TbcListView result = list(search, R.id.courses_search_result_list);
		for (String key : new String[] { "项目", "Java" }) {
			((TextView) search.findViewById(R.id.search_edit)).setText(key);
			search.findViewById(R.id.course_search_btn).performClick();
			// Each search is polled until a result title contains the key; for example, "项目" finds
			// 项目管理实务.
			waitFor(() -> names(result).contains(key));
		}
		// The result list now holds only what the last search (Java) returned.
		assertEquals("Java编程入门;", names(result));
		// 搜索记录最近的在前；点击记录再次搜索，该记录移到最前
		search.findViewById(R.id.course_search_right_scope).performClick();
		ListView history = (ListView) search.findViewById(R.id.courses_search_list);
		assertEquals("Java;项目;", names(history));
		// Clicking history row 1 (项目) searches again and moves that key to the front.
		clickItem(history, 1);
		waitFor(() -> names(result).equals("项目管理实务;"));
		search.findViewById(R.id.course_search_right_scope).performClick();
		assertEquals("项目;Java;", names(history));
		// 删除一条，再清空
		history.getAdapter().getView(1, null, history).findViewById(R.id.course_search_history_key_delete).performClick();
		assertEquals("Java;", names(history));
		// The clear control is found in the row the adapter builds at position 2. Clearing shows
		// the empty view and hides the result list.
		history.getAdapter().getView(2, null, history).findViewById(R.id.course_search_history_key_clear).performClick();
		assertEquals(View.VISIBLE, empty.getVisibility());
		assertEquals(View.GONE, result.getVisibility());
	}
}
